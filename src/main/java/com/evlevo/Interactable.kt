package com.evlevo

/**
 * An interactable exposes its active state through InteractorScope.
 */
interface Interactable : InteractorScope {
    /** Set to Active state and start processing business logic. */
    fun activate()

    /** Deactivate and stop processing business logic. */
    fun deactivate()
}
