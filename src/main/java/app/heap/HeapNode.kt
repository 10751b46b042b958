/*
 * Lets a node track its owning heap and its array slot.
 */
package app.heap

interface HeapNode {
	var heap: MinHeap<*>?
	var index: Int
}
