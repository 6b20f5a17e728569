/*
 * Builds a ViewPager in code as the whole content of a full-screen black dialog. Its PagerAdapter
 * makes one ImageView per page and fills it through a single ImageLoader shared by all pages. The
 * pager creates and removes pages as it scrolls, so only nearby images are held as views.
 */
package com.calrivan.aff.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrivan.aff.lazylist.ImageLoader;

import java.util.List;

/**
 * Full-screen pager of the given images, starting at position. Tapping an image closes it.
 */
public class PhotoShowDialog extends Dialog {

    public PhotoShowDialog(final Activity activity, final List<String> imgUrls, int position) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final ImageLoader imageLoader = new ImageLoader(activity);
        ViewPager viewPager = new ViewPager(activity);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself, so the page key and the view are
                // the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // DisplayImage needs the activity to post the bitmap back to the UI thread.
                imageLoader.DisplayImage(imgUrls.get(i), activity, imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                // Removing the view here undoes the addView in instantiateItem.
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the position refers to an existing page list.
        viewPager.setCurrentItem(position);
        setContentView(viewPager);
    }
}
