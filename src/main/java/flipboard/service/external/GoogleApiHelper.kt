/*
 * Runs Google sign-in for one activity and delivers the outcome through a SignInResultListener. A
 * single GoogleApiClient is built lazily with the credentials API plus sign-in options that depend
 * on the requested AuthScope. startSignIn launches the sign-in intent under the caller's request
 * code. handleActivityResult first offers the result to the inherited handleResult, then turns a
 * matching result into success, failure or cancel callbacks. The client is signed out before each
 * attempt and after each completed OK result, so every attempt begins from a signed-out client.
 */
package flipboard.service.external

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import flipboard.core.R
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.AccountHelper

class GoogleApiHelper(activity: android.support.v4.app.FragmentActivity, authScope: AuthScope, private val requestCode: Int, private val resultListener: SignInResultListener) : GoogleSignInHelper(activity), ExternalSignIn {

    enum class AuthScope { SignInOnly, GooglePlus, YouTube }

    /**
     * isAvailable is true only when Play services report SUCCESS; any other status, such as
     * missing or outdated, gives false.
     */
    companion object Availability {
        fun isAvailable(context: Context) = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    /**
     * enableAutoManage ties connect and disconnect to the activity's lifecycle, using client id 0
     * and no failure listener.
     */
    private val apiClient: GoogleApiClient by lazy {
        var builder = GoogleApiClient.Builder(activity)
                .addApi(Auth.CREDENTIALS_API)
                .enableAutoManage(activity, 0, null)
        // SignInOnly uses the default options. GooglePlus adds a server auth code for the web
        // client id. YouTube also requests the email and the YouTube scope.
        builder = when (authScope) {
            AuthScope.SignInOnly -> builder.addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build())
            AuthScope.GooglePlus -> builder.addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(activity.getString(R.string.google_web_client_id))
                    .build())
            AuthScope.YouTube -> builder.addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                    .requestServerAuthCode(activity.getString(R.string.google_web_client_id))
                    .requestScopes(Scope("https://www.googleapis.com/auth/youtube"))
                    .build())
        }
        builder.build()
    }

    private fun signOutIfConnected() {
        if (apiClient.isConnected) {
            Auth.GoogleSignInApi.signOut(apiClient)
        }
    }

    override fun startSignIn(activity: Activity) {
            signOutIfConnected()
            activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), requestCode)
    }

    /**
     * Returns true when the inherited handleResult consumes the result or the request code matches
     * this helper's. Any other code gives false, so the caller can try other handlers.
     */
    override fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return handleResult(requestCode, resultCode, data) || when (requestCode) {
            this.requestCode -> {
                // A result code other than OK or CANCELED triggers no callback, but it is still
                // reported as handled.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // The token is null if the intent yields no result, the result is
                        // unsuccessful, there is no account, or the account has no server auth
                        // code; any of these is reported as empty_token.
                        val token = Auth.GoogleSignInApi.getSignInResultFromIntent(data)?.takeIf { it.isSuccess }?.signInAccount?.serverAuthCode

                        if (token != null) {
                            resultListener.onSignInSuccess("googleplus", token, "authCode", null)
                        } else {
                            resultListener.onSignInFailed("googleplus", null, UsageEvent.EventDataType.empty_token.name)
                        }

                        signOutIfConnected()
                    }
                    Activity.RESULT_CANCELED -> resultListener.onSignInCanceled(AccountHelper.SignInMethod.google)
                }
                true
            }
            else -> false
        }
    }
}
