package com.mitario.sjon.readagree;

import android.text.style.ClickableSpan;

/**
 * A link in the consent texts.
 */
public abstract class MyClickableSpan extends ClickableSpan {
}
