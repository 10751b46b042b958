package app.network

class PhotoFile
{
    var formField: Any? = null
    var fileName: Any? = null
    var mimeType: Any? = null
    var fileBytes: Any? = null

    constructor(
        galoisField: e6.b_2,
        polynomial: e6.e_2
    ) {
        formField = galoisField
        fileName = polynomial

        // For degree n the matrix has n rows, one per power x^(2i) for i below n.
        val n: Int = polynomial.e()
        val squaringRows: Array<e6.e_2?> = arrayOfNulls(n)
        mimeType = squaringRows
        // Lower rows are the plain monomials x^(2i)
        for (i in 0 until (n shr 1)) {
            // Row i needs 2i+1 coefficients with only the top one set, e.g. i=2 gives x^4 as
            // [0,0,0,0,1].
            val coefficients = IntArray(1 + (i shl 1))
            coefficients[i shl 1] = 1
            squaringRows[i] = e6.e_2(galoisField, coefficients)
        }

        // Upper rows are x^(2i) reduced modulo the polynomial
        for (i in (n shr 1) until n) {
            val coefficients = IntArray(1 + (i shl 1))
            coefficients[i shl 1] = 1
            val monomial: e6.e_2 = e6.e_2(galoisField, coefficients)
            val divisor: IntArray = polynomial.c
            val divisorDegree: Int = e6.e_2.b(divisor)
            // A zero divisor has degree -1 and cannot be reduced against.
            if (divisorDegree == -1) throw java.lang.ArithmeticException("Division by zero")
            val source: IntArray = monomial.c
            var remainder = IntArray(source.size)
            val headIndex: Int = e6.e_2.b(divisor)
            val head: Int = if (headIndex == -1) 0 else divisor[headIndex]
            // Inverting the leading coefficient once lets each step cancel the remainder's top
            // term by multiplication.
            val headInverse: Int = monomial.a.b(head)
            System.arraycopy(source, 0, remainder, 0, source.size)
            // Repeats until the remainder's degree drops below the divisor's, leaving x^(2i) mod
            // the polynomial.
            while (divisorDegree <= e6.e_2.b(remainder)) {
                val lastElementIndex: Int = e6.e_2.b(remainder)
                val baseCoefficient: Int = monomial.a.d(
                    if (lastElementIndex == -1) 0 else remainder[lastElementIndex],
                    headInverse
                )
                val degreeDifference: Int = e6.e_2.b(remainder) - divisorDegree
                val divisorLastIndex: Int = e6.e_2.b(divisor)
                val shifted: IntArray
                if (divisorLastIndex == -1) {
                    shifted = IntArray(1)
                } else {
                    // The divisor is shifted up by the degree gap so its top term lines up with
                    // the remainder's.
                    shifted = IntArray(divisorLastIndex + degreeDifference + 1)
                    System.arraycopy(divisor, 0, shifted, degreeDifference, divisorLastIndex + 1)
                }
                remainder = monomial.a(monomial.i(shifted, baseCoefficient), remainder)
            }
            squaringRows[i] = e6.e_2(monomial.a, remainder)
        }

        // Invert the squaring matrix by Gauss-Jordan elimination
        val numRows = polynomial.e()
        // Copies are eliminated so the stored squaring rows stay unchanged.
        val biRows = Array<e6.e_2>(numRows) { e6.e_2(squaringRows[it]) }
        // Starts as the identity; the same row operations turn it into the inverse.
        val rows = Array<e6.e_2>(numRows) { e6.e_2(galoisField, it) }
        fileBytes = rows

        for (col in 0 until numRows) {
            var pivotFound = biRows[col].d(col) != 0
            if (!pivotFound) {
                // A zero pivot is swapped with a later row having a nonzero entry in this column,
                // moving the matching inverse row too.
                for (i in col + 1 until numRows) {
                    if (biRows[i].d(col) != 0) {
                        val temp1 = biRows[col]
                        biRows[col] = biRows[i]
                        biRows[i] = temp1

                        val temp2 = rows[col]
                        rows[col] = rows[i]
                        rows[i] = temp2

                        pivotFound = true
                        break
                    }
                }
            }
            if (!pivotFound) throw java.lang.ArithmeticException("Squaring matrix is not invertible.")

            // Scale to identity diagonal
            val leadingValue = biRows[col].d(col)
            // Scaling by the pivot's inverse makes the diagonal entry 1.
            val inverseLeading = galoisField.b(leadingValue)
            biRows[col].g(inverseLeading)
            rows[col].g(inverseLeading)

            // Eliminate column references across the rest of the matrix
            for (row in 0 until numRows) {
                if (row != col) {
                    val factor = biRows[row].d(col)
                    if (factor != 0) {
                        val scaledBiRow = biRows[col].h(factor)
                        val scaledRow = rows[col].h(factor)

                        // Add the scaled pivot row to biRows[row]
                        val updatedBiRow = biRows[row]
                        // In a characteristic-2 field adding equals subtracting, so this clears
                        // the column entry.
                        updatedBiRow.c = updatedBiRow.a(updatedBiRow.c, scaledBiRow.c)
                        updatedBiRow.c()

                        // Add the scaled pivot row to rows[row]
                        val updatedRow = rows[row]
                        updatedRow.c = updatedRow.a(updatedRow.c, scaledRow.c)
                        updatedRow.c()
                    }
                }
            }
        }
    }
    
    constructor(
        filename: String,
        byteArray: ByteArray
    ) {
        // This form stores upload data in the same fields: field name "photo" and PNG type are
        // fixed.
        formField = "photo"
        fileName = filename
        mimeType = "image/png"
        fileBytes = byteArray
    }
}
