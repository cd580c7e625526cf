/*
 * A MaterialEditText under the app's own name, built from layout attributes.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import com.rengwuxian.materialedittext.MaterialEditText

class FLEditText(context: Context, attrs: AttributeSet?) : MaterialEditText(context, attrs)
