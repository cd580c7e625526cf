package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.Button

/**
 * A button that can show a loading text; while loading it takes no clicks.
 */
class IconButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    private var label: CharSequence? = null

    fun setBackgroundTintColor(color: Int) {
        backgroundTintList = ColorStateList.valueOf(color)
    }

    fun startLoading(text: String) {
        label = getText()
        setText(text)
        isClickable = false
    }

    fun stopLoading() {
        label?.let { setText(it) }
        isClickable = true
    }
}
