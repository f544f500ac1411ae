package com.evlevo

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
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
