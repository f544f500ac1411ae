package com.evlevo

/**
 * Order of a router's lifetime: DidLoad on load, DidUnload on deinit.
 */
enum class RouterLifecycle {
    /** Published by [Routing.load]. */
    DidLoad,

    /** Published before the subscription scope is cancelled by [Routing.deinit]. */
    DidUnload,
}
