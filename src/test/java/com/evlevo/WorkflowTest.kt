/*
 * Tests workflow subscription and the suspending helpers that wait on an interactor's active
 * state. `RecordingWorkflow` logs each execute, completion and error call, so each case compares
 * one full event list. Under the unconfined dispatcher, `subscribe` runs a workflow at once up to
 * its first suspension. That lets `run` read the events right after subscribing.
 */
package com.evlevo

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

/**
 * Workflows and the suspending helpers that wait on an interactor's active state.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@ExtendWith(MainDispatcherExtension::class)
class WorkflowTest {

    /** Runs [step] as its execute and records each call it gets. */
    private class RecordingWorkflow(
        val step: suspend () -> Unit,
        val complete: () -> Unit = {},
    ) : Workflow<Interactor>() {
        // Filled in call order; error entries carry the exception's message so the test can tell
        // failures apart.
        val events = mutableListOf<String>()

        override suspend fun execute(rootActionableItem: Interactor) {
            this.events += "execute"
            this.step()
        }

        override fun didComplete() {
            this.events += "complete"
            this.complete()
        }

        override fun didReceiveError(error: Throwable) {
            this.events += "error: ${error.message}"
        }
    }

    @Test
    fun subscribeReportsCompletionAndErrorsButNotCancellation() = runTest(UnconfinedTestDispatcher()) {
        val root = Interactor()
        // Reads `events` without joining, which works only because a step that never suspends
        // finishes inside `subscribe`.
        fun run(workflow: RecordingWorkflow): List<String> {
            workflow.subscribe(root, this)
            return workflow.events
        }
        assertEquals(listOf("execute", "complete"), run(RecordingWorkflow({})))
        assertEquals(listOf("execute", "error: boom"), run(RecordingWorkflow({ error("boom") })))
        // An exception thrown by `didComplete` itself is passed to `didReceiveError` after
        // "complete" is logged.
        assertEquals(
            listOf("execute", "complete", "error: late"),
            run(RecordingWorkflow({}, { error("late") })),
        )

        val gate = CompletableDeferred<Unit>()
        val cancelled = RecordingWorkflow({ gate.await() })
        // The job is cancelled while the step is suspended on `gate`; opening the gate afterwards
        // must resume nothing, and cancellation reaches neither `didComplete` nor
        // `didReceiveError`.
        cancelled.subscribe(root, this).cancel()
        gate.complete(Unit)
        assertEquals(listOf("execute"), cancelled.events)
    }

    @Test
    fun awaitActiveAndAttachingWaitForActivation() = runTest(UnconfinedTestDispatcher()) {
        val interactor = Interactor()
        // Both calls stay suspended while the interactor is inactive.
        val waited = async { interactor.awaitActive() }
        val attached = async { attaching { interactor } }
        assertFalse(waited.isCompleted)
        assertFalse(attached.isCompleted)

        interactor.activate()
        waited.await()
        assertSame(interactor, attached.await())
    }

    @Test
    fun awaitWhileActiveReturnsOrIsCancelledByDeactivation() = runTest(UnconfinedTestDispatcher()) {
        val interactor = Interactor()
        interactor.activate()
        // On an interactor that is already active, the block's value (42) is returned directly.
        assertEquals(42, interactor.awaitWhileActive { 42 })

        val gate = CompletableDeferred<Int>()
        // `runCatching` keeps the expected cancellation from failing the test, and `gate` is never
        // completed, so only deactivation can end the wait.
        val result = async { runCatching { interactor.awaitWhileActive { gate.await() } } }
        interactor.deactivate()
        assertTrue(result.await().exceptionOrNull() is CancellationException)
    }
}
