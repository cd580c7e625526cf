/*
 * Builds the app's shared services around the application context and exposes the last manager
 * built through FlipboardManager.instance. NetworkManager reads the active connection on each
 * call, User holds signed-in accounts by service name, and FlapClient builds its Retrofit API on
 * first use from the base URL in globalSharedPrefs. A manager must be constructed before anything
 * reads instance, since reading an unset lateinit throws.
 */
package flipboard.service

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import flipboard.activities.ServerSettings
import flipboard.json.JsonProvider
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.toolbox.ToolboxUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

/**
 * The app's services, created once by the Application.
 */
class FlipboardManager(val appContext: Context) {
    /**
     * The default shared preferences, where FLAdManager and VideoUtil read their flags.
     */
    val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
    val networkManager = NetworkManager(appContext)
    val user = User()
    val flapClient = FlapClient()

    init {
        // Runs after the property initializers above, so the published instance already holds all
        // four services; building a second manager replaces the first.
        instance = this
    }

    companion object {
        lateinit var instance: FlipboardManager
            private set
    }
}

class NetworkManager(context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * A network counts only while connected; one still connecting gives null, so it reads as
     * offline and as "none".
     */
    private val activeNetwork get() = connectivityManager.activeNetworkInfo?.takeIf { it.isConnected }

    fun isConnected() = activeNetwork != null

    /** "none", "wifi", or the kind of the other connection, such as "mobile". */
    fun connectionType(): String {
        val network = activeNetwork ?: return "none"
        // Wi-Fi and mobile get fixed names; any other kind uses its typeName in lower case.
        return when (network.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "mobile"
            else -> network.typeName.lowercase()
        }
    }

    /** The cellular network type (TelephonyManager.NETWORK_TYPE_*), 0 when unknown. */
    fun mobileNetworkType() = activeNetwork?.subtype ?: 0
}

class User {
    /** The signed-in accounts, by service. */
    val accounts = mutableMapOf<String, Account>()

    /**
     * Null when no account is stored for that service.
     */
    fun getAccount(service: String) = accounts[service]

    class Account(val service: String, val screenName: String?, val email: String?)
}

/**
 * The account server's client; its base URL is read from "flap_baseurl" on first use.
 */
class FlapClient {
    val api: FlapNetwork by lazy {
        // A stored "flap_baseurl" wins over the default; it is read once, so later changes to the
        // preference go unseen by this client.
        var baseUrl = ToolboxUtils.getStringPref(globalSharedPrefs, "flap_baseurl") ?: ServerSettings.getFlapBaseUrl()
        // Retrofit needs a base URL that ends in "/", so a base ending in "v1" becomes "v1/".
        if (!baseUrl.endsWith("/")) baseUrl += "/"
        Retrofit.Builder().baseUrl(baseUrl).client(OkHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(JsonProvider.get()))
                .build().create(FlapNetwork::class.java)
    }
}

interface FlapNetwork {
    /**
     * Sends both passwords as form fields to changePassword and reads the reply as a
     * FlipboardBaseResponse.
     */
    @FormUrlEncoded
    @POST("changePassword")
    fun changePassword(@Field("password") password: String, @Field("new_password") newPassword: String): Observable<FlipboardBaseResponse>
}
