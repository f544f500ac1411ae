package com.evlevo

/**
 * Marker for the view API that a Router can use. Implemented by your view and referenced
 * by your Router.
 */
interface ViewControllable
