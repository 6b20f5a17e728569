// Stand-in for the ConvenientBanner library: only the members this app calls.
package com.bigkoo.convenientbanner;

public interface OnItemClickListener {
    void onItemClick(int position);
}
