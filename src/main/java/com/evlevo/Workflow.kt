package com.evlevo

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

abstract class Workflow<RootActionableItemType> {

    /**
     * Executes the workflow.
     *
     * @param rootActionableItem the root actionable item of the workflow.
     */
    abstract suspend fun execute(rootActionableItem: RootActionableItemType)

    /** Called when the workflow completes successfully.
     *
     * Will not be called if the scope passed to [subscribe] has been cancelled.
     */
    open fun didComplete() {}

    /** Called when the workflow encounters an error.
     *
     * Will not be called if the scope passed to [subscribe] has been cancelled.
     *
     * @param error the thrown error.
     */
    open fun didReceiveError(error: Throwable) {}

    /** Begins the workflow.
     *
     * @param rootActionableItem the RootActionableItem for the workflow.
     * @param scope the scope in which the workflow is launched.
     */
    fun subscribe(rootActionableItem: RootActionableItemType, scope: CoroutineScope): Job {
        // The returned Job lets the caller cancel the workflow; cancelling the scope also stops
        // it.
        return scope.launch {
            try {
                execute(rootActionableItem)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                didReceiveError(e)
                return@launch
            }
            // An error thrown inside didComplete is also passed to didReceiveError.
            try {
                didComplete()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                didReceiveError(e)
            }
        }
    }
}

/**
 * Suspends the calling coroutine until the RIB is in the active state.
 *
 * Suspends indefinitely if the RIB never becomes active — pair with a timeout at the
 * call site if you need bounded waiting.
 */
suspend fun Interactable.awaitActive() {
    // Returns at once if the stream's first value is already active.
    isActiveStream.first { it }
}

/**
 * Routes to [route] and suspends until the returned RIB is in the active state.
 * Use when you need ordering across multiple screens, so that each step starts only
 * after the previous RIB is active.
 *
 * The "active" event comes from [Interactable.isActiveStream]. A RIB that never emits
 * an active state will suspend forever — wrap the call site with `withTimeout` if
 * that's a concern.
 */
suspend fun <T : Interactable> attaching(route: () -> T): T {
    val rib = route()
    rib.awaitActive()
    return rib
}

/**
 * Runs [block], cancelling it when the RIB becomes inactive; the watcher is stopped
 * once [block] finishes.
 */
suspend fun <T> Interactable.awaitWhileActive(block: suspend () -> T): T =
    coroutineScope {
        val work = async { block() }
        val watcher = launch {
            // If the stream ends without an inactive value, first throws and the scope fails.
            isActiveStream.first { !it }
            // Cancelling with a CancellationException makes work.await() throw it, so the
            // coroutineScope ends by rethrowing and the caller sees cancellation rather than a
            // result.
            work.cancel(CancellationException("awaitWhileActive: RIB deactivated"))
        }
        try {
            work.await()
        } finally {
            // Without this the launched watcher would keep coroutineScope from returning until the
            // RIB went inactive, even after block has finished.
            watcher.cancel()
        }
    }
