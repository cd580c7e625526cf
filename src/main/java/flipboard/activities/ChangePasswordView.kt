/*
 * Drives a change-password screen shown inside a HostActivity. It inflates the layout, validates
 * the existing and new password fields, and sends both to the flap API when the user taps the
 * button or presses done or enter. Each edit re-runs the validators and recolours the button, so
 * the button turns enabled only once both fields pass. On success it may save the new password
 * through GoogleSignInHelper before finishing the activity. On a refusal or failed request it
 * shows an error toast and stops the button's loading state, and activity results are routed back
 * to the helper through onActivityResult.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.rengwuxian.materialedittext.validation.METValidator
import flipboard.core.R
import flipboard.gui.FLEditText
import flipboard.gui.IconButton
import flipboard.gui.SimpleTextWatcher
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlipboardManager
import flipboard.service.external.GoogleApiHelper
import flipboard.service.external.GoogleSignInHelper
import flipboard.toolbox.ActivityUtils
import flipboard.toolbox.ToolboxUtils
import flipboard.toolbox.subscribers.SilentSubscriber
import rx.functions.Action1

/**
 * The layout is inflated with a null parent, which is the case the suppressed lint warning covers.
 */
@SuppressLint("InflateParams")
class ChangePasswordView(private val activity: HostActivity) : GenericActivity.ActivityCallbacks {
    override val title = activity.getString(R.string.change_password)
    override val pageId = "update_password"
    /**
     * Kotlin initializes properties in declaration order, so this must stay above the three
     * findViewById lookups that read it.
     */
    override val contentView = LayoutInflater.from(activity).inflate(R.layout.update_password, null)
    private val existingPasswordField = contentView.findViewById<FLEditText>(R.id.update_password_existing)
    private val newPasswordField = contentView.findViewById<FLEditText>(R.id.update_password_new)
    private val submitButton = contentView.findViewById<IconButton>(R.id.update_password_button)

    /**
     * Resolved once for updateSubmitButton: white text on brand red when enabled, translucent
     * white on medium gray when disabled.
     */
    private val grayColor = ToolboxUtils.getColorCompat(activity, R.color.gray_medium)
    private val brandRedColor = ToolboxUtils.getColorCompat(activity, R.color.brand_red)
    private val whiteColor = ToolboxUtils.getColorCompat(activity, R.color.white)
    private val whiteTransparentColor = ToolboxUtils.getColorCompat(activity, R.color.white_30)

    /**
     * Null when Google API availability fails; every later use is null-checked, so without it the
     * activity finishes without saving a credential.
     */
    private val googleSignInHelper = if (GoogleApiHelper.Availability.isAvailable(activity)) {
        GoogleSignInHelper(activity)
    } else {
        null
    }

    init {
        // One validator instance is shared by both fields; empty or whitespace-only text fails it.
        val reasonRequired = object : METValidator(activity.getString(R.string.fl_account_reason_required)) {
            override fun isValid(text: CharSequence, isEmpty: Boolean) = text.isNotBlank()
        }

        existingPasswordField.addValidator(reasonRequired)
        // Length is counted on the raw text, so six spaces pass this check but still fail the
        // blank check above.
        newPasswordField.addValidator(reasonRequired).addValidator(object : METValidator(activity.getString(R.string.password_minimum_length_info)) {
            override fun isValid(text: CharSequence, isEmpty: Boolean) = text.length >= 6
        })

        val watcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // && short-circuits, so while the existing field fails, the new field is not
                // validated and its error display is not refreshed.
                updateSubmitButton(existingPasswordField.validate() && newPasswordField.validate())
            }
        }

        existingPasswordField.addTextChangedListener(watcher)
        newPasswordField.addTextChangedListener(watcher)

        val listener = object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // A plain IME action arrives with a null event, so the null check lets done work
                // while still accepting a hardware enter key; returning false lets other actions
                // take their default handling.
                val enabled = (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
                        && existingPasswordField.validate() && newPasswordField.validate()
                if (enabled) {
                    changePassword()
                }

                return enabled
            }
        }

        existingPasswordField.setOnEditorActionListener(listener)
        newPasswordField.setOnEditorActionListener(listener)

        submitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                changePassword()
            }
        })

        // Starts disabled because the watcher has not fired yet and both fields are empty.
        updateSubmitButton(false)
    }

    private fun updateSubmitButton(enabled: Boolean) {
        submitButton.isEnabled = enabled
        if (enabled) {
            submitButton.setTextColor(whiteColor)
            submitButton.setBackgroundTintColor(brandRedColor)
        } else {
            submitButton.setTextColor(whiteTransparentColor)
            submitButton.setBackgroundTintColor(grayColor)
        }
    }

    /**
     * Reached from the button click and from the editor action; only the editor path re-runs
     * validation before getting here.
     */
    private fun changePassword() {
        if (submitButton.isClickable) {
            submitButton.startLoading(activity.getString(R.string.updating_account))
            // Kept in a local so the same value can be saved as the credential after a successful
            // response.
            val newPassword = newPasswordField.text.toString()
            val request = FlipboardManager.instance.flapClient.api
                    .changePassword(existingPasswordField.text.toString(), newPassword)
            // All outcomes are handled in doOnNext and doOnError; the final subscriber only starts
            // the request.
            ToolboxUtils.observeOnMain(ToolboxUtils.subscribeOnIo(request))
                    .doOnNext(object : Action1<FlipboardBaseResponse> {
                        override fun call(response: FlipboardBaseResponse) {
                            if (response.success) {
                                ActivityUtils.hideKeyboard(activity)
                                // With no flipboard account, no screen name, or no helper, the
                                // activity finishes straight away and no credential is saved.
                                val account = FlipboardManager.instance.user.getAccount("flipboard")
                                if (account?.screenName == null || googleSignInHelper == null) {
                                    activity.finish()
                                } else {
                                    // If a credential exists under the screen name, that name is
                                    // reused; a false or null answer falls back to the email. The
                                    // activity finishes only inside the save callback.
                                    googleSignInHelper.checkCredentialExists(account.screenName) { exists ->
                                        val username = if (exists == true) account.screenName else account.email
                                        googleSignInHelper.saveCredential(activity, username, newPassword, 129) { activity.finish() }
                                    }
                                }
                            } else {
                                // When offline, the network message replaces any server text; when
                                // online, a null or blank server message falls back to the generic
                                // failure title.
                                var errormessage = response.errormessage
                                if (FlipboardManager.instance.networkManager.isConnected()) {
                                    if (errormessage.isNullOrBlank()) {
                                        errormessage = activity.getString(R.string.updateaccount_failed_title)
                                    }
                                } else {
                                    errormessage = activity.getString(R.string.network_not_available)
                                }

                                activity.toastHelper.showError(errormessage)
                                // Restores the button so the user can retry; both fields keep
                                // their contents.
                                submitButton.stopLoading()
                            }
                        }
                    })
                    .doOnError(object : Action1<Throwable> {
                        override fun call(throwable: Throwable) {
                            // A failed request is reported like a refusal, then the button resets.
                            val message = if (FlipboardManager.instance.networkManager.isConnected()) R.string.updateaccount_failed_title else R.string.network_not_available
                            activity.toastHelper.showError(activity.getString(message))
                            submitButton.stopLoading()
                        }
                    })
                    .subscribe(SilentSubscriber())
        }
    }

    /**
     * Every result is forwarded unfiltered when the helper exists; nothing here checks
     * requestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        googleSignInHelper?.onActivityResult(requestCode, resultCode, data)
    }
}
