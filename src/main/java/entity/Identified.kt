package entity

/**
 * A settings row: id is the string resource of its title, kind its view type and state its
 * switch value, if any.
 */
class Identified(
    val id: Int,
    val name: String?,
    val description: String?,
    val kind: Int,
    var state: Any? = null
)
