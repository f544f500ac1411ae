package com.evlevo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Base [Routing] implementation.
 *
 * Maintains the reference to the attached [Interactable] and a list of child [Routing]s.
 * Manages the attaching and detaching of child routers.
 *
 * There is 1-1 relationship between router and interactor.
 */
open class Router<I : Interactable>(
    val interactor: I,
) : Routing {

    override val interactable: Interactable = this.interactor

    private val _children: MutableList<Routing> = mutableListOf()
    override val children: List<Routing> get() = this._children

    /**
     * Replay of one lets late collectors see the latest lifecycle event, such as DidLoad.
     */
    private val lifecycleSubject = MutableSharedFlow<RouterLifecycle>(replay = 1)
    override val lifecycle: Flow<RouterLifecycle> = this.lifecycleSubject.asSharedFlow()

    /**
     * Attached children take over this sink, so changes anywhere in the tree reach the same flow.
     * The extra buffer lets tryEmit succeed without suspending while collectors lag.
     */
    private var treeChangeSink = MutableSharedFlow<TreeChange>(extraBufferCapacity = 64)
    override val treeChanges: Flow<TreeChange> get() = this.treeChangeSink

    private var didLoadFlag = false

    // Coroutine scope tied to this router's lifecycle, cancelled on deinit.
    private val deinitScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    final override fun load() {
        // Load is idempotent: a second call neither binds again nor re-emits DidLoad.
        if (this.didLoadFlag) return
        this.didLoadFlag = true
        this.bindSubtreeActiveState()
        this.lifecycleSubject.tryEmit(RouterLifecycle.DidLoad)
        this.didLoad()
    }

    /**
     * Override point for subclass-specific `didLoad`.
     */
    open fun didLoad() {}

    // begin parent-child management

    override fun attachChild(child: Routing) {
        // Attaching the same child twice throws IllegalArgumentException.
        require(child !in this._children) {
            "Child $child is already attached to $this."
        }
        this._children.add(child)
        (child as Router<*>).treeChangeSink = this.treeChangeSink
        // The child is activated before load, so its own subtree binding starts active.
        child.interactable.activate()
        child.load()
        // Emitted only after activation and load, so observers see a fully attached child.
        this.treeChangeSink.tryEmit(TreeChange.Attached(child))
    }

    override fun detachChild(child: Routing) {
        // Deinit deactivates the child again; the second call does nothing because deactivate
        // checks isActive first.
        child.interactable.deactivate()
        child.deinit()
        this._children.remove(child)
        this.treeChangeSink.tryEmit(TreeChange.Detached(child))
    }

    override fun deinit() {
        this.interactable.deactivate()
        // A copy is iterated because detachChild removes from the list being walked.
        this._children.toList().forEach { this.detachChild(it) }
        // DidUnload goes out before the scope is cancelled, per RouterScope's contract.
        this.lifecycleSubject.tryEmit(RouterLifecycle.DidUnload)
        this.deinitScope.cancel()
    }

    // Reactively manages the active-state of its children based on active-state of its interactor.
    private fun bindSubtreeActiveState() {
        this.deinitScope.launch {
            // StateFlow replays its current value, so the subtree syncs at once on load.
            this@Router.interactable.isActiveStream.collect { active ->
                this@Router.setSubtreeActive(active)
            }
        }
    }

    private fun setSubtreeActive(active: Boolean) {
        // The walk starts at this router itself; its own interactor already holds the target
        // state, so the checks skip it.
        this.iterateSubtree(this) { routing ->
            when {
                active && !routing.interactable.isActive -> routing.interactable.activate()
                !active && routing.interactable.isActive -> routing.interactable.deactivate()
            }
        }
    }

    // Iterates over all routers in the subtree.
    // This is a DFS iteration
    private fun iterateSubtree(root: Routing, action: (Routing) -> Unit) {
        action(root)
        // The children list is copied in case activate or deactivate changes the tree during the
        // walk.
        root.children.toList().forEach { this.iterateSubtree(it, action) }
    }

    // end parent-child management
}
