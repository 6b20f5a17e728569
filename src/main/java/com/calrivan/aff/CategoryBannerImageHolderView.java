/*
 * Supplies the pages of a ConvenientBanner carousel of category banners: createView builds one
 * stretched ImageView per page and its ImageLoader, and UpdateUI later loads that page's banner
 * URL into the same view.
 */
package com.calrivan.aff;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calrivan.aff.dto.CategoryBannerDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.bigkoo.convenientbanner.CBPageAdapter;

/**
 * 分类横幅图片的holder
 */
public class CategoryBannerImageHolderView implements CBPageAdapter.Holder<CategoryBannerDto> {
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
    public void UpdateUI(Context context, int position, CategoryBannerDto data) {
        // The context must be an Activity because it is cast for DisplayImage, and createView must
        // already have run so that both fields are set.
        mImageLoader.DisplayImage(data.getBannerUrl(), (Activity) context, imageView);
    }
}
