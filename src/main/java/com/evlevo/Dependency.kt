package com.evlevo

/**
 * Plain old DI-like scope.
 *
 * A marker interface for types that are used as dependencies.
 */
interface Dependency
