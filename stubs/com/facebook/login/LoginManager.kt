// Stand-in for the Facebook login SDK: it starts the provider's login screen for a result and
// reads the outcome (access token, cancel or error) back from the Intent that returns.
package com.facebook.login

import android.app.Activity
import android.content.Intent

interface FacebookCallback {
    fun onSuccess(accessToken: String)
    fun onCancel()
    fun onError(message: String?)
}

class LoginManager(private val callback: FacebookCallback) {
    companion object {
        const val REQUEST_CODE = 64206
        const val ACTION_LOGIN = "com.facebook.login.LOGIN"
        const val EXTRA_ACCESS_TOKEN = "access_token"
        const val EXTRA_ERROR = "error"
    }

    fun logIn(activity: Activity) = activity.startActivityForResult(Intent(ACTION_LOGIN), REQUEST_CODE)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE) return false
        val token = data?.getStringExtra(EXTRA_ACCESS_TOKEN)
        if (resultCode == Activity.RESULT_CANCELED) callback.onCancel()
        else if (resultCode == Activity.RESULT_OK && token != null) callback.onSuccess(token)
        else callback.onError(data?.getStringExtra(EXTRA_ERROR))
        return true
    }
}
