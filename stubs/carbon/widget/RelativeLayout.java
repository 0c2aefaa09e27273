// Stand-in for Carbon's carbon.widget.RelativeLayout (tk.zielony:carbon, not served): a plain RelativeLayout.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Plain RelativeLayout behaviour, without Carbon's shadows, ripples or rounded corners.
 */
public class RelativeLayout extends android.widget.RelativeLayout {

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class LayoutParams extends android.widget.RelativeLayout.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
