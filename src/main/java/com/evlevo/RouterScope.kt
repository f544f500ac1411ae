package com.evlevo

import kotlinx.coroutines.flow.Flow

/**
 * Exposes a router's lifecycle so that others can observe it.
 *
 * A router notifies its lifecycle subscribers with [RouterLifecycle.DidUnload] just before its
 * scope is cancelled, which gives handlers an opportunity to clean up after themselves.
 */
interface RouterScope {
    /**
     * A lifecycle stream used by the subscriber to listen for router lifecycle events.
     *
     * Publishes a value whenever a router lifecycle event occurs.
     */
    val lifecycle: Flow<RouterLifecycle>
}
