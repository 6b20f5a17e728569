/*
 * Pages a caller-built list of views in a ViewPager, using each view itself as the page key.
 */
package com.calrivan.aff.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class InvitePagerAdapter extends PagerAdapter {

    private List<View> list;
    public InvitePagerAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A view can have only one parent, so this relies on destroyItem having removed it before
        // the page is shown again.
        container.addView(list.get(position));
        return  list.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(list.get(position));
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This is an identity match, because instantiateItem returns the page view itself.
        return view==object;
    }


}
