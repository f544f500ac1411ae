/*
 * Base builder that keeps the dependency it was constructed with.
 */
package com.evlevo

abstract class Builder<D>(val dependency: D) : Buildable
