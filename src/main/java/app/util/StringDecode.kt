package app.util

/**
 * Stand-in for the app's string decoder: the Twitter key and secret are used as stored, so this
 * returns its input unchanged (nothing is decoded).
 */
fun String.decode(): String = this
