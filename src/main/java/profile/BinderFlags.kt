package profile

import app.events.BinderConnection

/**
 * The edit page switches its connections on as `enabled`; that flag is the connection's intercept.
 */
internal var BinderConnection<*>.enabled: Boolean
    get() = intercept
    set(value) {
        // enabled keeps no state of its own; it reads and writes intercept.
        intercept = value
    }
