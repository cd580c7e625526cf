/*
 * Test ads are on only when the "enable_test_ads" preference is set.
 */
package flipboard.service

object FLAdManager {
    fun isTestAdEnabled() = FlipboardManager.instance.sharedPreferences.getBoolean("enable_test_ads", false)
}
