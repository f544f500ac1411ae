package com.evlevo

/**
 * A convenience "empty" Dependency type, a plain old marker interface.
 *
 * Saves boilerplate for those builders that don't have any dependencies.
 */
interface EmptyDependency : Dependency
