/*
 * Builds a version fixed at 1.7.10 and packs it into one integer. Comparison, equality and hashing
 * all use that integer.
 */
package app.core

internal class Version : Comparable<Version> {

    val major: Int
    val minor: Int
    val patch: Int

    private val code: Int

    companion object {
        val CURRENT = Version()
    }

    init {
        major = 1
        minor = 7
        patch = 10

        // Each part must fit in 8 bits, or it would spill into the bits of the part above.
        if (major !in 0..255 || minor !in 0..255 || patch !in 0..255) {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }

        // For 1.7.10 this gives 65536 + 1792 + 10 = 67338.
        code =
            (major shl 16) + (minor shl 8) + patch
    }

    override fun compareTo(other: Version) = code - other.code

    override fun equals(other: Any?) = (other as? Version)?.code == code

    override fun hashCode() = code

    override fun toString() = "$major.$minor.$patch"

}
