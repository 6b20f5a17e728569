// Stand-in for the Baichuan trade open type: only the values this app uses.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto, Native
}
