package com.mitario.sjon.readagree;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link in the consent texts: the link colour, without the underline.
 */
public abstract class MyClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
