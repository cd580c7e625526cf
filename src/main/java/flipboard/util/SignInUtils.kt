/*
 * Logs sign-in taps as usage events; offline state comes from FlipboardManager.instance's
 * NetworkManager, so the manager must exist first.
 */
package flipboard.util

import android.content.Context
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

object SignInUtils {
    fun trackSignInTap(isCreate: Boolean, navFrom: String, method: AccountHelper.SignInMethod) =
        UsageEvent("sign_in_tap", mapOf("create" to isCreate, "nav_from" to navFrom, "method" to method)).submit()

    fun isOffline(context: Context) = !FlipboardManager.instance.networkManager.isConnected()
}
