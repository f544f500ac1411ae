package com.evlevo

/**
 * A [Router] that conforms to [ViewableRouting].
 */
abstract class ViewableRouter<I : Interactable, VC : ViewControllable>(
    interactor: I,
    val viewController: VC,
) : Router<I>(interactor), ViewableRouting {

    /**
     * Exposes the typed view controller through the untyped ViewableRouting API.
     */
    override val viewControllable: ViewControllable = this.viewController
}
