/*
 * Events emitted after a child router is attached or detached.
 */
package com.evlevo

sealed interface TreeChange {
    val router: Routing

    data class Attached(override val router: Routing) : TreeChange
    data class Detached(override val router: Routing) : TreeChange
}
