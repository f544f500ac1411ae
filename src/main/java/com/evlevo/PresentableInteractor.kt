package com.evlevo

/**
 * An [Interactor] that has a reference to its presenter and an optional listener.
 */
open class PresentableInteractor<P, L : Any>(
    val presenter: P,
) : Interactor() {
    /**
     * Null until a caller assigns one.
     */
    var listener: L? = null
}
