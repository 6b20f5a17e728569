/*
 * Supplies ConvenientBanner pages whose items are image URLs: createView builds a full-stretch
 * ImageView and an ImageLoader, and UpdateUI loads the URL into it.
 */
package com.calrivan.aff;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calrivan.aff.lazylist.ImageLoader;
import com.bigkoo.convenientbanner.CBPageAdapter;

/**
 * 商品详情的holder
 */
public class LocalImageHolderViewGoodsDetails implements CBPageAdapter.Holder<String> {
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
    public void UpdateUI(Context context, int position, String imageUrl) {
        // Relies on createView having run first; the context is cast to Activity for the loader.
        mImageLoader.DisplayImage(imageUrl,(Activity) context,imageView);
    }
}
