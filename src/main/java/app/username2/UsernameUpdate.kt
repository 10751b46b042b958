/*
 * Carries either a new state or a one-off effect to the presenter's consumers, and compares both
 * fields. A null field hashes as zero through Kotlin's nullable hashCode extension.
 */
package app.username2

class UsernameUpdate(val state: UsernameState? = null, val effect: UsernameEffect? = null) {
    override fun toString(): String {
        return "UsernameViewModel(" + "state=" + state + ", effect=" + effect + ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UsernameUpdate) return false

        if (state != other.state) return false
        if (effect != other.effect) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + effect.hashCode()

        return result
    }
}
