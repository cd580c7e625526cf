/*
 * Starts the Samsung account app's token request by explicit package, so isAvailable is false when
 * that app is absent. Results carrying its request code are always claimed and sorted into
 * success, empty token, cancel or failure; results with other codes are left to other providers.
 */
package flipboard.service.external

import android.app.Activity
import android.content.Context
import android.content.Intent
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.AccountHelper

/**
 * Signs in through the Samsung account app: its sign-in screen is started for a result, and the
 * given resultCode with an access token is a success.
 */
class SamsungSignIn(private val requestCode: Int, private val resultCode: Int, private val resultListener: SignInResultListener) : ExternalSignIn {
    companion object {
        const val EXTRA_TOKEN = "access_token"
        const val EXTRA_ERROR = "error_message"

        fun signInIntent() = Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN").setPackage("com.osp.app.signin")

        fun isAvailable(context: Context) = context.packageManager.resolveActivity(signInIntent(), 0) != null
    }

    override fun startSignIn(activity: Activity) = activity.startActivityForResult(signInIntent(), requestCode)

    override fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != this.requestCode) return false
        val token = data?.getStringExtra(EXTRA_TOKEN)
        // Order matters: the expected result code without a token fails as empty_token, for
        // example result code 5 with no "access_token" extra, and any code that is neither that
        // one nor RESULT_CANCELED fails with the "error_message" extra.
        when {
            resultCode == this.resultCode && token != null -> resultListener.onSignInSuccess("samsung", token, "accessToken", null)
            resultCode == this.resultCode -> resultListener.onSignInFailed("samsung", null, UsageEvent.EventDataType.empty_token.name)
            resultCode == Activity.RESULT_CANCELED -> resultListener.onSignInCanceled(AccountHelper.SignInMethod.samsung)
            else -> resultListener.onSignInFailed("samsung", data?.getStringExtra(EXTRA_ERROR), null)
        }
        return true
    }
}
