package com.sms.emojiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The popup's message text; a plain TextView here.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
