// Stand-in for the Baichuan orders page: the app only constructs it.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage {
    private int status;
    private boolean allOrder;

    public AlibcMyOrdersPage(int status, boolean allOrder) {
        this.status = status;
        this.allOrder = allOrder;
    }
}
