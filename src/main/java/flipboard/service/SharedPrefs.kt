/*
 * Two private preference files, opened lazily from the app context on first access, so
 * FlipboardManager.instance must be ready before then.
 */
package flipboard.service

import android.content.Context
import android.content.SharedPreferences

val globalSharedPrefs: SharedPreferences by lazy {
    FlipboardManager.instance.appContext.getSharedPreferences("globalPrefs", Context.MODE_PRIVATE)
}

val globalUserSharedPrefs: SharedPreferences by lazy {
    FlipboardManager.instance.appContext.getSharedPreferences("globalUserPrefs", Context.MODE_PRIVATE)
}
