/*
 * Tests the lifecycle of interactors and routers through small subclasses that record their hooks
 * or count their loads. Each test builds its own tree of routers, so no state carries over between
 * tests. Tests that read `treeChanges` or `lifecycle` run under `runTest` with an unconfined
 * dispatcher and collect in `backgroundScope`. Collection therefore starts at once and sees every
 * event that follows, and it is cancelled when the test ends.
 */
package com.evlevo

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.extension.ExtendWith

/**
 * Interactors and routers, joined as a caller joins them.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@ExtendWith(MainDispatcherExtension::class)
class RouterTest {

    /** Records its hooks and launches a job in [activeScope] on each activation. */
    private class RecordingInteractor : Interactor() {
        /**
         * Hooks are appended in call order, and the tests compare the whole list, so an extra or
         * repeated hook fails the test.
         */
        val events = mutableListOf<String>()
        var job: Job? = null

        override fun didBecomeActive() {
            this.events += "active"
            // `awaitCancellation` keeps the job running until its scope is cancelled, so
            // `job.isCancelled` after deactivation shows that deactivating cancels `activeScope`.
            this.job = this.activeScope.launch { awaitCancellation() }
        }

        override fun willResignActive() {
            this.events += "resign"
        }

        /**
         * Lets the test read `activeScope` from outside the class; the test expects this to throw
         * `IllegalStateException` whenever the interactor is inactive.
         */
        fun readScope() = this.activeScope
    }

    /** Counts how often its [didLoad] runs. */
    private class CountingRouter : Router<Interactor>(Interactor()) {
        /**
         * After one load this stays at 1; a second `load` call must leave it unchanged.
         */
        var loads = 0

        override fun didLoad() {
            this.loads++
        }
    }

    /**
     * An empty anonymous `ViewControllable` is enough here, because these tests never touch the
     * view.
     */
    private class RootRouter : LaunchRouter<Interactor, ViewControllable>(Interactor(), object : ViewControllable {}) {
        var loads = 0

        override fun didLoad() {
            this.loads++
        }
    }

    @Test
    fun interactorActivatesOnceAndDeactivatesItsScope() {
        val interactor = RecordingInteractor()
        assertThrows<IllegalStateException> { interactor.readScope() }
        interactor.activate()
        // The second `activate` is expected to do nothing: `events` still holds a single "active"
        // and only one job is launched.
        interactor.activate()
        assertTrue(interactor.isActive)
        assertTrue(interactor.isActiveStream.value)
        assertEquals(listOf("active"), interactor.events)
        // The job is not null here, because `didBecomeActive` ran exactly once.
        val job = interactor.job!!
        assertTrue(job.isActive)

        interactor.deactivate()
        assertFalse(interactor.isActiveStream.value)
        assertEquals(listOf("active", "resign"), interactor.events)
        assertTrue(job.isCancelled)
        assertThrows<IllegalStateException> { interactor.readScope() }
    }

    @Test
    fun attachAndDetachChildren() = runTest(UnconfinedTestDispatcher()) {
        val root = CountingRouter()
        // Mounting activates the root, so each child attached below it becomes active as well.
        root.mount()
        val changes = mutableListOf<TreeChange>()
        // Collection starts before any attach, so every change is recorded; `toList` never
        // returns, and `backgroundScope` cancels it.
        this.backgroundScope.launch { root.treeChanges.toList(changes) }
        val child = CountingRouter()
        val grandchild = CountingRouter()

        root.attachChild(child)
        // The grandchild hangs under `child`, yet its `Attached` event still reaches the root's
        // `treeChanges`.
        child.attachChild(grandchild)
        assertTrue(child.interactor.isActive)
        assertEquals(1, child.loads)
        // Attaching a router that is already attached is rejected with `IllegalArgumentException`.
        assertThrows<IllegalArgumentException> { root.attachChild(child) }

        // One detach deactivates the whole subtree below `child`, not only `child` itself.
        root.detachChild(child)
        assertFalse(child.interactor.isActive)
        assertFalse(grandchild.interactor.isActive)
        // `first()` is called after the detach and still returns `DidUnload`, so a late collector
        // receives the latest lifecycle state.
        assertEquals(RouterLifecycle.DidUnload, child.lifecycle.first())
        assertTrue(root.children.isEmpty())
        // Detach events come deepest first: the grandchild, then the child, in the reverse order
        // of attaching.
        assertEquals(
            listOf(
                TreeChange.Attached(child),
                TreeChange.Attached(grandchild),
                TreeChange.Detached(grandchild),
                TreeChange.Detached(child),
            ),
            changes,
        )
    }

    @Test
    fun subtreeFollowsTheRootsActiveState() {
        val root = CountingRouter()
        root.mount()
        val child = CountingRouter()
        val grandchild = CountingRouter()
        root.attachChild(child)
        child.attachChild(grandchild)

        // Deactivating the root's interactor directly, without detaching anything, deactivates
        // every descendant.
        root.interactor.deactivate()
        assertFalse(child.interactor.isActive)
        assertFalse(grandchild.interactor.isActive)

        // Reactivating the root brings the whole subtree back to active.
        root.interactor.activate()
        assertTrue(child.interactor.isActive)
        assertTrue(grandchild.interactor.isActive)
    }

    @Test
    fun loadRunsOnceAndDeinitTearsDownTheSubtree() = runTest(UnconfinedTestDispatcher()) {
        val root = CountingRouter()
        val events = mutableListOf<RouterLifecycle>()
        this.backgroundScope.launch { root.lifecycle.toList(events) }
        root.load()
        // The repeated `load` must add neither a second `didLoad` call nor a second `DidLoad`
        // event.
        root.load()
        assertEquals(1, root.loads)
        assertEquals(listOf(RouterLifecycle.DidLoad), events)

        // The root is activated first, so the attached child becomes active and `deinit` then has
        // something to deactivate.
        root.interactor.activate()
        val child = CountingRouter()
        root.attachChild(child)
        root.deinit()
        assertFalse(root.interactor.isActive)
        assertFalse(child.interactor.isActive)
        assertTrue(root.children.isEmpty())
        assertEquals(listOf(RouterLifecycle.DidLoad, RouterLifecycle.DidUnload), events)
    }

    @Test
    fun launchAndMountStartATreeAndUnmountEndsIt() = runTest(UnconfinedTestDispatcher()) {
        val launched = RootRouter()
        // `launch` both activates the root and loads it exactly once.
        launched.launch()
        assertTrue(launched.interactor.isActive)
        assertEquals(1, launched.loads)

        val mounted = CountingRouter()
        mounted.mount()
        assertTrue(mounted.interactor.isActive)
        assertEquals(1, mounted.loads)
        val child = CountingRouter()
        mounted.attachChild(child)
        // `unmount` deactivates the subtree and ends with the router in the `DidUnload` state.
        mounted.unmount()
        assertFalse(mounted.interactor.isActive)
        assertFalse(child.interactor.isActive)
        assertEquals(RouterLifecycle.DidUnload, mounted.lifecycle.first())
    }
}
