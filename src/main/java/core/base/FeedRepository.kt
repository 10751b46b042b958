package core.base

import app.random.Random2
import app.random2.ThreadRandom
import compat.ThrowableHelper

open class FeedRepository : ThrowableHelper<Random2>() {

    /**
     * Final, so subclasses always get a ThreadRandom implementation.
     */
    public final override fun createImplementation(): Random2 {
        return ThreadRandom()
    }
}
