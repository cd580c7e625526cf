/*
 * Holds at most one handler per external sign-in provider, each created by its start method.
 * signIn picks the handler for the chosen method and launches it. handleActivityResult offers each
 * result to the created handlers in turn and stops at the first one that claims it. If a
 * provider's start method was never called, signIn launches nothing but still returns true. The
 * Google helper is also the only path for reading and saving stored credentials.
 */
package flipboard.service.external

import android.content.Intent
import flipboard.activities.HostActivity
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.AccountHelper
import flipboard.util.SignInUtils

class SignInManager(private val flipboardActivity: HostActivity, private val isNotificationEnabled: Boolean,
                    private val resultListener: SignInResultListener) {

    private var googleApiHelper: GoogleApiHelper? = null
    private var facebookSignIn: FacebookSignIn? = null
    private var twitterSignIn: TwitterSignIn? = null
    private var samsungSignIn: SamsungSignIn? = null

    /**
     * Returns the availability check itself, and creates the helper only when that check is true;
     * a second call replaces any earlier helper.
     */
    fun startGoogleSignIn(requestCode: Int) = GoogleApiHelper.isAvailable(flipboardActivity).apply {
        if (this) {
            googleApiHelper = GoogleApiHelper(flipboardActivity, GoogleApiHelper.AuthScope.SignInOnly, requestCode, resultListener)
        }
    }

    fun startFacebookSignIn() : Boolean { facebookSignIn = FacebookSignIn(resultListener); return true }
    fun startTwitterSignIn() : Boolean { twitterSignIn = TwitterSignIn(resultListener); return true }

    /**
     * Needs both notifications enabled and SamsungSignIn.isAvailable; when either is false, no
     * handler is created and false is returned.
     */
    fun startSamsungSignIn(requestCode: Int, resultCode: Int) = (isNotificationEnabled && SamsungSignIn.isAvailable(flipboardActivity)).apply {
        if (this) {
            samsungSignIn = SamsungSignIn(requestCode, resultCode, resultListener)
        }
    }


    /**
     * The tap is tracked before the offline check, so taps made while offline are counted too.
     * Only being offline returns false.
     */
    fun signIn(signInMethod: AccountHelper.SignInMethod, isCreate: Boolean, startChaseSignIn: Boolean, navFrom: String): Boolean {
        SignInUtils.trackSignInTap(isCreate, navFrom, signInMethod)

        if (SignInUtils.isOffline(flipboardActivity)) {
            AccountHelper.logSignInError(UsageEvent.EventDataType.no_network.name, signInMethod, startChaseSignIn)
            return false
        }
        val externalSignIn: ExternalSignIn? = when (signInMethod) {
            AccountHelper.SignInMethod.google -> {
                googleApiHelper
            }
            AccountHelper.SignInMethod.facebook -> {
                facebookSignIn
            }
            AccountHelper.SignInMethod.twitter -> {
                twitterSignIn
            }
            AccountHelper.SignInMethod.samsung -> {
                samsungSignIn
            }
            // The flipboard method has no external flow, so nothing is launched.
            AccountHelper.SignInMethod.flipboard -> null
        }
        externalSignIn?.startSignIn(flipboardActivity)
        return true
    }

    /**
     * The return value only says whether a Google helper exists. When the device is offline, it is
     * still true after logging the no_network error.
     */
    fun handleCredentialResult(startChaseSignIn: Boolean, requestCode: Int, resultCode: Int, credentialResultListener: GoogleSignInHelper.CredentialResultListener) : Boolean {
        return (googleApiHelper != null).apply {
            if (this) {
                if (SignInUtils.isOffline(flipboardActivity)) {
                    AccountHelper.logSignInError(UsageEvent.EventDataType.no_network.name, AccountHelper.SignInMethod.flipboard, startChaseSignIn)
                } else {
                    googleApiHelper?.handleCredentialResult(flipboardActivity, requestCode, resultCode, credentialResultListener)
                }
            }
        }
    }

    /**
     * When there is no Google helper or no credentials, the completion callback runs at once, so
     * callers always get it exactly once from here.
     */
    fun saveCredential(userCredentials: AccountHelper.UserCredentials?, requestCode: Int, onCredentialSaveComplete: () -> Unit) {
        if (googleApiHelper != null && userCredentials != null) {
            googleApiHelper?.saveCredential(flipboardActivity, userCredentials.username, userCredentials.password, requestCode, onCredentialSaveComplete)
        } else {
            onCredentialSaveComplete()
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        // Handlers are tried in the order facebook, google, twitter, samsung, and missing ones are
        // skipped. `any` stops at the first handler that returns true.
        return arrayOf<ExternalSignIn?>(facebookSignIn, googleApiHelper, twitterSignIn, samsungSignIn).asSequence().filterNotNull().any {
            it.handleActivityResult(flipboardActivity, requestCode, resultCode, intent)
        }
    }

}
