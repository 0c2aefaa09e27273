// Stand-in for the Carbon-based AutoEllipsizeView (carbon.custom, no public artifact): a TextView that shows as
// many whole lines as fit its height and ends the last one with an ellipsis.
package carbon.custom

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class AutoEllipsizeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        ellipsize = TextUtils.TruncateAt.END
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val lines = (h - paddingTop - paddingBottom) / lineHeight
        if (lines > 0 && lines != maxLines) {
            post { maxLines = lines }
        }
    }
}
