/*
 * Video autoplay stays on unless "video_auto_play" is set to false.
 */
package flipboard.util

import flipboard.service.FlipboardManager

object VideoUtil {
    fun isAutoPlayEnabled() = FlipboardManager.instance.sharedPreferences.getBoolean("video_auto_play", true)
}
