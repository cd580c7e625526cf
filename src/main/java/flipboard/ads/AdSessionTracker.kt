/*
 * Wraps an OMID ad session for either a WebView ad or a native view, turning session and event
 * calls into ones that log instead of throwing. Subclasses supply only adSession. The shared
 * methods return Unit on success, or null after passing the exception to OmidManager.logger.
 */
package flipboard.ads

import android.content.Context
import android.view.View
import android.webkit.WebView
import com.iab.omid.library.flipboard.adsession.AdEvents
import com.iab.omid.library.flipboard.adsession.AdSession
import flipboard.model.VendorVerification

sealed class AdSessionTracker {
    /**
     * Lazy because adSession is supplied by the subclass and is not yet initialized while this
     * base class is constructed; a failure while creating it is caught in notifyAdLoaded.
     */
    private val adEvents by lazy { AdEvents.createAdEvents(adSession) }

    abstract val adSession: AdSession

    fun notifyAdLoaded(): Unit? {
        return try {
            adEvents.a()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
    }

    fun startAdSession(): Unit? {
        return try {
            adSession.a()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
    }

    open fun finishAdSession(): Unit? {
        return try {
            adSession.b()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
    }
}

/** Tracks an HTML ad shown in a WebView. */
class WebViewAdSessionTracker(webView: WebView) : AdSessionTracker() {
    override val adSession = OmidManager.createWebViewSession(webView)
}

/** Tracks a native ad with its verification scripts. */
class NativeAdSessionTracker(view: View?, context: Context, verificationScripts: List<VendorVerification>?, nativeMediaOwner: Boolean) : AdSessionTracker() {
    override val adSession = OmidManager.createNativeSession(view, context, verificationScripts, nativeMediaOwner)
}
