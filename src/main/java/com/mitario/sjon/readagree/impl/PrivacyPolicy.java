/*
 * An agreement item whose opening sets the static flag SJReadAgreeManager.yinsi to true, just
 * before ReadAgree starts its web page.
 */
package com.mitario.sjon.readagree.impl;

import com.mitario.sjon.readagree.ReadAgree;
import com.mitario.sjon.readagree.SJReadAgreeManager;

/** The privacy policy; opening it sets SJReadAgreeManager.yinsi. */
public class PrivacyPolicy extends ReadAgree.Item {

    public PrivacyPolicy(int nameRes, String url) {
        super(nameRes, url);
    }

    @Override
    protected void onOpen() {
        SJReadAgreeManager.yinsi = true;
    }
}
