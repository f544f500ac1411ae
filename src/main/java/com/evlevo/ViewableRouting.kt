package com.evlevo

/**
 * A router that owns a view.
 */
interface ViewableRouting : Routing {
    /** The [ViewControllable] of this router. */
    val viewControllable: ViewControllable
}
