/*
 * Binds TimeGoodsDto records into compact home_goods_item cards showing an image, a price and, for
 * discounted items, a struck-through original price. onBindViewHolder fills MyViewHolder's three
 * views from the record at each position. It also sets a click handler that opens
 * GoodsDetailsPageActivity with the record's supply, goods id, click URL and coupon share URL. The
 * list is read by reference, so the caller must notify the adapter after changing it.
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

public class PhbTopGoodsRecyclerViewAdapter extends RecyclerView.Adapter<PhbTopGoodsRecyclerViewAdapter.MyViewHolder> {
    private List<TimeGoodsDto> list;
    private Activity activity;

    public ImageLoader imageLoader;

    private OnRecyclerItemClickListener mOnItemClickListener;
    private onRecyclerItemLongClickListener mOnItemLongClickListener;

    interface OnRecyclerItemClickListener {
        public void onItemClick(View v, int position);
    }

    /* 定义长点击的回调接口 */
    interface onRecyclerItemLongClickListener {
        public void onItemLongClick(View v, int position);
    }

    public PhbTopGoodsRecyclerViewAdapter(Activity activity, List<TimeGoodsDto> list) {
        this.activity = activity;
        this.list = list;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    /**
     * Holds the three views found once per inflated card so later binds reuse them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView goods_img;
        TextView tv_price;
        TextView tv_original_price;

        public MyViewHolder(View view) {
            super(view);
            goods_img = (SimpleDraweeView) view.findViewById(R.id.goods_img);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_original_price = (TextView) view.findViewById(R.id.tv_original_price);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_goods_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final TimeGoodsDto goodsDto = list.get(position);
        holder.goods_img.setImageURI(goodsDto.getPictUrl());
        // Discounted items show the final price and others the reserve price. The digits between
        // the currency sign and the first dot are enlarged 1.5x, so "¥8.90" enlarges "8" and "¥15"
        // enlarges "15".
        String price = "¥" + goodsDto.getZkFinalPrice();
        if (!goodsDto.isDiscount()) {
            price = "¥" + goodsDto.getReservePrice();
        }
        SpannableString spannableString = new SpannableString(price);
        RelativeSizeSpan relativeSizeSpanTitle = new RelativeSizeSpan(1.5f);
        int start = 1;
        int dotIndex = price.indexOf('.');
        int end = dotIndex == -1 ? price.length() : dotIndex;
        spannableString.setSpan(relativeSizeSpanTitle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//设置指定位置textview的字体大小
        holder.tv_price.setText(spannableString);
        String reservePrice = goodsDto.getReservePrice();
        // Visibility is set on both branches because holders are recycled. A card bound to a
        // non-discounted item or to a blank reserve price hides the original price.
        if (goodsDto.isDiscount() && reservePrice != null && reservePrice.trim().isEmpty() == false) {
            //是否有未使用优惠券或未使用折扣
            holder.tv_original_price.setVisibility(View.VISIBLE);
            holder.tv_original_price.setText("¥" + reservePrice);
            // ORing keeps the view's existing paint flags while adding the strike-through.
            holder.tv_original_price.setPaintFlags(holder.tv_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        } else {
            holder.tv_original_price.setVisibility(View.GONE);
        }
        // Rebinding replaces the listener, so each click uses the record captured at the most
        // recent bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), GoodsDetailsPageActivity.class);
                intent.putExtra("supply", goodsDto.getSupply());
                // Concatenation with "" sends the goods id as a String extra.
                intent.putExtra("activityId", goodsDto.getGoodsId() + "");
                intent.putExtra("clickUrl", goodsDto.getClickUrl());
                intent.putExtra("couponShareUrl", goodsDto.getCouponShareUrl());
                intent.putExtra("title", "商品详情");//详情页标题
                view.getContext().startActivity(intent);
            }
        });

    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(onRecyclerItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

}
