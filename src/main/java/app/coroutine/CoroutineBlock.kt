package app.coroutine

/**
 * Single-step continuation that runs [block] with [receiver] on its first resume
 * and hands back the result on its second.
 */
class CoroutineBlock(
    completion: c0.d,
    private val block: (Any?, Any?) -> Any?,
    private val receiver: Any?
) : e0.e_2(completion) {

    /**
     * 0 runs the block, 1 returns the resumed result, any later resume throws, so each instance
     * completes exactly once.
     */
    private var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        when (label) {
            0 -> {
                label = 1
                // Checks the incoming result before running the block, so a failure passed in on
                // the first resume is not swallowed.
                l0.i_2.z(result)
                return block.invoke(receiver, this)
            }
            1 -> {
                label = 2
                // The resumed value is checked the same way before being returned as the final
                // result.
                l0.i_2.z(result)
                return result
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
