/*
 * A server reply's success flag and message, false and null by default.
 */
package flipboard.model.flapresponse

open class FlipboardBaseResponse(val success: Boolean = false, val errormessage: String? = null)
