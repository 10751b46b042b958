/*
 * A function of a String and an optional value that returns an optional result.
 */
package eventstream

interface ResponseHandler: Function2<String, Any?, Any?>
