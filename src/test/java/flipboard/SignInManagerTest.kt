/*
 * Exercises SignInManager in a Robolectric GenericActivity with the Google, Facebook, Twitter and
 * Samsung providers, recording each listener callback as a line in events so that a test compares
 * the whole sequence at once. Providers are set up with the start methods, sign-ins are launched
 * with signIn, and results are fed back through handleActivityResult by request code. Tests
 * install Play Services where Google sign-in or Smart Lock needs it.
 */
package flipboard

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.signin.GoogleSignInApi
import flipboard.activities.GenericActivity
import flipboard.service.external.GoogleSignInHelper
import flipboard.service.external.SamsungSignIn
import flipboard.service.external.SignInManager
import flipboard.service.external.SignInResultListener
import flipboard.util.AccountHelper.SignInMethod
import flipboard.util.AccountHelper.UserCredentials
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SignInManagerTest {
    private val events = mutableListOf<String>()
    private val listener = object : SignInResultListener {
        override fun onSignInSuccess(service: String, token: String, tokenType: String, secret: String?) { events += "$service $token $tokenType $secret" }
        override fun onSignInFailed(service: String, message: String?, errorType: String?) { events += "$service failed $message $errorType" }
        override fun onSignInCanceled(method: SignInMethod) { events += "$method canceled" }
    }
    private val activity = Robolectric.buildActivity(GenericActivity::class.java).setup().get()
    /**
     * The second argument is true here; a manager built with false refuses Samsung even when the
     * Samsung app resolves.
     */
    private val manager = SignInManager(activity, true, listener)
    private val credentialListener = object : GoogleSignInHelper.CredentialResultListener {
        override fun onCredentialResult(credential: Credential?) { events += "credential ${credential?.id} ${credential?.password}" }
    }

    private fun installPlayServices() =
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })

    /**
     * Returns whether the sign-in started, which is false when offline.
     */
    private fun signIn(method: SignInMethod) = manager.signIn(method, false, false, "test")

    @Test
    fun googleSignIn() {
        // Without the Play Services package, Google sign-in cannot be set up.
        assertFalse(manager.startGoogleSignIn(7))
        installPlayServices()
        assertTrue(manager.startGoogleSignIn(7))
        assertTrue(signIn(SignInMethod.google))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, started.intent.action)
        val account = Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT_EMAIL, "a@example.com")
        // OK with a server auth code succeeds as service "googleplus" with token type "authCode";
        // OK without a code fails as empty_token; a cancel is reported as method google; code 8 is
        // not claimed.
        assertTrue(manager.handleActivityResult(7, RESULT_OK, Intent(account).putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE, "code1")))
        manager.handleActivityResult(7, RESULT_OK, account)
        manager.handleActivityResult(7, RESULT_CANCELED, null)
        assertFalse(manager.handleActivityResult(8, RESULT_OK, null))
        assertEquals(listOf("googleplus code1 authCode null", "googleplus failed null empty_token", "google canceled"), events)
    }

    @Test
    fun facebookTwitterAndSamsungSignInInTheProvidersOrder() {
        installPlayServices()
        manager.startGoogleSignIn(LoginManager.REQUEST_CODE) // Facebook, asked first, claims its results.
        manager.startFacebookSignIn()
        manager.startTwitterSignIn()
        // False until the Samsung app resolves the sign-in intent.
        assertFalse(manager.startSamsungSignIn(9, 5))
        val samsungApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.osp.app.signin"; name = "SignIn" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(SamsungSignIn.signInIntent(), samsungApp)
        assertFalse(SignInManager(activity, false, listener).startSamsungSignIn(9, 5))
        assertTrue(manager.startSamsungSignIn(9, 5))
        listOf(SignInMethod.facebook, SignInMethod.twitter, SignInMethod.samsung).forEach { signIn(it) }
        // Started activities are read newest first, so the codes come back reversed: Samsung 9,
        // Twitter 140, then Facebook.
        assertEquals(listOf(9, 140, LoginManager.REQUEST_CODE), List(3) { shadowOf(activity).nextStartedActivityForResult.requestCode })
        manager.handleActivityResult(LoginManager.REQUEST_CODE, RESULT_OK, Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb"))
        manager.handleActivityResult(140, RESULT_OK, Intent().putExtra("tk", "tw").putExtra("ts", "secret"))
        // Result code 5 matches the one given to startSamsungSignIn, so with a token it is a
        // success.
        manager.handleActivityResult(9, 5, Intent().putExtra(SamsungSignIn.EXTRA_TOKEN, "sm"))
        manager.handleActivityResult(9, RESULT_CANCELED, null)
        assertEquals(listOf("facebook fb accessToken null", "twitter tw oauth1 secret", "samsung sm accessToken null", "samsung canceled"), events)
    }

    @Test
    fun offlineSignInIsRefused() {
        manager.startFacebookSignIn()
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Offline, signIn returns false, starts nothing and logs a usage event carrying the
        // no_network error.
        assertFalse(signIn(SignInMethod.facebook))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertTrue(ShadowLog.getLogsForTag("UsageEvent").any { "no_network" in it.msg })
    }

    @Test
    fun smartLockCredentials() {
        var saves = 0
        // Before Play Services is installed the callback still runs but nothing is stored, and the
        // credential result is not claimed.
        manager.saveCredential(UserCredentials("unsaved", "pw1"), 3) { saves++ }
        assertFalse(manager.handleCredentialResult(false, 3, RESULT_OK, credentialListener))
        installPlayServices()
        manager.startGoogleSignIn(7)
        // Once Google sign-in is set up the credential is stored, so checkCredentialExists below
        // finds "saved" but not "unsaved".
        manager.saveCredential(UserCredentials("saved", "pw2"), 3) { saves++ }
        assertEquals(2, saves)
        val helper = GoogleSignInHelper(activity)
        helper.checkCredentialExists("saved") { events += "saved $it" }
        helper.checkCredentialExists("unsaved") { events += "unsaved $it" }
        // An OK result is claimed and hands over the last stored credential.
        assertTrue(manager.handleCredentialResult(false, 3, RESULT_OK, credentialListener))
        assertEquals(listOf("saved true", "unsaved false", "credential saved pw2"), events)
    }
}
