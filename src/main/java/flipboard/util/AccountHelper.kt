/*
 * Names the sign-in methods and logs sign-in errors as "sign_in_error" usage events carrying the
 * error type, the method and the chase flag.
 */
package flipboard.util

import flipboard.toolbox.usage.UsageEvent

object AccountHelper {
    enum class SignInMethod { google, facebook, twitter, samsung, flipboard }

    class UserCredentials(val username: String?, val password: String)

    fun logSignInError(errorType: String, method: SignInMethod, startChaseSignIn: Boolean) =
        UsageEvent("sign_in_error", mapOf("error" to errorType, "method" to method, "chase" to startChaseSignIn)).submit()
}
