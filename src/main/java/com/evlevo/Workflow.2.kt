package com.evlevo

import java.util.concurrent.CancellationException

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Suspends the calling coroutine until the RIB is in the active state.
 *
 * Suspends indefinitely if the RIB never becomes active — pair with a timeout at the
 * call site if you need bounded waiting.
 */
public suspend fun Interactable.awaitActive() {
    // Returns at once if the stream's first value is already active.
    isActiveStream().first { it }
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
public suspend fun <T : Interactable> attaching(route: () -> T): T {
    val rib = route()
    rib.awaitActive()
    return rib
}

/**
 * Runs [block], cancelling it when the RIB becomes inactive; the watcher is stopped
 * once [block] finishes.
 */
public suspend fun <T> Interactable.awaitWhileActive(block: suspend () -> T): T =
    coroutineScope {
        val work = async { block() }
        val watcher = launch {
            // If the stream ends without an inactive value, first throws and the scope fails.
            isActiveStream().first { !it }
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
