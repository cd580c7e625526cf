/*
 * Checks the OM SDK wrapper under Robolectric: the native session's script and verification
 * resources, the order of a session's calls, the WebView session and script injection, and the
 * device volume as a fraction. OmidManager is expected to be active already, because the
 * application activates it at start.
 */
package flipboard

import android.media.AudioManager
import android.webkit.WebView
import flipboard.ads.NativeAdSessionTracker
import flipboard.ads.OmidManager
import flipboard.ads.R
import flipboard.ads.WebViewAdSessionTracker
import flipboard.model.VendorVerification
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OmidManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The bundled OM SDK script, compared with the session's script and with the injected tag.
     */
    private val script = context.resources.openRawResource(R.raw.omsdk_v1).reader().readText()

    @Test
    fun nativeSessionIsTracked() {
        assertTrue(OmidManager.isActive)
        val tracker = NativeAdSessionTracker(null, context, listOf(VendorVerification("v1", "https://v.example/a.js", "p=1"),
                VendorVerification("v2", "https://v.example/b.js", null), VendorVerification("v3", null, null),
                VendorVerification("v4", "not a url", null)), true)
        val sessionContext = tracker.adSession.context
        assertEquals(script, sessionContext.omidJsScript)
        // Only entries with a valid URL are kept, so v3 with a null URL and v4 with "not a url"
        // drop out, while v2's null parameters stay.
        assertEquals(listOf("v1 https://v.example/a.js p=1", "v2 https://v.example/b.js null"),
                sessionContext.verificationScriptResources.map { "${it.vendorKey} ${it.resourceUrl} ${it.verificationParameters}" })
        assertEquals(listOf(Unit, Unit, Unit), listOf(tracker.startAdSession(), tracker.notifyAdLoaded(), tracker.finishAdSession()))
        // Starting again after finish returns null and logs an IllegalStateException under "Omid",
        // the tag ReaderApplication also logs with.
        assertNull(tracker.startAdSession())
        assertTrue(ShadowLog.getLogsForTag("Omid").any { it.throwable is IllegalStateException })
    }

    @Test
    fun webViewSessionAndScriptInjection() {
        val webView = WebView(context)
        assertSame(webView, WebViewAdSessionTracker(webView).adSession.adView)
        // The script tag goes right after <head>, ahead of the page's own head content.
        assertEquals("<html><head><script type=\"text/javascript\">$script</script><title>ad</title></head></html>",
                OmidManager.injectOmidScript(context, "<html><head><title>ad</title></head></html>"))
    }

    @Test
    fun deviceVolumeIsAClampedFraction() {
        val audio = shadowOf(context.getSystemService(AudioManager::class.java))
        audio.setStreamMaxVolume(15)
        audio.setStreamVolume(7)
        assertEquals(7f / 15, OmidManager.getDeviceVolume(context), 1e-6f)
        audio.setStreamMaxVolume(0)
        // A maximum of 0 must give 0 rather than the Infinity that 7f / 0 would give.
        assertEquals(0f, OmidManager.getDeviceVolume(context), 0f)
    }
}
