package flipboard.service.external

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.api.GoogleApiClient

/**
 * Smart Lock: saves and reads the user's credentials through Google's credentials API.
 */
open class GoogleSignInHelper(activity: FragmentActivity) {
    interface CredentialResultListener {
        fun onCredentialResult(credential: Credential?)
    }

    private val credentialsClient by lazy { GoogleApiClient.Builder(activity).addApi(Auth.CREDENTIALS_API).build() }
    private var saveRequestCode: Int? = null

    /** Results for the request code of a credential save are this helper's. */
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) = requestCode == saveRequestCode

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        handleResult(requestCode, resultCode, data)
    }

    fun checkCredentialExists(id: String, callback: (Boolean?) -> Unit) =
        callback(Auth.CredentialsApi.request(credentialsClient).any { it.id == id })

    /** Saves the credential, when there is a username, then runs onComplete. */
    fun saveCredential(activity: Activity, username: String?, password: String, requestCode: Int, onComplete: () -> Unit) {
        saveRequestCode = requestCode
        if (username != null) Auth.CredentialsApi.save(credentialsClient, Credential(username, password))
        onComplete()
    }

    /** Hands the listener the last saved credential when the result is OK, else null. */
    fun handleCredentialResult(activity: Activity, requestCode: Int, resultCode: Int, listener: CredentialResultListener) =
        listener.onCredentialResult(if (resultCode == Activity.RESULT_OK) Auth.CredentialsApi.request(credentialsClient).lastOrNull() else null)
}
