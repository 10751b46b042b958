package app.util

class JavaClassReference(private val javaClass: Class<*>) : JavaClassProvider {

    /**
     * Two references are equal only when they wrap the same Class, which keeps equals consistent
     * with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return other is JavaClassReference && javaClass == other.javaClass
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    override fun toString(): String {
        return javaClass.toString() + " (Kotlin reflection is not available)"
    }

    /**
     * Returns runtime [Class] of this class.
     */
    override fun getJavaClass(): Class<*> {
        return javaClass
    }

}
