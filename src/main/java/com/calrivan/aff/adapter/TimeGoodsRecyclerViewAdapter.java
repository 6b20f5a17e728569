/*
 * Binds TimeGoodsDto items to limited-time goods cards. Each card shows the image, a supply badge,
 * the current price with its whole-number part enlarged, a struck-through reserve price, a coupon
 * tag, a sales progress bar, and commission amounts. A tap is refused with a toast until
 * setStarted(true) has been called; after that it opens GoodsDetailsPageActivity with the item's
 * supply, id, links and commission. The two listener interfaces have setters that store the
 * listeners in fields.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrivan.aff.GoodsDetailsPageActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.ToastUtil;
import com.calrivan.aff.util.Util;

import java.util.List;

public class TimeGoodsRecyclerViewAdapter extends RecyclerView.Adapter<TimeGoodsRecyclerViewAdapter.MyViewHolder> {
    private List<TimeGoodsDto> list;
    private Activity activity;
    public ImageLoader imageLoader;
    /**
     * Defaults to false. The click handler reads it at click time, so calling setStarted later
     * changes the behavior of cards that are already bound without rebinding them.
     */
    private boolean started;

    public TimeGoodsRecyclerViewAdapter(Activity activity, List<TimeGoodsDto> list) {
        this.activity = activity;
        this.list = list;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.time_goods_item, parent, false);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_goods_img;
        ImageView iv_supply_type;
        TextView tv_goods_title;
        TextView tv_zk_final_price;
        TextView tv_reserve_price;
        TextView tv_coupon;
        ProgressBar pb_volume;
        TextView tv_volume;
        TextView tv_commission_amount;
        TextView tv_upgrade_commission_amount;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_goods_img = (ImageView) itemView.findViewById(R.id.iv_goods_img);
            iv_supply_type = itemView.findViewById(R.id.iv_supply_type);
            tv_goods_title = (TextView) itemView.findViewById(R.id.tv_goods_title);
            tv_zk_final_price = (TextView) itemView.findViewById(R.id.tv_zk_final_price);
            tv_reserve_price = (TextView) itemView.findViewById(R.id.tv_reserve_price);
            tv_coupon = (TextView) itemView.findViewById(R.id.tv_coupon);
            pb_volume = itemView.findViewById(R.id.pb_volume);
            tv_volume = (TextView) itemView.findViewById(R.id.tv_volume);
            tv_commission_amount = (TextView) itemView.findViewById(R.id.tv_commission_amount);
            tv_upgrade_commission_amount = (TextView) itemView.findViewById(R.id.tv_upgrade_commission_amount);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        final TimeGoodsDto timeGoodsDto = list.get(i);
        imageLoader.DisplayImage(timeGoodsDto.getPictUrl(),activity,holder.iv_goods_img);
        String supply = timeGoodsDto.getSupply();
        // getSupply must not return null, because equals is called on it. Each known code shows
        // its own badge drawable, and any other value hides the badge, so a recycled card never
        // keeps an old badge.
        if (supply.equals("al")) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_al);
        } else if (supply.equals("jd")) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_jd);
        } else if (supply.equals("pdd")) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_pdd);
        } else if (supply.equals("tb")) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_tb);
        } else if (supply.equals("tm")) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_tm);
        } else {
            holder.iv_supply_type.setVisibility(View.GONE);
        }
        holder.tv_goods_title.setText(timeGoodsDto.getTitle());
        String zkFinalPriceStr = "¥" + timeGoodsDto.getZkFinalPrice();
        // A discounted item shows its final price, and any other item shows its reserve price.
        if (!timeGoodsDto.isDiscount()) {
            zkFinalPriceStr = "¥" + timeGoodsDto.getReservePrice();
        }
        SpannableString zkFinalPriceSpStr = new SpannableString(zkFinalPriceStr);
        RelativeSizeSpan zkFinalPriceRssp = new RelativeSizeSpan(1.5f);
        int index = zkFinalPriceStr.indexOf('.');
        // The span starts at 1 to skip the currency sign and ends at the first dot, or at the end
        // of the string if there is none. For "¥12.50", indexOf gives 3, so "12" is drawn at 1.5x;
        // for "¥12" the whole "12" is enlarged.
        zkFinalPriceSpStr.setSpan(zkFinalPriceRssp, 1, index == -1 ? zkFinalPriceStr.length() : index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE );
        holder.tv_zk_final_price.setText(zkFinalPriceSpStr);

        String reservePrice = timeGoodsDto.getReservePrice();
        // The reserve price appears only for a discounted item with a non-blank value. The
        // strike-through flag is OR'd into the existing paint flags so that other flags survive.
        if (!timeGoodsDto.isDiscount() || reservePrice == null || reservePrice.trim().isEmpty()) {
            holder.tv_reserve_price.setVisibility(View.GONE);
        } else {
            holder.tv_reserve_price.setVisibility(View.VISIBLE);
            holder.tv_reserve_price.setText("¥" + reservePrice);
            holder.tv_reserve_price.setPaintFlags(holder.tv_reserve_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        String couponAmount = timeGoodsDto.getCouponAmount();
        if (!timeGoodsDto.isDiscount() || couponAmount == null || couponAmount.trim().isEmpty()) {
            holder.tv_coupon.setVisibility(View.GONE);
        } else {
            holder.tv_coupon.setVisibility(View.VISIBLE);
            // When Util.isNumber accepts the coupon value, the "元券" suffix is added, so "5"
            // becomes "5元券"; any other text is shown unchanged.
            if (Util.isNumber(couponAmount)) {
                holder.tv_coupon.setText(couponAmount + "元券");
            } else {
                holder.tv_coupon.setText(couponAmount);
            }
        }
        // The fraction is scaled by 100 and truncated by the cast, so 0.379 gives a progress of
        // 37.
        int pro = (int)(timeGoodsDto.getGoodsPro() * 100);
        holder.pb_volume.setProgress(pro);
        holder.tv_volume.setText("已售"+timeGoodsDto.getVolume()+"件");

        // Each commission label is hidden when its value is null or blank, and otherwise shows the
        // raw string.
        if (timeGoodsDto.getCommissionAmount() == null || timeGoodsDto.getCommissionAmount().trim().isEmpty()) {
            holder.tv_commission_amount.setVisibility(View.GONE);
        } else {
            holder.tv_commission_amount.setVisibility(View.VISIBLE);
            holder.tv_commission_amount.setText(timeGoodsDto.getCommissionAmount());
        }

        if (timeGoodsDto.getUpgradeCommissionAmount() == null || timeGoodsDto.getUpgradeCommissionAmount().trim().isEmpty()) {
            holder.tv_upgrade_commission_amount.setVisibility(View.GONE);
        } else {
            holder.tv_upgrade_commission_amount.setVisibility(View.VISIBLE);
            holder.tv_upgrade_commission_amount.setText(timeGoodsDto.getUpgradeCommissionAmount());
        }

        // A fresh listener is attached on every bind and captures this item's dto, so a recycled
        // view opens the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!started) {
                    ToastUtil.showShort(activity, "活动未开始");
                    return;
                }
                Intent intent = new Intent(v.getContext(), GoodsDetailsPageActivity.class);
                intent.putExtra("supply", timeGoodsDto.getSupply());
                // The numeric goods id is turned into a string by concatenation and sent under the
                // "activityId" key.
                intent.putExtra("activityId", "" + timeGoodsDto.getGoodsId());
                intent.putExtra("clickUrl", timeGoodsDto.getClickUrl());
                intent.putExtra("couponShareUrl", timeGoodsDto.getCouponShareUrl());
                intent.putExtra("title", "商品详情");
                intent.putExtra("commissionAmount", timeGoodsDto.getCommissionAmount());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //define interface,点击
    interface OnRecyclerItemClickListener {
        void onItemClick(View view,int position);
    }

    //define interface,长按
    interface onRecyclerItemLongClickListener {
        void onItemLongClick(View view,int position);
    }

    private OnRecyclerItemClickListener mOnItemClickListener;
    private onRecyclerItemLongClickListener mOnItemLongClickListener;

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(onRecyclerItemLongClickListener longClickListener) {
        this.mOnItemLongClickListener = longClickListener;
    }
}
