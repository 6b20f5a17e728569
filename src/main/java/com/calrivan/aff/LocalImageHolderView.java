/*
 * Supplies ConvenientBanner pages for ActivityDto items: createView builds a full-stretch
 * ImageView and an ImageLoader for the holder, and UpdateUI loads the item's banner URL into that
 * view.
 */
package com.calrivan.aff;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calrivan.aff.dto.ActivityDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.bigkoo.convenientbanner.CBPageAdapter;

/**
 * 活动横幅图片的holder
 */
public class LocalImageHolderView implements CBPageAdapter.Holder<ActivityDto> {
    private ImageView imageView;
    private ImageLoader mImageLoader = null;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageLoader = new ImageLoader(context);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, ActivityDto data) {
        // createView must have run first, since it creates both the view and the loader; the
        // context is cast to Activity for the loader.
        mImageLoader.DisplayImage(data.getBannerUrl(),(Activity) context,imageView);
    }
}
