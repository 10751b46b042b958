/*
 * A settings row with value equality: equals, hashCode and toString each cover all five fields, so
 * two rows holding the same values compare equal.
 */
package settings


class SettingsItem @JvmOverloads constructor(
        val id: Int,
        val title: String,
        var status: String?,
        val type: Int,
        var state: Any? = null) {


    override fun hashCode(): Int {
        // Uses the usual 31-multiplier hash; a null status or state adds 0, which matches equals
        // treating two nulls as equal.
        var result = id
        result = 31 * result + title.hashCode()
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + type
        result = 31 * result + (state?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return buildString {
            append("SettingsItem(id=")
                    .append(id)
                    .append(", title=").append(title)
                    .append(", status=").append(status)
                    .append(", type=").append(type)
                    .append(", state=").append(state)
                    .append(')')
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingsItem) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (status != other.status) return false
        if (type != other.type) return false
        if (state != other.state) return false

        return true
    }

} //SettingsItem
