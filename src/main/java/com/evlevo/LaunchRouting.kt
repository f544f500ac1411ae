package com.evlevo

/**
 * Used for the root router, which has no parent to attach it.
 */
interface LaunchRouting : ViewableRouting {
    /** Activates the interactor and loads the router to initialize the subtree. */
    fun launch()
}
