package com.evlevo

/**
 * Platform agnostic [Presentable] implementation that holds a generic view reference.
 */
open class Presenter<V, L : Any>(
    val view: V,
) : Presentable {
    /**
     * Null until a caller assigns one.
     */
    var listener: L? = null
}
