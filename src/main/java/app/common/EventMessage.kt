/*
 * Carries an integer type, an optional payload and a count for posting on an event bus.
 * Constructors that take no payload set it to null, and those that take no count set it to 0.
 */
package app.common

class EventMessage {

    var payload: Any?
    var type: Int
    var count: Int

    constructor(type: Int) {
        this.type = type
        payload = null
        count = 0
    }

    constructor(type: Int, count: Int) {
        this.type = type
        this.count = count
        payload = null
    }

    constructor(type: Int, payload: Any?) {
        this.type = type
        this.payload = payload
        count = 0
    }

    constructor(type: Int, payload: Any?, count: Int) {
        this.type = type
        this.payload = payload
        this.count = count
    }

}
