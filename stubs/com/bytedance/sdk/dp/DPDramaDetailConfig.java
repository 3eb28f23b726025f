// Stand-in for the drama SDK's drama detail settings, part of DPWidgetDramaHomeParams.
package com.bytedance.sdk.dp;

public class DPDramaDetailConfig {
    public int freeSet;
    public int lockSet;
    public boolean mIsHideMore;
    public IDPDramaListener mListener;
    public IDPAdListener mAdListener;
}
