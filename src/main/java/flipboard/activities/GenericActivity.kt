package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

/**
 * Hosts one page, given by its ActivityCallbacks: the page's view is the content, its title the
 * screen's title, and activity results are handed on to it.
 */
class GenericActivity : HostActivity() {
    interface ActivityCallbacks {
        val title: String
        val pageId: String
        val contentView: View
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    private lateinit var callbacks: ActivityCallbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callbacks = ChangePasswordView(this)
        title = callbacks.title
        setContentView(callbacks.contentView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbacks.onActivityResult(requestCode, resultCode, data)
    }
}
