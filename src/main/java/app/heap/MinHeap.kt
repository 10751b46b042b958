/*
 * Keeps nodes in an array-backed binary min-heap in which each node stores its own slot, so every
 * swap rewrites both nodes' index fields. add grows the array, appends the node and sifts it up.
 * removeAt moves the last entry into the gap and then sifts it up or down. poll is removeAt(0).
 * add and poll lock the heap, but removeAt, siftUp and peek do not.
 */
package app.heap

import java.util.Arrays

/**
 * A lightweight min-heap implementation.
 */
class MinHeap<T> where T : HeapNode, T : Comparable<T> {
	
	var items: Array<T?>? = null

	@Volatile
	private var size: Int = 0
	
	/**
	 * Adds a node to the heap.
	 */
	@Synchronized
	fun add(node: T) {
		node.heap = this
		
		var list = items
		if (list == null) {
			list = arrayOfNulls<HeapNode?>(4) as Array<T?>
			items = list
		} else if (size >= list.size) {
			// Capacity starts at 4 and doubles to 8, 16 and so on, only once every slot is full.
			list = Arrays.copyOf(list, size * 2)
			items = list
		}
		
		val p = size++
		list[p] = node
		node.index = p
		siftUp(p)
	}
	
	/**
	 * Removes and returns the minimum node.
	 */
	fun poll(): T? {
		synchronized(this) {
			if (size <= 0) return null
			return removeAt(0)
		}
	}
	
	fun peek(): T? {
		return items?.get(0)
	}
	
	/**
	 * Removes the node at [index] and returns it.
	 */
	fun removeAt(index: Int): T {
		val values = items!!
		size = --size
		
		if (index < size) {
			swap(index, size)
			// Slot i has parent (i-1)/2, so slot 5 has parent 2.
			val parent = (index - 1) / 2
			var popUp = false
			
			if (index > 0) {
				val child = values[index]!!
				val p = values[parent]!!
				if (child < p) {
					swap(index, parent)
					siftUp(parent)
					popUp = true
				}
			}
			
			if (!popUp) {
				var n = index
				while (true) {
					// Children of slot n sit at 2n+1 and 2n+2; the smaller one is chosen.
					var i = (n * 2) + 1
					if (i >= size) break
					
					if (i + 1 < size) {
						if (values[i + 1]!! < values[i]!!) {
							i++
						}
					}
					
					val it1 = values[n]!!
					val it2 = values[i]!!
					if (it1 <= it2) break
					
					swap(n, i)
					n = i
				}
			}
		}
		
		val obj = values[size]
		obj!!.heap = null
		obj.index = -1
		values[size] = null
		return obj
	}
	
	fun siftUp(p: Int) {
		var past = p
		while (past > 0) {
			val values = items!!
			val parent = (past - 1) / 2
			
			val p1 = values[parent]!!
			val p2 = values[past]!!
			
			if (p1 <= p2) break
			
			swap(past, parent)
			past = parent
		}
	}
	
	fun swap(i: Int, parent: Int) {
		val values = items!!
		val pp = values[parent]!!
		val ip = values[i]!!
		values[i] = pp
		values[parent] = ip
		pp.index = i
		ip.index = parent
	}
	
	fun isEmpty(): Boolean = size == 0
}
