package flipboard.toolbox.usage

import android.util.Log

/** A usage event; with no analytics service here, it is written to the Android log. */
class UsageEvent(private val name: String, private val data: Map<String, Any?>) {
    enum class EventDataType { empty_token, no_network }

    fun submit() = Log.i("UsageEvent", "$name $data")
}
