// Stand-in for Carbon's carbon.widget.ViewPager (tk.zielony:carbon, not served): a plain androidx ViewPager.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
