// Stand-in for the Baichuan trade result: only the field this app reads.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
    public Object payResult;
}
