/*
 * Starts GenericActivity under Robolectric with both base-URL preferences pointed at a local
 * StandInServer that holds the password "oldpass1", then prints the activity title, each password
 * field's hint and text, and the update button's label and enabled state. It stops the server at
 * the end.
 */
package flipboard

import flipboard.activities.GenericActivity
import flipboard.core.R
import flipboard.gui.FLEditText
import flipboard.gui.IconButton
import flipboard.service.globalSharedPrefs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** The app's start in Robolectric, not a test: `mvn test -Dtest=StartApp` (README). */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = StandInServer("oldpass1")
        globalSharedPrefs.edit().putString("flap_baseurl", server.url).putString("adserver_baseurl", server.url).commit()
        val activity = Robolectric.buildActivity(GenericActivity::class.java).setup().get()
        val fields = listOf(R.id.update_password_existing, R.id.update_password_new).map { activity.findViewById<FLEditText>(it) }
        val button = activity.findViewById<IconButton>(R.id.update_password_button)
        println("\n== ${activity.title} ==")
        fields.forEach { println("[${it.hint}: ${it.text}]") }
        println("(${button.text}) ${if (button.isEnabled) "enabled" else "disabled"}\n")
        server.stop()
    }
}
