package com.evlevo

/**
 * Dependency-Injection-like scope.
 *
 * A Component stores and exposes the dependency it is given. It is itself a [Dependency],
 * so it can be handed on to other builders.
 */
abstract class Component<D>(val dependency: D) : Dependency
