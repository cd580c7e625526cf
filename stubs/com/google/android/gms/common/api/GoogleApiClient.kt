// Stand-in for Google Play services' API client: it keeps the sign-in options asked for.
package com.google.android.gms.common.api

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class Api

class Scope(val uri: String)

class GoogleApiClient private constructor(val signInOptions: GoogleSignInOptions?) {
    /** Connected once built. */
    val isConnected get() = true

    class Builder(context: Context) {
        private var signInOptions: GoogleSignInOptions? = null

        fun addApi(api: Api, options: GoogleSignInOptions? = null) = apply { if (options != null) signInOptions = options }

        fun enableAutoManage(activity: FragmentActivity, clientId: Int, listener: Any?) = this

        fun build() = GoogleApiClient(signInOptions)
    }
}
