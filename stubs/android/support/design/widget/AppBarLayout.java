package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the design library's AppBarLayout, which no registry here serves: a plain vertical
 * LinearLayout, without scrolling behaviour.
 */
public class AppBarLayout extends LinearLayout {

    public AppBarLayout(Context context, AttributeSet attrs) {
        // Orientation is not forced vertical here, unlike the library.
        super(context, attrs);
    }
}
