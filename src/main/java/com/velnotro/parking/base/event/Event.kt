/*
 * Mutable event whose int type stays -1 unless passed to the one-argument constructor, with text
 * content that starts empty.
 */
package com.velnotro.parking.base.event

class Event {
    var type = -1
    var content: String = ""

    constructor()
    constructor(type: Int) {
        this.type = type
    }

    companion object {
        const val TYPE_AUTHOR = 0
        const val TYPE_DISCONNECT = 1
    }
}
