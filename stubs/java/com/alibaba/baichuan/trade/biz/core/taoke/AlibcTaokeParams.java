// Stand-in for the Baichuan taoke parameters: only the members this app uses.
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.Map;

/**
 * Only stores the keys, pid and extra parameters; nothing here reads them.
 */
public class AlibcTaokeParams {
    public Map<String, String> extraParams;
    private String appKey;
    private String secretKey;
    private String openId;
    private String pid;

    public AlibcTaokeParams(String appKey, String secretKey, String openId) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.openId = openId;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }
}
