package com.evlevo

import kotlinx.coroutines.flow.Flow

/**
 * Routing scope.
 *
 * Base router protocol.
 *
 * There is a 1-1 relationship between each Router and Interactor instance. Routers
 * manage a tree of child Routers forming the RIB tree.
 */
interface Routing : RouterScope {

    /**
     * This router's [Interactable].
     */
    val interactable: Interactable

    /** The currently attached child routers. */
    val children: List<Routing>

    /**
     * A signal stream of [TreeChange] emitted after a complete attach or detach.
     */
    val treeChanges: Flow<TreeChange>

    /**
     * Loads the router: binds the subtree's active state to the interactor and publishes
     * [RouterLifecycle.DidLoad]. Does nothing if the router is already loaded.
     */
    fun load()

    /**
     * Command the Router to attach the child Router.
     *
     * @param child the child Router to attach.
     */
    fun attachChild(child: Routing)

    /**
     * Command the Router to detach the child Router.
     *
     * @param child the child router to detach.
     */
    fun detachChild(child: Routing)

    /**
     * Command the Router to deactivate its interactor, detach all of its children
     * and cancel its own scope.
     */
    fun deinit()
}
