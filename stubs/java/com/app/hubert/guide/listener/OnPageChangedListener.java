// Stand-in for the NewbieGuide library: only the members this app calls.
package com.app.hubert.guide.listener;

public interface OnPageChangedListener {
    void onPageChanged(int page);
}
