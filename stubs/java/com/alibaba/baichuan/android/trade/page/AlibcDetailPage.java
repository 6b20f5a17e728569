// Stand-in for the Baichuan detail page: the app only constructs it.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage {
    private String url;

    public AlibcDetailPage(String url) {
        this.url = url;
    }
}
