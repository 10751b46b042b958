/*
 * Orders comparables opposite to their natural ordering by swapping operands; reversing yields
 * NaturalOrder.
 */
package ordering

import java.util.Comparator

internal object ReverseOrder : Comparator<Comparable<Any>> {
  override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
    return b.compareTo(a)
  }

  override fun reversed(): Comparator<Comparable<Any>> {
    return NaturalOrder
  }
}
