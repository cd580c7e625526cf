// Stand-in for Google Play services' Auth entry point.
package com.google.android.gms.auth.api

import com.google.android.gms.common.api.Api

object Auth {
    val CREDENTIALS_API = Api()
    val GOOGLE_SIGN_IN_API = Api()
    val GoogleSignInApi = com.google.android.gms.auth.api.signin.GoogleSignInApi
    val CredentialsApi = com.google.android.gms.auth.api.credentials.CredentialsApi
}
