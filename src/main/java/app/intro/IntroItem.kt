/*
 * Holds one intro page as three Int values and an optional FeedFragment, with equality and hashing
 * based on all four fields.
 */
package app.intro

import screens.FeedFragment

class IntroItem (
    var title:Int,
    var desc:Int,
    var icon:Int,
    var fragment: FeedFragment? = null
    ) {

    override fun toString(): String {
        return "IntroItem(title=$title, desc=$desc, icon=$icon, fragment=$fragment)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntroItem) return false
        if (title != other.title) return false
        if (desc != other.desc) return false
        if (icon != other.icon) return false
        if (fragment != other.fragment) return false
        return true
    }

    /**
     * Folds the fields in equality order with multiplier 31, counting a null fragment as 0; for
     * example, title 1, desc 2, icon 3 and no fragment give 31806.
     */
    override fun hashCode(): Int {
        var result = title
        result = 31 * result + desc
        result = 31 * result + icon
        result = 31 * result + (fragment?.hashCode() ?: 0)
        return result
    }
}
