package com.app.paythrough.helper;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A TextView (declared in layouts) whose text runs across as a single-line marquee once
 * startScroll is called, whether or not the view has focus. Text set later keeps scrolling.
 */
public class CustomMarqueeScrollTextView extends AppCompatTextView {

    public CustomMarqueeScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the text one endlessly repeating marquee line and starts it.
     */
    public void startScroll() {
        setSingleLine(true);
        setHorizontallyScrolling(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        // A marquee runs only in a selected or focused view; being selected does not depend on
        // focus.
        setSelected(true);
    }
}
