/*
 * Binds a ranked list of TimeGoodsDto records into product cards for a RecyclerView, one card per
 * list entry in list order. onCreateViewHolder inflates phb_goods_item, and MyViewHolder looks up
 * its views once. onBindViewHolder then fills every view from the record at that position,
 * choosing the row background, supply badge, price text, struck-through reserve price, coupon,
 * volume and commission lines. Tapping a card opens GoodsDetailsPageActivity with the record's
 * identifiers as extras.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrivan.aff.GoodsDetailsPageActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PhbGoodsRecyclerViewAdapter extends RecyclerView.Adapter<PhbGoodsRecyclerViewAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read the caller's list
     * directly, so edits to it must be followed by a notify call.
     */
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

    public PhbGoodsRecyclerViewAdapter(Activity activity, List<TimeGoodsDto> list) {
        this.activity = activity;
        this.list = list;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    /**
     * Caches the view lookups for one phb_goods_item card, so binding needs no findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_goods_content;
        SimpleDraweeView iv_goods_img;
        ImageView iv_supply_type;
        TextView tv_goods_title;
        TextView tv_zk_final_price;
        TextView tv_reserve_price;
        TextView tv_coupon;
        TextView tv_volume;
        TextView tv_commission_amount;
        TextView tv_upgrade_commission_amount;

        public MyViewHolder(View view) {
            super(view);
            ll_goods_content = (LinearLayout) view.findViewById(R.id.ll_goods_content);
            iv_goods_img = (SimpleDraweeView) view.findViewById(R.id.iv_goods_img);
            iv_supply_type = (ImageView) view.findViewById(R.id.iv_supply_type);
            tv_goods_title = (TextView) view.findViewById(R.id.tv_goods_title);
            tv_zk_final_price = (TextView) view.findViewById(R.id.tv_zk_final_price);
            tv_reserve_price = (TextView) view.findViewById(R.id.tv_reserve_price);
            tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
            tv_volume = (TextView) view.findViewById(R.id.tv_volume);
            tv_commission_amount = (TextView) view.findViewById(R.id.tv_commission_amount);
            tv_upgrade_commission_amount = (TextView) view.findViewById(R.id.tv_upgrade_commission_amount);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phb_goods_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final TimeGoodsDto timeGoodsDto = list.get(position);
        // Every branch sets a background, because a recycled holder keeps whatever the last bind
        // gave it. Position 0 gets the top shape and the last position the bottom shape. With a
        // single item, position 0 matches first and gets the top shape only.
        if (position == 0) {
            holder.ll_goods_content.setBackgroundResource(R.drawable.phb_item_top_bg);
        } else if (position == list.size() - 1) {
            holder.ll_goods_content.setBackgroundResource(R.drawable.phb_item_bottom_bg);
        } else {
            holder.ll_goods_content.setBackgroundColor(Color.WHITE);
        }
        holder.iv_goods_img.setImageURI(timeGoodsDto.getPictUrl());
        // The supply code picks the badge image, and any code not listed hides the badge. Each
        // branch sets visibility explicitly so a badge shown on a recycled card does not linger.
        String supply = timeGoodsDto.getSupply();
        if (supply.equals("al")) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_al);
        } else if (supply.equals("jd")) {
            //京东
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_jd);
        } else if (supply.equals("pdd")) {
            //拼多多
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_pdd);
        } else if (supply.equals("tb")) {
            //淘宝
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_tb);
        } else if (supply.equals("tm")) {
            //天猫
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_tm);
        } else {
            holder.iv_supply_type.setVisibility(View.GONE);
        }
        holder.tv_goods_title.setText(timeGoodsDto.getTitle());
        // Shows the final price when the item is discounted, otherwise the reserve price.
        String price = "¥" + timeGoodsDto.getZkFinalPrice();
        if (!timeGoodsDto.isDiscount()) {
            price = "¥" + timeGoodsDto.getReservePrice();
        }
        SpannableString spannableString = new SpannableString(price);
        RelativeSizeSpan relativeSizeSpanTitle = new RelativeSizeSpan(1.5f);
        // Enlarges the whole-number part 1.5x. The span starts after the currency sign at index 0
        // and stops at the first dot, or at the end when there is none. For "¥12.50" the dot is at
        // 3, so "12" is enlarged; for "¥99" end is 3 and "99" is enlarged.
        int start = 1;
        int dotIndex = price.indexOf('.');
        int end = dotIndex == -1 ? price.length() : dotIndex;
        spannableString.setSpan(relativeSizeSpanTitle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//设置指定位置textview的字体大小
        holder.tv_zk_final_price.setText(spannableString);
        String reservePrice = timeGoodsDto.getReservePrice();
        // The reserve price appears as a struck-through original price only on discounted items
        // with a non-blank value.
        if (timeGoodsDto.isDiscount() && reservePrice != null && reservePrice.trim().isEmpty() == false) {
            //是否有未使用优惠券或未使用折扣
            holder.tv_reserve_price.setVisibility(View.VISIBLE);
            holder.tv_reserve_price.setText("¥" + reservePrice);
            // ORing keeps the view's other paint flags set while adding the strike-through.
            holder.tv_reserve_price.setPaintFlags(holder.tv_reserve_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        } else {
            holder.tv_reserve_price.setVisibility(View.GONE);
        }
        String couponAmount = timeGoodsDto.getCouponAmount();
        // The coupon tag needs a discounted item and a non-blank amount. An amount that
        // Util.isNumber accepts gets the 元券 suffix, so "5" shows as "5元券", while any other text is
        // shown as it is.
        if (timeGoodsDto.isDiscount() && couponAmount != null && couponAmount.trim().isEmpty() == false) {
            holder.tv_coupon.setVisibility(View.VISIBLE);
            if (Util.isNumber(couponAmount)) {
                holder.tv_coupon.setText(couponAmount + "元券");
            } else {
                holder.tv_coupon.setText(couponAmount);
            }
        } else {
            holder.tv_coupon.setVisibility(View.GONE);
        }
        // getVolume() is joined to the 人购买 suffix, so 120 shows as "120人购买".
        holder.tv_volume.setText(timeGoodsDto.getVolume() + "人购买");
        // Commission and upgrade commission lines are shown only when their text is non-blank.
        // Otherwise they are hidden, so recycled cards do not keep old text visible.
        if (timeGoodsDto.getCommissionAmount() != null && timeGoodsDto.getCommissionAmount().trim().isEmpty() == false) {
            holder.tv_commission_amount.setVisibility(View.VISIBLE);
            holder.tv_commission_amount.setText(timeGoodsDto.getCommissionAmount());
        } else {
            holder.tv_commission_amount.setVisibility(View.GONE);
        }
        if (timeGoodsDto.getUpgradeCommissionAmount() != null && timeGoodsDto.getUpgradeCommissionAmount().trim().isEmpty() == false) {
            holder.tv_upgrade_commission_amount.setVisibility(View.VISIBLE);
            holder.tv_upgrade_commission_amount.setText(timeGoodsDto.getUpgradeCommissionAmount());
        } else {
            holder.tv_upgrade_commission_amount.setVisibility(View.GONE);
        }
        // A new listener is set on each bind. It captures this position's record and replaces the
        // one from the holder's previous bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), GoodsDetailsPageActivity.class);
                intent.putExtra("supply", timeGoodsDto.getSupply());
                // Appending "" turns the goods id into a String, so the detail page must read this
                // extra as a String.
                intent.putExtra("activityId", timeGoodsDto.getGoodsId() + "");
                intent.putExtra("clickUrl", timeGoodsDto.getClickUrl());
                intent.putExtra("couponShareUrl", timeGoodsDto.getCouponShareUrl());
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
