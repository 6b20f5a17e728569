/*
 * Shows the items of a TimeGoodsDto list as product cards in a RecyclerView, using the
 * home_goods_item2 layout. Each card has an image, a title, a discounted price and, when one is
 * set, a struck-through original price. onCreateViewHolder inflates the layout, and MyViewHolder
 * caches its four views. onBindViewHolder fills those views from the list entry at the given
 * position and attaches a click handler that opens GoodsDetailsPageActivity with that item's ids
 * and links. The caller's list is read directly, so changes to it must be followed by an adapter
 * notification.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrivan.aff.GoodsDetailsPageActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class HomeGoodsRecyclerViewAdapter2 extends  RecyclerView.Adapter<HomeGoodsRecyclerViewAdapter2.MyViewHolder>{

    public ImageLoader imageLoader;
    private Activity activity;
    private List<TimeGoodsDto> list;

    public HomeGoodsRecyclerViewAdapter2(Activity a, List<TimeGoodsDto> dataList) {
        activity = a;
        list = dataList;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself; passing the
        // parent lets the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_goods_item2, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return  list.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // This is final so the click listener can capture it; a recycled holder gets a new
        // listener for its new item on each bind.
        final TimeGoodsDto homeGoodsDto = list.get(position);
        holder.goods_img.setImageURI(homeGoodsDto.getPictUrl());
        holder.tv_title.setText(homeGoodsDto.getTitle());
        String price = "¥"+homeGoodsDto.getZkFinalPrice();
        SpannableString spannableString = new SpannableString(price);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        // enlarge the integer part of the price, after the currency sign
        if(price.contains(".")){
            // This line is only reached when a point exists, so indexOf cannot return -1 here:
            // "¥12.5" enlarges indices 1 to 3, the "12". A price with no point, such as "¥8", gets
            // no span and shows at normal size.
            spannableString.setSpan(sizeSpan, 1, price.indexOf('.'), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        holder.tv_price.setText(spannableString);
        String originalPrice= homeGoodsDto.getReservePrice();
        // Because holders are recycled, both branches must set visibility, or an earlier item's
        // original price could stay visible. Null, empty and whitespace-only values hide the view.
        if(originalPrice!=null && !originalPrice.trim().isEmpty()) {
            holder.tv_original_price.setVisibility(View.VISIBLE);
            holder.tv_original_price.setText("¥"+originalPrice);
            // OR-ing keeps any other paint flags already set; the bit is never cleared, and the
            // view is hidden when it is not used.
            holder.tv_original_price.setPaintFlags(holder.tv_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.tv_original_price.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), GoodsDetailsPageActivity.class);
                intent.putExtra("supply", homeGoodsDto.getSupply());
                // Appending an empty string makes the id a String extra.
                intent.putExtra("activityId", homeGoodsDto.getGoodsId()+"");
                intent.putExtra("clickUrl", homeGoodsDto.getClickUrl());
                intent.putExtra("couponShareUrl", homeGoodsDto.getCouponShareUrl());
                intent.putExtra("commissionAmount", homeGoodsDto.getCommissionAmount());
                // The page title passed is a fixed string, not the item's title.
                intent.putExtra("title", "商品详情");
                view.getContext().startActivity(intent);
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView goods_img;
        TextView tv_title;
        TextView tv_price;
        TextView tv_original_price;

        public MyViewHolder(View view) {
            super(view);
            // Each lookup runs once per holder, so later binds reuse the cached views.
            goods_img = view.findViewById(R.id.goods_img);
            tv_title = view.findViewById(R.id.tv_title);
            tv_price = view.findViewById(R.id.tv_price);
            tv_original_price = view.findViewById(R.id.tv_original_price);
        }
    }


    private OnRecyclerItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    private onRecyclerItemLongClickListener mOnItemLongClickListener;

    public void setOnItemLongClickListener(onRecyclerItemLongClickListener listner) {
        this.mOnItemLongClickListener = listner;
    }

    interface OnRecyclerItemClickListener {
        public void onItemClick(View view, int position);
    }

    interface onRecyclerItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }


}
