/*
 * Signs in with Twitter through a TwitterAuthClient; each startSignIn passes a fresh callback that
 * maps a success to an "oauth1" token with its secret, a cancel to SignInMethod.twitter and a
 * failure to the client's message. Activity results go to the client, whose Boolean tells whether
 * it claimed them.
 */
package flipboard.service.external

import android.app.Activity
import android.content.Intent
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import flipboard.util.AccountHelper

class TwitterSignIn(private val resultListener: SignInResultListener) : ExternalSignIn {
    private val authClient = TwitterAuthClient()

    override fun startSignIn(activity: Activity) = authClient.authorize(activity, object : TwitterAuthClient.Callback {
        override fun success(token: String, secret: String) = resultListener.onSignInSuccess("twitter", token, "oauth1", secret)
        override fun canceled() = resultListener.onSignInCanceled(AccountHelper.SignInMethod.twitter)
        override fun failure(message: String?) = resultListener.onSignInFailed("twitter", message, null)
    })

    override fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        authClient.onActivityResult(requestCode, resultCode, data)
}
