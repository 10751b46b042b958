/*
 * Holds a fair one-permit semaphore for serializing work, plus a single-thread executor built on
 * first access of executor.value. The default mode of lazy builds it only once, even across
 * threads.
 */
package app.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore

class SerialGate {

    @JvmField
    val lock = Semaphore(1, true)
    val executor: Lazy<ExecutorService> = lazy(ExecutorFactory)

    object ExecutorFactory : Function0<ExecutorService> {
        override fun invoke(): ExecutorService {
            return Executors.newSingleThreadExecutor()
        }
    }

}
