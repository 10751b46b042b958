package app.random2

import app.random.BaseRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadRandom : BaseRandom() {
    /**
     * Each thread gets its own generator, so no lock is shared between threads.
     */
    override fun getRandom()    : Random        = ThreadLocalRandom.current()

    /**
     * The upper bound is exclusive: from 1 to 3 yields 1 or 2. It throws if from is not less than
     * to.
     */
    override fun nextIntRange    (from: Int, to: Int): Int = ThreadLocalRandom.current().nextInt (from, to)
}
