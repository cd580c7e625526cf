/*
 * Signs in with Facebook through a LoginManager and turns its callback into listener calls: a
 * success passes the access token as "accessToken" with no secret, and a cancel reports
 * SignInMethod.facebook. Activity results go to the LoginManager, whose answer tells whether they
 * were Facebook's.
 */
package flipboard.service.external

import android.app.Activity
import android.content.Intent
import com.facebook.login.FacebookCallback
import com.facebook.login.LoginManager
import flipboard.util.AccountHelper

class FacebookSignIn(private val resultListener: SignInResultListener) : ExternalSignIn {
    private val loginManager = LoginManager(object : FacebookCallback {
        override fun onSuccess(accessToken: String) = resultListener.onSignInSuccess("facebook", accessToken, "accessToken", null)
        override fun onCancel() = resultListener.onSignInCanceled(AccountHelper.SignInMethod.facebook)
        override fun onError(message: String?) = resultListener.onSignInFailed("facebook", message, null)
    })

    override fun startSignIn(activity: Activity) = loginManager.logIn(activity)

    override fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        loginManager.onActivityResult(requestCode, resultCode, data)
}
