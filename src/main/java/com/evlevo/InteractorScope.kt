package com.evlevo

import kotlinx.coroutines.flow.StateFlow

interface InteractorScope {
    /** Stream of whether this interactable's business logic is currently active. */
    val isActiveStream: StateFlow<Boolean>
    /**
     * Equals the current value of isActiveStream.
     */
    val isActive: Boolean
}
