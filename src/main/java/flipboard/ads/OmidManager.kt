/*
 * Holds process-wide OMID state and builds ad sessions. activate must run first: it sets the
 * partner that both session builders read (a lateinit, so building a session earlier throws),
 * records whether the SDK accepted its version, and installs the logger the trackers report to.
 * Native sessions get the bundled OMID script plus any vendor verification scripts with valid
 * URLs, while HTML ads get the script injected into their markup. It also reports the music stream
 * volume as a fraction from 0 to 1.
 */
package flipboard.ads

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import com.iab.omid.library.flipboard.Omid
import com.iab.omid.library.flipboard.ScriptInjector
import com.iab.omid.library.flipboard.adsession.AdSession
import com.iab.omid.library.flipboard.adsession.AdSessionConfiguration
import com.iab.omid.library.flipboard.adsession.AdSessionContext
import com.iab.omid.library.flipboard.adsession.Owner
import com.iab.omid.library.flipboard.adsession.Partner
import com.iab.omid.library.flipboard.adsession.VerificationScriptResource
import flipboard.model.VendorVerification
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.StandardCharsets

object OmidManager {
    var isActive = false
        private set

    /**
     * A no-op until activate replaces it, so exceptions logged before then are dropped.
     */
    var logger: (Throwable, String?) -> Unit = { _, _ -> }
        private set

    private lateinit var partner: Partner

    private fun readOmidScript(context: Context): String {
        val resources = context.resources
        // An IOException is only logged and swallowed, leaving this initial value as the returned
        // script.
        var script = ""
        try {
            resources.openRawResource(R.raw.omsdk_v1).use { stream ->
                val bytesArray = ByteArray(stream.available())
                val remaining = stream.read(bytesArray)
                script = String(bytesArray, 0, remaining, StandardCharsets.UTF_8)
            }
        } catch (e: IOException) {
            Log.d("Omid", "Yikes, omid resource not found")
        }
        return script
    }

    @JvmStatic
    fun activate(application: Application, appVersion: String, logToServer: (Throwable, String?) -> Unit) {
        partner = Partner.createPartner("AcmeReader", appVersion)
        // The partner and logger are set whether or not activation succeeds; a false result is
        // reported once through the new logger.
        isActive = Omid.activateWithOmidApiVersion(Omid.getVersion(), application)
        logger = logToServer

        if (!isActive) {
            logger.invoke(RuntimeException("Can not activate Omid. Versions are incompatible"), null)
        }
    }

    fun createWebViewSession(webView: WebView): AdSession {
        val adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, null, false)
        val adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, webView, "")
        val adSession = AdSession.createAdSession(adSessionConfig, adSessionContext)
        adSession.a(webView)
        return adSession
    }


    @Throws(MalformedURLException::class)
    fun createNativeSession(view: View?, context: Context, verificationScripts: List<VendorVerification>?, nativeMediaOwner: Boolean): AdSession {
        // NATIVE is passed as the video events owner only when the app owns the media, otherwise
        // null.
        val videoEventsOwner = if (nativeMediaOwner) Owner.NATIVE else null
        val adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, videoEventsOwner, false)
        val omidScript = readOmidScript(context)
        val verificationScriptResources = mutableListOf<VerificationScriptResource>()
        // A null list yields no resources; entries with a null or invalid URL are skipped
        // silently, and the two branches differ only in whether verification parameters are
        // passed.
        verificationScripts?.forEach { verification ->
            val scriptUrl = verification.url
            if (scriptUrl != null && URLUtil.isValidUrl(scriptUrl)) {
                if (verification.verificationParameters == null) {
                    verificationScriptResources.add(VerificationScriptResource.a(verification.vendorKey, URL(scriptUrl)))
                } else {
                    verificationScriptResources.add(VerificationScriptResource.a(verification.vendorKey, URL(scriptUrl), verification.verificationParameters))
                }
            }
        }
        val adSessionContext = AdSessionContext.createNativeAdSessionContext(partner, omidScript, verificationScriptResources, "")
        val adSession = AdSession.createAdSession(adSessionConfig, adSessionContext)
        adSession.a(view)

        return adSession
    }

    /**
     * Re-reads the raw script on every call and returns the ad HTML with that script injected.
     */
    fun injectOmidScript(context: Context, adHtml: String): String = ScriptInjector.injectScriptContentIntoHtml(readOmidScript(context), adHtml)

    @JvmStatic
    fun getDeviceVolume(context: Context): Float {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        return computeVolumeFraction(currentVolume, maxVolume)
    }

    /**
     * Clamps to the range 0 to 1 and avoids dividing by zero: volume 7 of max 15 gives about
     * 0.467, volume 20 of max 15 gives 1, and a max or volume of 0 or less gives 0.
     */
    private fun computeVolumeFraction(volume: Int, maxVolume: Int) = when {
        maxVolume <= 0 || volume <= 0 -> 0f
        volume > maxVolume -> 1f
        else -> volume.toFloat() / maxVolume
    }
}
