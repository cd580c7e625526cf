/*
 * Small helpers for theme-aware colors, RxJava thread switches to the IO pool and the Android main
 * thread, nullable string preferences, and reading HTTP response bodies.
 */
package flipboard.toolbox

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Call
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException

object ToolboxUtils {
    fun getColorCompat(context: Context, id: Int) = context.resources.getColor(id, context.theme)

    fun <T> subscribeOnIo(observable: Observable<T>): Observable<T> = observable.subscribeOn(Schedulers.io())

    fun <T> observeOnMain(observable: Observable<T>): Observable<T> = observable.observeOn(AndroidSchedulers.mainThread())

    /**
     * Null when the key is absent.
     */
    fun getStringPref(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)

    /** Runs each call and gives its body's text; a failed call or status is an error. */
    fun parseBody(calls: Observable<Call>): Observable<String> = calls.map { call ->
        call.execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for ${call.request().url()}")
            // The call runs synchronously on the subscribing thread, and use closes the response
            // even when the status check throws.
            response.body()!!.string()
        }
    }
}
