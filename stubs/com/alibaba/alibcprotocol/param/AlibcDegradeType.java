// Stand-in for Alibaba's Baichuan fallback type: what to do when the Taobao app cannot be opened.
package com.alibaba.alibcprotocol.param;

public enum AlibcDegradeType {
    H5
}
