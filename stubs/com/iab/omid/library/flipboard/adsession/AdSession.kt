// Stand-in for the OM SDK's ad sessions: a session keeps its state and throws
// IllegalStateException when misused.
package com.iab.omid.library.flipboard.adsession

import android.view.View
import android.webkit.WebView
import java.net.URL

enum class Owner { NATIVE, JAVASCRIPT, NONE }

class Partner private constructor(name: String, version: String) {
    companion object {
        /**
         * Play services' OM SDK rejects a null or empty name or version here. This stub accepts
         * any strings.
         */
        fun createPartner(name: String, version: String) = Partner(name, version)
    }
}

class AdSessionConfiguration private constructor(impressionOwner: Owner, videoEventsOwner: Owner?, isolate: Boolean) {
    companion object {
        /**
         * The OM SDK throws IllegalArgumentException when the impression owner is NONE. This stub
         * builds the configuration anyway.
         */
        fun createAdSessionConfiguration(impressionOwner: Owner, videoEventsOwner: Owner?, isolate: Boolean) =
            AdSessionConfiguration(impressionOwner, videoEventsOwner, isolate)
    }
}

class VerificationScriptResource private constructor(val vendorKey: String?, val resourceUrl: URL, val verificationParameters: String?) {
    companion object {
        fun a(vendorKey: String?, url: URL) = VerificationScriptResource(vendorKey, url, null)
        fun a(vendorKey: String?, url: URL, parameters: String) = VerificationScriptResource(vendorKey, url, parameters)
    }
}

class AdSessionContext private constructor(partner: Partner, webView: WebView?, val omidJsScript: String?,
                                           val verificationScriptResources: List<VerificationScriptResource>, customReferenceData: String) {
    companion object {
        fun createHtmlAdSessionContext(partner: Partner, webView: WebView, customReferenceData: String) =
            AdSessionContext(partner, webView, null, emptyList(), customReferenceData)

        fun createNativeAdSessionContext(partner: Partner, omidJsScript: String, resources: List<VerificationScriptResource>, customReferenceData: String) =
            AdSessionContext(partner, null, omidJsScript, resources.toList(), customReferenceData)
    }
}

class AdSession private constructor(configuration: AdSessionConfiguration, val context: AdSessionContext) {
    var adView: View? = null
        private set
    var isStarted = false
        private set
    var isFinished = false
        private set

    companion object {
        fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext) = AdSession(configuration, context)
    }

    /** Registers the ad view. */
    fun a(view: View?) {
        check(!isFinished) { "session finished" }
        adView = view
    }

    /** Starts the session. */
    fun a() {
        check(!isStarted && !isFinished) { "session already started" }
        isStarted = true
    }

    /** Finishes the session. */
    fun b() {
        check(!isFinished) { "session already finished" }
        isFinished = true
    }
}

class AdEvents private constructor(private val session: AdSession) {
    private var loaded = false

    companion object {
        fun createAdEvents(session: AdSession) = AdEvents(session)
    }

    /** The loaded event: only while the session runs, and once. */
    fun a() {
        check(session.isStarted && !session.isFinished && !loaded) { "loaded event out of order" }
        loaded = true
    }
}
