package com.evlevo

/** Activates the interactor and loads the router. */
fun Routing.mount() {
    // Activation comes first, so the subtree binding made in load starts from the active state.
    interactable.activate()
    load()
}

/** Deinitializes the router and its subtree. */
fun Routing.unmount() {
    // Deinit deactivates the interactor, detaches every child and cancels the router's scope.
    deinit()
}
