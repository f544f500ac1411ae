package com.evlevo

/**
 * Marker for types that build a RIB scope.
 *
 * The base implementation is [Builder], which holds the dependency it is given.
 */
interface Buildable
