/*
 * Binds goods records to rows. Each row shows the image, a badge for the supplying platform, the
 * title, a price with an enlarged integer part, the struck-through original price, a coupon, the
 * sales count and two commission amounts. Each optional view is hidden when its value is blank or
 * does not apply. Because holders are recycled, every optional view is set to VISIBLE or GONE on
 * each bind, so a previous row's state never leaks into the next. Tapping a row opens
 * GoodsDetailsPageActivity with the record's identifiers and links as extras.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.calrivan.aff.GoodsDetailsPageActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CategoryGoodsRecyclerViewAdapter extends RecyclerView.Adapter<CategoryGoodsRecyclerViewAdapter.MyViewHolder> {
    /**
     * Kept by reference, not copied. getItemCount and onBindViewHolder read it directly, so
     * callers that change it must notify the adapter.
     */
    private List<TimeGoodsDto> list;
    public ImageLoader imageLoader;

    private Activity activity;

    public CategoryGoodsRecyclerViewAdapter(Activity a, List<TimeGoodsDto> list) {
        activity = a;
        this.list = list;
        imageLoader = new ImageLoader(a.getApplicationContext());
    }

    @Override
    public CategoryGoodsRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_goods_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final TimeGoodsDto timeGoodsDto = list.get(position);

        // SimpleDraweeView loads the image from the URL string itself.
        holder.iv_goods_img.setImageURI(timeGoodsDto.getPictUrl());

        // supply must not be null, since equals is called on it directly. Only these five codes
        // show a badge.
        String supply = timeGoodsDto.getSupply();
        if(supply.equals("al")){
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_al);
        }else if(supply.equals("jd")){
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_jd);
        }else if(supply.equals("pdd")){
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_pdd);
        }else if(supply.equals("tb")){
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_tb);
        }else if(supply.equals("tm")){
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_tm);
        }else{
            // Hiding the badge here is required, or a recycled holder keeps the previous row's
            // badge.
            holder.iv_supply_type.setVisibility(View.GONE);
        }

        holder.tv_goods_title.setText(timeGoodsDto.getTitle());

        // The main price is zkFinalPrice for discounted items and reservePrice otherwise.
        String priceStr = "¥" + timeGoodsDto.getZkFinalPrice();
        if(!timeGoodsDto.isDiscount()){
            priceStr = "¥" + timeGoodsDto.getReservePrice();
        }
        SpannableString spannableString = new SpannableString(priceStr);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
        // Only the part between the currency sign and the decimal point is enlarged 1.5x. For
        // "¥12.90" the point is at index 3, so indices 1 to 2 ("12") grow. For "¥12" there is no
        // point, so the span runs to the end.
        int end = priceStr.indexOf('.');
        if(end == -1){
            end = priceStr.length();
        }
        spannableString.setSpan(relativeSizeSpan, 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_zk_final_price.setText(spannableString);

        String reservePrice = timeGoodsDto.getReservePrice();
        // The original price appears only for discounted items with a non-blank reservePrice. For
        // other items it is already the main price above.
        if(timeGoodsDto.isDiscount() && reservePrice != null && !reservePrice.trim().isEmpty()){
            holder.tv_reserve_price.setVisibility(View.VISIBLE);
            holder.tv_reserve_price.setText("¥" + reservePrice);
            // OR keeps the view's existing paint flags and adds the strikethrough.
            holder.tv_reserve_price.setPaintFlags(holder.tv_reserve_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.tv_reserve_price.setVisibility(View.GONE);
        }

        String couponAmount = timeGoodsDto.getCouponAmount();
        if(timeGoodsDto.isDiscount() && couponAmount != null && !couponAmount.trim().isEmpty()){
            holder.tv_coupon.setVisibility(View.VISIBLE);
            // When Util.isNumber accepts the amount, the "元券" (yuan coupon) suffix is added, so
            // "5" becomes "5元券". Any other text is shown unchanged.
            if(Util.isNumber(couponAmount)){
                holder.tv_coupon.setText(couponAmount + "元券");
            }else{
                holder.tv_coupon.setText(couponAmount);
            }
        }else{
            holder.tv_coupon.setVisibility(View.GONE);
        }

        // The volume is followed by "人购买", meaning "people bought".
        holder.tv_volume.setText(timeGoodsDto.getVolume() + "人购买");

        //显示下线分销预估佣金额
        if(timeGoodsDto.getCommissionAmount() != null && !timeGoodsDto.getCommissionAmount().trim().isEmpty()){
            holder.tv_commission_amount.setVisibility(View.VISIBLE);
            // Shown verbatim, with no currency sign added.
            holder.tv_commission_amount.setText(timeGoodsDto.getCommissionAmount());
        }else{
            holder.tv_commission_amount.setVisibility(View.GONE);
        }

        //显示升级分销预估佣金额
        if(timeGoodsDto.getUpgradeCommissionAmount() != null && !timeGoodsDto.getUpgradeCommissionAmount().trim().isEmpty()){
            holder.tv_upgrade_commission_amount.setVisibility(View.VISIBLE);
            holder.tv_upgrade_commission_amount.setText(timeGoodsDto.getUpgradeCommissionAmount());
        }else{
            holder.tv_upgrade_commission_amount.setVisibility(View.GONE);
        }

        // A fresh listener is attached on every bind and captures timeGoodsDto, so a tap opens the
        // record last bound to this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), GoodsDetailsPageActivity.class);
                intent.putExtra("supply", timeGoodsDto.getSupply());
                // Concatenating with "" makes the extra a String, so the receiving activity reads
                // it with getStringExtra.
                intent.putExtra("activityId", "" + timeGoodsDto.getGoodsId());
                intent.putExtra("clickUrl", timeGoodsDto.getClickUrl());
                intent.putExtra("couponShareUrl", timeGoodsDto.getCouponShareUrl());
                intent.putExtra("title", "商品详情");
                // Only the base commission is passed, not the upgrade commission.
                intent.putExtra("commissionAmount", timeGoodsDto.getCommissionAmount());//预估佣金
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding never repeats
     * findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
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
            iv_goods_img = view.findViewById(R.id.iv_goods_img);
            iv_supply_type = view.findViewById(R.id.iv_supply_type);
            tv_goods_title = view.findViewById(R.id.tv_goods_title);
            tv_zk_final_price = view.findViewById(R.id.tv_zk_final_price);
            tv_reserve_price = view.findViewById(R.id.tv_reserve_price);
            tv_coupon = view.findViewById(R.id.tv_coupon);
            tv_volume = view.findViewById(R.id.tv_volume);
            tv_commission_amount = view.findViewById(R.id.tv_commission_amount);
            tv_upgrade_commission_amount = view.findViewById(R.id.tv_upgrade_commission_amount);
        }
    }

    /**
     * Nested interfaces without a modifier are package-private, so only classes in this package
     * can implement them.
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
