/*
 * Feeds a ViewPager one fragment per circle section, titling each tab with the name from the
 * record at the same index. Call both setters before the adapter is attached, because neither list
 * is null-checked.
 */
package com.calrivan.aff.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrivan.aff.dto.CircleFirstTitleDto;

import java.util.List;

public class CirclePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    /**
     * Parallel to fragmentList by index, so it must be at least as long and in the same order.
     */
    private List<CircleFirstTitleDto> circleFirstTitleDtoList;

    public CirclePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    public void setCircleFirstTitleDtoList(List<CircleFirstTitleDto> circleFirstTitleDtoList) {
        this.circleFirstTitleDtoList = circleFirstTitleDtoList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The count comes only from the fragments. A shorter title list makes getPageTitle throw
        // for the extra pages.
        return fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return circleFirstTitleDtoList.get(position).getCircleName();
    }
}
