package app.text

/**
 * Adds no members to TextUtilsBase.
 */
open class TextParserBase : TextUtilsBase() {
} //TextParserBase
