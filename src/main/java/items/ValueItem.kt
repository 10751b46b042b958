/*
 * Wraps an Identified value as app state, keyed by its id string.
 */
package items

import entity.Identified
import state.AppState

class ValueItem(value: Identified): AppState<Identified>(value.id.toString(), value) {

	override fun cast(value: Any?): Identified? {
		return value as? Identified
	}
}
