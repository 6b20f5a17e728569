/*
 * Shows a list of image URLs, one SimpleDraweeView per row, and reports each tap to the registered
 * click listener with the row's position. The click handler reads mOnItemClickListener when the
 * tap happens, not at bind time, so a listener set after binding still receives taps without
 * rebinding.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrivan.aff.R;
import com.calrivan.aff.lazylist.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CircleShareImageRecyclerViewAdapter extends RecyclerView.Adapter<CircleShareImageRecyclerViewAdapter.MyViewHolder> {
    private List<String> list;
    public ImageLoader imageLoader;

    private Activity activity;

    public CircleShareImageRecyclerViewAdapter(Activity a, List<String> list) {
        activity = a;
        // Kept by reference, so callers that change the list must notify the adapter.
        this.list = list;
        imageLoader = new ImageLoader(a.getApplicationContext());
    }

    @Override
    public CircleShareImageRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_share_image_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position is captured by the click handler, so the index reported is the one from this
        // bind until the row is rebound.
        final String imgUrl = list.get(position);

        holder.iv_share_img.setImageURI(imgUrl);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_share_img;

        public MyViewHolder(View view) {
            super(view);
            iv_share_img = view.findViewById(R.id.iv_share_img);
        }
    }

    /**
     * Package-private by default, so only classes in this package can implement it and register
     * through setOnItemClickListener.
     */
    interface OnRecyclerItemClickListener {
        void onItemClick(View view, int postion);
    }

    interface onRecyclerItemLongClickListener {
        void onItemLongClick(View view, int postion);
    }

    //设置Item点击监听
    private OnRecyclerItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //设置Item长按点击监听
    private onRecyclerItemLongClickListener mOnItemLongClickListener;
    public void setOnItemLongClickListener(onRecyclerItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }
}
