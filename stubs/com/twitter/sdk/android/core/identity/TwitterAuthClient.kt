// Stand-in for Twitter Kit's login: authorize starts the provider's login screen for a result;
// the token and secret, a cancel or an error come back in the Intent that returns.
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent

class TwitterAuthClient {
    interface Callback {
        fun success(token: String, secret: String)
        fun canceled()
        fun failure(message: String?)
    }

    companion object {
        const val REQUEST_CODE = 140
        const val ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE"
        const val EXTRA_TOKEN = "tk"
        const val EXTRA_SECRET = "ts"
        const val EXTRA_ERROR = "error"
    }

    private var callback: Callback? = null

    fun authorize(activity: Activity, callback: Callback) {
        this.callback = callback
        activity.startActivityForResult(Intent(ACTION_AUTHORIZE), REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callback?.takeIf { requestCode == REQUEST_CODE } ?: return false
        this.callback = null
        val token = data?.getStringExtra(EXTRA_TOKEN)
        val secret = data?.getStringExtra(EXTRA_SECRET)
        when {
            resultCode == Activity.RESULT_CANCELED -> callback.canceled()
            resultCode == Activity.RESULT_OK && token != null && secret != null -> callback.success(token, secret)
            else -> callback.failure(data?.getStringExtra(EXTRA_ERROR))
        }
        return true
    }
}
