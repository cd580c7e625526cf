/*
 * Builds the app's services at start, then activates the OM SDK, logging its errors under the tag
 * "Omid".
 */
package flipboard.app

import android.app.Application
import android.util.Log
import flipboard.ads.OmidManager
import flipboard.service.FlipboardManager

class ReaderApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FlipboardManager(this)
        // A null versionName is passed on as an empty string.
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        OmidManager.activate(this, version) { error, message -> Log.e("Omid", message ?: "OM SDK error", error) }
    }
}
