// Stand-in for the drama SDK's draw (short video) params: the settings the app sets and the listeners
// the SDK calls.
package com.bytedance.sdk.dp;

public class DPWidgetDrawParams {
    public boolean mIsHideClose;
    public boolean mIsShowGuide;
    public int mDrawChannelType;
    public boolean mHideChannelName;
    public IDPDrawListener mListener;
    public IDPAdListener mAdListener;

    public static DPWidgetDrawParams obtain() {
        return new DPWidgetDrawParams();
    }

    public DPWidgetDrawParams drawChannelType(int type) {
        mDrawChannelType = type;
        return this;
    }

    public DPWidgetDrawParams hideChannelName(boolean hide) {
        mHideChannelName = hide;
        return this;
    }
}
