// Stand-in for Alibaba's Baichuan open type: how a page is opened.
package com.alibaba.alibcprotocol.param;

public enum OpenType {
    Auto
}
