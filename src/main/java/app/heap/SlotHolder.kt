package app.heap

import context.ExecutionContext
import elements.ContextElement

class SlotHolder(val owner: ExecutionContext?, n: Int) {
	var count: Int = 0
	/**
	 * values and continuations are parallel arrays, each with n slots.
	 */
	val values: Array<Any?> = arrayOfNulls<Any>(n)
	val continuations: Array<ContextElement<Any>?> = arrayOfNulls<ContextElement<Any>>(n)
}
