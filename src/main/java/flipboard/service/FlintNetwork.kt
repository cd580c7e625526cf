/*
 * Declares the ad server's calls for Retrofit as GET requests on paths relative to the client's
 * base URL, each emitting the parsed FlintObject through an RxJava Observable. Every call carries
 * a timestamp and the experiments string; adQuery sends the page's context, connection and
 * settings, while the other calls record clicks, impressions and metrics.
 */
package flipboard.service

import flipboard.model.FlintObject
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

/**
 * The ad server's API. Null values are left out of the request.
 */
interface FlintNetwork {
    /**
     * A list is sent as one "sections" parameter per element, so listOf("a", "b") gives sections=a
     * and sections=b.
     */
    @GET("adQuery")
    fun adQuery(@Query("section_id") sectionId: String, @Query("section_name") sectionName: String?,
                @Query("sections") sections: List<String>?, @Query("max_ads") maxAds: Int,
                @Query("ad_override") adOverride: String?, @Query("order_override") adOrderOverride: String?,
                @Query("impression_id") impressionId: String?, @Query("impression_url") impressionUrl: String?,
                @Query("ts") ts: Long?, @Query("checksum") checksum: Int?, @Query("click_id") clickId: String?,
                @Query("platform") platform: String, @Query("cell_fetch_factor") cellFetchFactor: Int,
                @Query("ad_filters") adFilters: String?, @Query("enable_test_ad") enableTestAd: Boolean?,
                @Query("extended_metrics") extendedMetrics: Boolean?, @Query("video_autoplay") videoAutoPlay: String?,
                @Query("experiments") experiments: String?,
                @Query("enable_dfp_test_waterfall") enableDfpTestWaterfall: Boolean?, @Query("ngl") isNgl: Boolean): Observable<FlintObject>

    /**
     * Here ts is required, unlike the nullable ts of adQuery.
     */
    @GET("adClick")
    fun adClick(@Query("click_value") value: String, @Query("ts") timestamp: Long,
                @Query("experiments") experiments: String?): Observable<FlintObject>

    @GET("adImpression")
    fun adImpression(@Query("impression_value") value: String, @Query("event") event: String, @Query("ts") timestamp: Long,
                     @Query("experiments") experiments: String?): Observable<FlintObject>

    /**
     * The checksum here is a Long, not the Int of adQuery; freshness, request seconds and count
     * drop out of the URL when null.
     */
    @GET("adMetric")
    fun adMetric(@Query("metric") metric: String, @Query("ts") timestamp: Long, @Query("checksum") checksum: Long,
                 @Query("freshness_seconds") freshnessSeconds: Int?, @Query("request_sec") requestSec: Int?,
                 @Query("request_count") requestCount: Int?, @Query("experiments") experiments: String?): Observable<FlintObject>
}
