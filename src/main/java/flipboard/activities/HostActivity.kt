package flipboard.activities

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.widget.Toast

/**
 * The base of the app's screens: a support FragmentActivity that can show toasts.
 */
open class HostActivity : FragmentActivity() {
    val toastHelper by lazy { ToastHelper(this) }

    class ToastHelper(private val context: Context) {
        fun showError(message: String?) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
