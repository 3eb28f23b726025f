/*
 * An agreement item whose opening sets the static flag SJReadAgreeManager.yonghu to true, just
 * before ReadAgree starts its web page.
 */
package com.mitario.sjon.readagree.impl;

import com.mitario.sjon.readagree.ReadAgree;
import com.mitario.sjon.readagree.SJReadAgreeManager;

/** The user agreement; opening it sets SJReadAgreeManager.yonghu. */
public class TermsConditions extends ReadAgree.Item {

    public TermsConditions(int nameRes, String url) {
        super(nameRes, url);
    }

    @Override
    protected void onOpen() {
        SJReadAgreeManager.yonghu = true;
    }
}
