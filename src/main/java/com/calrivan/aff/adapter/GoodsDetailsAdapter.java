/*
 * Shows a list of image URLs in a RecyclerView, one image per row. Each image is loaded into the
 * row's ImageView through a single ImageLoader kept for the adapter's lifetime.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrivan.aff.R;
import com.calrivan.aff.lazylist.ImageLoader;

import java.util.List;

public class GoodsDetailsAdapter extends RecyclerView.Adapter<GoodsDetailsAdapter.MyViewHolder> {

    private Activity activity;
    private List<String> list;
    String data;
    ImageLoader imageLoader;

    public GoodsDetailsAdapter(Activity activity , List<String> list) {
        this.activity = activity;
        this.list = list;
        // The loader is built from the application context rather than the activity, while the
        // activity is still passed in at display time.
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //此方法中返回自定义的ViewHolder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_detail_picture_list, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since size is called on it directly.
        return list.size();

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        //在此方法中将数据和控件进行绑定
        data = list.get(position);
        imageLoader.DisplayImage(data, activity, holder.goods_details_image);
    }


    private OnRecyclerItemClickListener mOnItemClickListener;

    // 声明自定义的点击响应接口
    interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    // 定义公开的函数，用来设置点击响应
    public void setOnItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    private onRecyclerItemLongClickListener mOnItemLongClickListener;

    interface onRecyclerItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemLongClickListener(onRecyclerItemLongClickListener longClickListener) {
        this.mOnItemLongClickListener = longClickListener;
    }





    /**
     * Holds the single ImageView of each row, found once when the holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView goods_details_image;

        public MyViewHolder(View itemView) {
            super(itemView);
            // 获取布局控件id
            goods_details_image = (ImageView) itemView.findViewById(R.id.goods_details_image);
        }
    }
}
