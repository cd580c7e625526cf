/*
 * Routes ad-server calls (query, impression, click and metric) to one of two lazily built Retrofit
 * clients, chosen per call by `fromBriefing`, and each client has its own pair of OkHttp
 * interceptors. The base URL is read once, when a client is first built. It comes from the
 * "adserver_baseurl" preference, or else from the server settings. When the matching override
 * function is set, adQuery, adImpression and adClick return its Observable and make no network
 * call. Brand-safety keys are fetched separately, with a plain OkHttp client and a 30-day cache
 * max-age.
 */
package flipboard.service

import flipboard.abtest.ExperimentHelper
import flipboard.activities.ServerSettings
import flipboard.json.JsonProvider
import flipboard.model.BrandSafetyKeys
import flipboard.model.FlintObject
import flipboard.toolbox.ToolboxUtils
import flipboard.util.VideoUtil
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import java.util.concurrent.TimeUnit

object AdClientRegistry {

    private var baseUrlOverride: String? = null
    private var adsEnabled: Boolean = false
    private var refreshInterval: Int = 0

    var clickIdSupplier: (() -> String)? = null
        private set
    var impressionIdSupplier: (() -> String)? = null
        private set

    private var adQueryOverride: (() -> Observable<FlintObject>)? = null
    private var impressionOverride: ((String, String) -> Observable<FlintObject>)? = null
    private var clickOverride: ((String) -> Observable<FlintObject>)? = null

    private val flipboardInterceptor = Interceptor { chain -> chain.proceed(chain.request()) }

    private val FLIPBOARD_DATA_PROVIDER: Interceptor by lazy { Interceptor { chain -> chain.proceed(chain.request()) } }
    private val BRIEFING_DATA_PROVIDER: Interceptor by lazy { Interceptor { chain -> chain.proceed(chain.request()) } }

    private val briefingInterceptor = Interceptor { chain -> chain.proceed(chain.request()) }

    /**
     * Because this client is lazy, its base URL is fixed at first use, so a later change to the
     * "adserver_baseurl" preference does not reach it.
     */
    private val briefingClient: FlintNetwork by lazy {
        buildRetrofitClient(OkHttpClient.Builder()
                .addInterceptor(BRIEFING_DATA_PROVIDER)
                .addInterceptor(briefingInterceptor)
                .build())
                .build()
                .create(FlintNetwork::class.java)
    }
    private val flipboardClient: FlintNetwork by lazy {
        buildRetrofitClient(OkHttpClient.Builder()
                .addInterceptor(FLIPBOARD_DATA_PROVIDER)
                .addInterceptor(flipboardInterceptor)
                .build())
                .build()
                .create(FlintNetwork::class.java)
    }

    private val brandSafetyClient: OkHttpClient by lazy { OkHttpClient().newBuilder().build() }

    /**
     * Picks which of the two lazy clients serves a call, so the first call with a given flag is
     * the one that builds that client.
     */
    private fun getClient(fromBriefing: Boolean): FlintNetwork =
        if (fromBriefing) briefingClient else flipboardClient

    private fun buildRetrofitClient(client: OkHttpClient): Retrofit.Builder =
        Retrofit.Builder().apply {
            addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            client(client)
            // A saved preference wins over the server-settings default.
            var baseUrl = ToolboxUtils.getStringPref(globalSharedPrefs, "adserver_baseurl") ?: ServerSettings.getAdServerBaseUrl()
            // Retrofit rejects a base URL that lacks a trailing slash, so for example "host/api"
            // becomes "host/api/" here, while "host/api/" is left alone.
            if (!baseUrl.endsWith("/")) baseUrl += "/"
            baseUrl(baseUrl)
            addConverterFactory(GsonConverterFactory.create(JsonProvider.get()))
        }

    /**
     * Returns clickOverride's Observable when it is set; otherwise the chosen client sends the
     * click with the running-experiments list added.
     */
    @JvmStatic
    fun adClick(value: String, timestamp: Long, fromBriefing: Boolean): Observable<FlintObject> =
        clickOverride?.invoke(value) ?: getClient(fromBriefing)
                .adClick(value, timestamp, ExperimentHelper.getRunningExperimentsList())

