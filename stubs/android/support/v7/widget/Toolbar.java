package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for appcompat-v7's Toolbar, which no registry here serves: a plain FrameLayout that
 * holds the page's own title bar.
 */
public class Toolbar extends FrameLayout {

    public Toolbar(Context context, AttributeSet attrs) {
        // Has no title, navigation or menu support, unlike appcompat.
        super(context, attrs);
    }
}
