/*
 * Root router whose launch activates the interactor first, then loads, so load's subtree binding
 * starts from active.
 */
package com.evlevo

/**
 * A [ViewableRouter] that conforms to [LaunchRouting].
 */
abstract class LaunchRouter<I : Interactable, VC : ViewControllable>(interactor: I, viewController: VC) :
    ViewableRouter<I, VC>(interactor, viewController),
    LaunchRouting {

    override fun launch() {
        this.interactable.activate()
        this.load()
    }
}
