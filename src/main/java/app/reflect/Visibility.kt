package app.reflect

/**
 * Constants are declared from the widest visibility to the narrowest.
 */
enum class Visibility (
) {
    PUBLIC, // class is public
    PROTECTED, // class is not visible outside (but for subclasses)
    INTERNAL, // class is visible in the same module
    PRIVATE, // class is visible in the same file
}
