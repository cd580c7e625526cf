package flipboard.service.external

import android.app.Activity
import android.content.Intent
import flipboard.util.AccountHelper

/** A provider's sign-in: it starts the provider's flow and claims the results meant for it. */
interface ExternalSignIn {
    fun startSignIn(activity: Activity)
    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean
}

interface SignInResultListener {
    fun onSignInSuccess(service: String, token: String, tokenType: String, secret: String?)
    fun onSignInFailed(service: String, message: String?, errorType: String?)
    fun onSignInCanceled(method: AccountHelper.SignInMethod)
}
