/*
 * Checks under Robolectric that AdClientRegistry turns its arguments, the connection state and the
 * preferences into the ad server's query parameters, and that click, impression, metric and
 * brand-safety calls reach a local StandInServer. Before each test "adserver_baseurl" is pointed
 * at that server; tests set the active network where they need one and then read back the
 * parameters of the last request the server saw.
 */
package flipboard

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import flipboard.service.AdClientRegistry
import flipboard.service.FlipboardManager
import flipboard.service.globalSharedPrefs
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AdClientRegistryTest {
    companion object {
        // One server for the class: the ad clients keep the base URL they were first built with.
        val server = StandInServer("unused")
    }

    @Before
    fun pointAtServer() {
        // commit writes at once, so the value is stored before any client is built during the
        // test.
        globalSharedPrefs.edit().putString("adserver_baseurl", server.url).commit()
    }

    /**
     * A null type leaves no active network, which NetworkManager reports as "none" with mobile
     * type 0; subtype feeds mobileNetworkType.
     */
    private fun network(type: Int?, subtype: Int = 0) =
        shadowOf(FlipboardManager.instance.appContext.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            type?.let { ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, subtype, true, NetworkInfo.State.CONNECTED) })

    private fun query(): Map<String, List<String>> {
        val answer = AdClientRegistry.adQuery("sec1", "Tech", listOf("a", "b"), 2, "imp1", "https://imp", 5L, 7, "click1",
                null, null, false, false).toBlocking().single()
        // Two ads named after the section id are expected, matching maxAds 2; the map returned
        // holds each parameter's values.
        assertEquals(listOf("sec1-ad-1", "sec1-ad-2"), answer.ads!!.map { it.id })
        return server.requests.last().second
    }

    /**
     * single() fails the test when a parameter appears more than once; an absent parameter gives
     * null.
     */
    private fun Map<String, List<String>>.value(key: String) = get(key)?.single()

    @Test
    fun adQuerySendsTheComputedValues() {
        network(ConnectivityManager.TYPE_WIFI)
        val sent = query()
        assertEquals(listOf("a", "b"), sent["sections"])
        // network() defaults the subtype to 0, so on Wi-Fi cell_fetch_factor is "0".
        assertEquals(listOf("sec1", "Tech", "2", "imp1", "https://imp", "click1", "wifi", "0"),
                listOf("section_id", "section_name", "max_ads", "impression_id", "impression_url", "click_id", "platform", "cell_fetch_factor").map { sent.value(it) })
        // With default preferences these keys are left out entirely rather than sent empty.
        assertTrue(listOf("ad_override", "order_override", "enable_test_ad", "video_autoplay", "enable_dfp_test_waterfall").none { it in sent })
    }

    @Test
    fun platformFollowsTheConnection() {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        // The LTE subtype is sent as cell_fetch_factor, here "13".
        assertEquals(listOf("mobile", "13"), query().let { listOf(it.value("platform"), it.value("cell_fetch_factor")) })
        network(null)
        assertEquals(listOf("none", "0"), query().let { listOf(it.value("platform"), it.value("cell_fetch_factor")) })
    }

    @Test
    fun overridesAndFlagsAreSentWhenSet() {
        FlipboardManager.instance.sharedPreferences.edit().putString("ad_override", "ad9").putString("order_override", "o1")
                .putBoolean("enable_test_ads", true).putBoolean("video_auto_play", false).putBoolean("enable_dfp_test_waterfall", true).commit()
        val sent = query()
        // Autoplay turned off is sent as "never"; the flags are sent as "true".
        assertEquals(listOf("ad9", "o1", "true", "never", "true"),
                listOf("ad_override", "order_override", "enable_test_ad", "video_autoplay", "enable_dfp_test_waterfall").map { sent.value(it) })
    }

    @Test
    fun eventsReachTheServer() {
        // The server echoes the path and the parameters it received; experiments is absent because
        // none run, and the null metric fields are dropped.
        assertEquals("adClick {click_value=[c1], ts=[1]}", AdClientRegistry.adClick("c1", 1, true).toBlocking().single().recorded)
        assertEquals("adImpression {impression_value=[i1], event=[viewed], ts=[2]}",
                AdClientRegistry.adImpression("i1", "viewed", 2, false).toBlocking().single().recorded)
        assertEquals("adMetric {metric=[m1], ts=[3], checksum=[4], request_count=[6]}",
                AdClientRegistry.adMetric("m1", 3, 4, null, null, 6, false).toBlocking().single().recorded)
    }

    @Test
    fun brandSafetyKeys() {
        assertEquals(listOf("violence", "tragedy"), AdClientRegistry.fetchBrandSafetyKeys("${server.url}/brandSafetyKeys").toBlocking().single().keys)
        // A request to an address where nothing listens must end in an error rather than in
        // values.
        assertTrue(AdClientRegistry.fetchBrandSafetyKeys("http://127.0.0.1:9/keys").materialize().toBlocking().single().isOnError)
    }
}