    /**
     * Same pattern as adClick, except the override receives both the value and the event.
     */
    @JvmStatic
    fun adImpression(value: String, event: String, timestamp: Long, fromBriefing: Boolean): Observable<FlintObject> =
        impressionOverride?.invoke(value, event) ?: getClient(fromBriefing)
                .adImpression(value, event, timestamp, ExperimentHelper.getRunningExperimentsList())

    /**
     * No override applies here; every metric goes to the chosen client.
     */
    @JvmStatic
    fun adMetric(metric: String, timestamp: Long, checksum: Long, freshnessSeconds: Int?, requestSec: Int?, requestCount: Int?, fromBriefing: Boolean): Observable<FlintObject> =
        getClient(fromBriefing).adMetric(metric, timestamp, checksum, freshnessSeconds, requestSec,
                requestCount, ExperimentHelper.getRunningExperimentsList())

    @JvmStatic
    fun adQuery(
            sectionId: String, sectionName: String?, sections: List<String>?, maxAds: Int,
            impressionId: String?, impressionUrl: String?, ts: Long?,
            checksum: Int?, clickId: String?, adFilters: String?, extendedMetrics: Boolean?, fromBriefing: Boolean, isNgl: Boolean
                                                                                           ): Observable<FlintObject> {
        // Both override strings are null unless they were saved in the main shared preferences,
        // and they are forwarded as given.
        val adOverride = FlipboardManager.instance.sharedPreferences.getString("ad_override", null)
        val adOrderOverride = FlipboardManager.instance.sharedPreferences.getString("order_override", null)
        // The flags here become true or null rather than true or false, so only enabled options
        // carry a value.
        val enableTestAd = if (FLAdManager.isTestAdEnabled()) true else null
        val videoAutoPlay = if (!VideoUtil.isAutoPlayEnabled()) "never" else null
        val platformValue = getAdPlatform()
        // The mobile network type is sent only when the platform is "mobile"; with "wifi" or
        // "none", 0 is sent instead.
        val cellFetchFactor = if ("mobile" == platformValue) FlipboardManager.instance.networkManager.mobileNetworkType() else 0
        val enableDfpTestWaterfall = if (FlipboardManager.instance.sharedPreferences.getBoolean("enable_dfp_test_waterfall", false)) true else null

        // When impressionOverride is set and all four impression values are present, it is invoked
        // as a side effect, and its returned Observable is not used here.
        if (impressionOverride != null && impressionId != null && impressionUrl != null && ts != null) {
            impressionOverride?.invoke(impressionId, impressionUrl)
        }

        // A set adQueryOverride replaces the whole request; otherwise the gathered values go to
        // the chosen client in this order.
        return adQueryOverride?.invoke() ?: getClient(fromBriefing).adQuery(sectionId, sectionName, sections, maxAds,
                adOverride, adOrderOverride, impressionId, impressionUrl, ts, checksum, clickId, platformValue,
                cellFetchFactor, adFilters, enableTestAd, extendedMetrics, videoAutoPlay,
                ExperimentHelper.getRunningExperimentsList(), enableDfpTestWaterfall, isNgl)
    }

    /**
     * The built request asks that a cached response up to 30 days old may satisfy it, and the body
     * is parsed into BrandSafetyKeys with the shared Gson instance.
     */
    fun fetchBrandSafetyKeys(url: String): Observable<BrandSafetyKeys> {
        val cacheControl = CacheControl.Builder().maxAge(30, TimeUnit.DAYS).build()
        val httpGet = okhttp3.Request.Builder().cacheControl(cacheControl).url(url).build()
        return ToolboxUtils.parseBody(Observable.just(brandSafetyClient.newCall(httpGet)))
                .map { body -> JsonProvider.get().fromJson(body, BrandSafetyKeys::class.java) }
    }

    /**
     * Collapses the connection type to three values: "none" and "wifi" pass through unchanged, and
     * any other value maps to "mobile".
     */
    fun getAdPlatform(): String {
        val result = FlipboardManager.instance.networkManager.connectionType()
        return if ("none" == result || "wifi" == result) result else "mobile"
    }
}
