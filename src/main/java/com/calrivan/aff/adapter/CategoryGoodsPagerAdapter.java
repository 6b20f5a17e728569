/*
 * Feeds a ViewPager one fragment per goods category and titles each tab from a category record at
 * the same index. Call both setters before the adapter is attached, because getItem, getCount and
 * getPageTitle read the lists with no null check.
 */
package com.calrivan.aff.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrivan.aff.dto.NormalCategoryDto;

import java.util.List;

public class CategoryGoodsPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    /**
     * Parallel to fragmentList: entry i titles the tab for fragment i, so it must be in the same
     * order and at least as long.
     */
    private List<NormalCategoryDto> normalCategoryDtoList;

    public CategoryGoodsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    public void setNormalCategoryDtoList(List<NormalCategoryDto> normalCategoryDtoList) {
        this.normalCategoryDtoList = normalCategoryDtoList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes only from the fragment list. A shorter title list makes
        // getPageTitle throw IndexOutOfBoundsException for the extra pages.
        return fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return normalCategoryDtoList.get(position).getCategoryName();
    }
}
