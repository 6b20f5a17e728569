/*
 * Serves fragments to a ViewPager from a list set from outside, and takes each page's title from
 * the TimeActivityDto at the same index. Both setters must be called before the pager queries the
 * adapter, since neither list has a default.
 */
package com.calrivan.aff.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrivan.aff.dto.TimeActivityDto;

import java.util.List;

public class TimeGoodsPagerAdapter extends FragmentPagerAdapter {

    private List<TimeActivityDto> timeActivityDtoList;
    private List<Fragment> fragmentList;

    public TimeGoodsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    public void setTimeActivityDtoList(List<TimeActivityDto> timeActivityDtoList) {
        this.timeActivityDtoList = timeActivityDtoList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from fragmentList alone, so timeActivityDtoList needs at least as
        // many entries for getPageTitle to succeed.
        return fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return timeActivityDtoList.get(position).getTime();
    }
}
