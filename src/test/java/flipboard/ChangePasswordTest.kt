/*
 * Drives the change-password screen in GenericActivity under Robolectric, either against a
 * StandInServer that holds the current password "oldpass1" or against a MockWebServer with queued
 * replies. Tests fill both fields, click or press Done, then use await until the activity finishes
 * or a toast shows, and finally check the server's password, Smart Lock and the button's state.
 */
package flipboard

import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.view.inputmethod.EditorInfo
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.api.GoogleApiClient
import flipboard.activities.GenericActivity
import flipboard.core.R
import flipboard.gui.FLEditText
import flipboard.gui.IconButton
import flipboard.service.FlipboardManager
import flipboard.service.User
import flipboard.service.globalSharedPrefs
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

fun await(done: () -> Boolean) {
    // Up to 500 rounds of running queued main-thread work and then sleeping 20 ms, which allows
    // about 10 seconds before the test fails.
    repeat(500) {
        shadowOf(getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("no answer in time")
}

@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {
    /**
     * A new server for each test, because JUnit makes a new instance per test; stop shuts it down
     * afterwards.
     */
    private val server = StandInServer("oldpass1")
    private lateinit var activity: GenericActivity
    private val existing get() = activity.findViewById<FLEditText>(R.id.update_password_existing)
    private val new get() = activity.findViewById<FLEditText>(R.id.update_password_new)
    private val button get() = activity.findViewById<IconButton>(R.id.update_password_button)

    @After
    fun stop() = server.stop()

    private fun open(url: String = server.url, current: String = "oldpass1", newPassword: String = "abc123") {
        // Stored before the activity is built, so the FlapClient, which reads the URL on first
        // use, targets this server.
        globalSharedPrefs.edit().putString("flap_baseurl", url).commit()
        activity = Robolectric.buildActivity(GenericActivity::class.java).setup().get()
        existing.setText(current)
        new.setText(newPassword)
    }

    @Test
    fun changesThePasswordAndSavesItToSmartLock() {
        // Registers Play Services so that the Smart Lock save is attempted; the credential's id is
        // the account's email, not its screen name.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        FlipboardManager.instance.user.accounts["flipboard"] = User.Account("flipboard", "reader1", "reader1@example.com")
        open()
        assertEquals("Change password", activity.title)
        assertTrue(button.isEnabled)
        button.performClick()
        // The screen is expected to close once the change and the save are done.
        await { activity.isFinishing }
        assertEquals("abc123", server.password)
        val saved = Auth.CredentialsApi.request(GoogleApiClient.Builder(activity).build())
        assertTrue(saved.any { it.id == "reader1@example.com" && it.password == "abc123" })
    }

    @Test
    fun fieldsAreValidatedAsTyped() {
        open(newPassword = "abc12")
        // Five characters are too short; the six set below enable the button.
        assertFalse(button.isEnabled)
        assertEquals(activity.getString(R.string.password_minimum_length_info), new.error)
        new.setText("abc123")
        assertTrue(button.isEnabled)
        // A field of only spaces counts as empty, which disables the button and shows the
        // required-field error.
        existing.setText("   ")
        assertFalse(button.isEnabled)
        assertEquals(activity.getString(R.string.fl_account_reason_required), existing.error)
    }

    @Test
    fun refusalShowsTheServersMessageAndSubmitsOnce() {
        open(current = "wrong")
        // Done on the new-password field submits; the button then stops taking clicks while the
        // request runs, and the extra click must not send a second request.
        new.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertFalse(button.isClickable)
        button.performClick()
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The current password is not correct", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.requests.size)
        assertTrue(button.isClickable)
        // After the refusal the button's label and clickability come back.
        assertEquals(activity.getString(R.string.change_password), button.text)
        assertEquals("oldpass1", server.password)
    }

    @Test
    fun blankRefusalOfflineRefusalAndFailedRequest() {
        val mock = MockWebServer()
        // A refusal whose message is blank; the generic failure title is expected in its place.
        val refusal = """{"success":false,"errormessage":" "}"""
        mock.enqueue(MockResponse().setBody(refusal))
        mock.enqueue(MockResponse().setBody(refusal))
        mock.enqueue(MockResponse().setResponseCode(500))
        open(mock.url("/").toString())
        button.performClick()
        await { ShadowToast.shownToastCount() == 1 }
        assertEquals(activity.getString(R.string.updateaccount_failed_title), ShadowToast.getTextOfLatestToast())
        // No active network from here on, so each later click shows the offline message.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        button.performClick()
        await { ShadowToast.shownToastCount() == 2 }
        assertEquals(activity.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast())
        button.performClick()
        await { ShadowToast.shownToastCount() == 3 }
        assertEquals(activity.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast())
        // Waits for the loading state to end before the mock server shuts down.
        await { button.isClickable }
        mock.shutdown()
    }
}
