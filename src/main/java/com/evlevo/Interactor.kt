/*
 * Tracks whether business logic is active and owns a coroutine scope that exists only between
 * activation and deactivation. activate creates the scope on the main dispatcher, sets the state
 * flow to true, then calls didBecomeActive. deactivate calls willResignActive while the scope and
 * flag still hold, then cancels and drops the scope before setting the flag to false.
 */
package com.evlevo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

open class Interactor : Interactable {

    private val _isActive = MutableStateFlow(false)
    override val isActiveStream: StateFlow<Boolean> = this._isActive.asStateFlow()
    override val isActive: Boolean get() = this._isActive.value

    private var _activeScope: CoroutineScope? = null

    protected val activeScope: CoroutineScope
        get() = this._activeScope
            ?: error("activeScope is only available between didBecomeActive() and willResignActive()")

    final override fun activate() {
        if (this.isActive) return
        // SupervisorJob keeps one failing coroutine in activeScope from cancelling the others.
        this._activeScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        this._isActive.value = true
        this.didBecomeActive()
    }

    open fun didBecomeActive() {}

    final override fun deactivate() {
        if (!this.isActive) return
        this.willResignActive()
        this._activeScope?.cancel()
        this._activeScope = null
        this._isActive.value = false
    }

    open fun willResignActive() {}
}
