package com.lorrenia.mgps.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title bar's download control; its word comes from the layout.
 */
public class CustomerDownloadView extends TextView {

    /**
     * This constructor lets the view be inflated from layout XML.
     */
    public CustomerDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
