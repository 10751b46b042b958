package nodes

import app.state.AppState

/**
 * A node of the feed tree: a shared holder of one feed entry under its id.
 */
abstract class BaseNode<T>(id: String, item: T?) : AppState<T>(id, item)
