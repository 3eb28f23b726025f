// Stand-in for Alibaba's Baichuan taoke (affiliate) params.
package com.alibaba.alibcprotocol.param;

public class AlibcTaokeParams {
    public String pid;
    public String subPid;
    public String unionId;

    public AlibcTaokeParams(String pid) {
        this.pid = pid;
    }

    public AlibcTaokeParams(String pid, String subPid, String unionId) {
        this.pid = pid;
        this.subPid = subPid;
        this.unionId = unionId;
    }
}
