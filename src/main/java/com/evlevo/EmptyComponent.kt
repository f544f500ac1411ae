package com.evlevo

/**
 * A convenience "empty" component, which is an [EmptyDependency].
 *
 * Saves boilerplate for those builders that don't have any dependencies.
 */
class EmptyComponent : EmptyDependency
