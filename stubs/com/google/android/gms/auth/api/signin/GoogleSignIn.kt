// Stand-in for Google Play services' sign-in API: the sign-in Intent carries the options asked
// for, and the account comes back as extras of the result Intent.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope

class GoogleSignInOptions(val serverClientId: String?, val email: Boolean, val scopes: List<Scope>) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var email = options.email
        private val scopes = options.scopes.toMutableList()

        fun requestServerAuthCode(clientId: String) = apply { serverClientId = clientId }
        fun requestEmail() = apply { email = true }
        fun requestScopes(scope: Scope) = apply { scopes += scope }
        fun build() = GoogleSignInOptions(serverClientId, email, scopes)
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false, listOf(Scope("openid")))
    }
}

class GoogleSignInAccount(val serverAuthCode: String?)

class GoogleSignInResult(val signInAccount: GoogleSignInAccount?) {
    val isSuccess get() = signInAccount != null
}

object GoogleSignInApi {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    const val EXTRA_SERVER_CLIENT_ID = "server_client_id"
    const val EXTRA_REQUEST_EMAIL = "request_email"
    const val EXTRA_SCOPES = "scopes"
    const val EXTRA_ACCOUNT_EMAIL = "account_email"
    const val EXTRA_SERVER_AUTH_CODE = "server_auth_code"

    fun getSignInIntent(client: GoogleApiClient): Intent {
        val options = client.signInOptions
        return Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, options?.serverClientId)
                .putExtra(EXTRA_REQUEST_EMAIL, options?.email == true)
                .putExtra(EXTRA_SCOPES, options?.scopes?.map { it.uri }?.toTypedArray())
    }

    fun getSignInResultFromIntent(data: Intent?): GoogleSignInResult? {
        data ?: return null
        // The account keeps only the server auth code. The email extra decides only whether there
        // is an account at all. Play services' account also gives the email, and its isSuccess
        // follows the result's status, not whether an account is present.
        val account = data.getStringExtra(EXTRA_ACCOUNT_EMAIL)?.let { GoogleSignInAccount(data.getStringExtra(EXTRA_SERVER_AUTH_CODE)) }
        return GoogleSignInResult(account)
    }

    /** Signs out: this stand-in keeps no session on the device, so there is none to end. */
    fun signOut(client: GoogleApiClient) {}
}
