// Stands in for RichText (com.zzhoujay.richtext): shows HTML in a TextView.
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public class RichText {
    private final String mSource;

    private RichText(String source) {
        mSource = source;
    }

    public static RichText fromHtml(String source) {
        return new RichText(source);
    }

    /** Nothing is cached: each into() parses the HTML again. */
    public RichText cache(CacheType cacheType) {
        return this;
    }

    public void into(TextView textView) {
        textView.setText(Html.fromHtml(mSource, Html.FROM_HTML_MODE_LEGACY));
    }
}
