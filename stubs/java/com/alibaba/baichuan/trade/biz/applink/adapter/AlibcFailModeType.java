// Stand-in for the Baichuan fail mode type: only the value this app uses.
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeJumpH5
}
