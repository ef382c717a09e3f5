/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a load succeeds with a plain
 * placeholder ad while the host reports a network connection and fails with a network error while it does not. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
        setText("i");
    }

    public void setIconColor(int color) {
        setTextColor(color);
    }

    public void setSingleIcon(boolean single) {}

    public void setIconSizeDp(int size) {
        setTextSize(size);
    }
}
