/*
 * Fills each list row from the TimeGoodsDto at its position: picture, title, a price with its
 * whole part enlarged, an optional struck-through original price, coupon, sales count and two
 * commission labels. It also wires a tap on the row to open GoodsDetailsPageActivity for that
 * item. Rows are recycled, so getView sets every label's text or visibility on each call. The
 * inflater is static and reassigned by each new adapter, so all instances share the last one.
 */
package com.calrivan.aff.lazylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrivan.aff.GoodsDetailsPageActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class LazyAdapter extends BaseAdapter {

    private Activity activity;
    private List<TimeGoodsDto> listData;
    private String flag;
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public LazyAdapter(Activity a, List<TimeGoodsDto> d,String flag) {
        activity = a;
        listData = d;
        this.flag = flag;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the TimeGoodsDto; code needing the
        // item must read listData.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled convertView still holds the previous item's text and visibility, which is why
        // each branch below sets both VISIBLE and GONE explicitly.
        if (convertView == null)
            vi = inflater.inflate(R.layout.home_goods_child_list, null);

        SimpleDraweeView image = vi.findViewById(R.id.iv_goods_img); // 商品缩略图
        TextView goodsTitle = vi.findViewById(R.id.tv_goods_title); // 商品标题
        TextView couponAmount = vi.findViewById(R.id.tv_coupon); // 优惠券金额
        TextView tvVolume = vi.findViewById(R.id.tv_volume); // 商品销量
        TextView tvZkFinalPrice = vi.findViewById(R.id.tv_zk_final_price); // 商品优惠券后价格
        TextView tvReservePrice = vi.findViewById(R.id.tv_reserve_price); //商品原价
        TextView tvCommissionAmount = vi.findViewById(R.id.tv_commission_amount); // 分享赚
        TextView tvUpgradeCommissionAmount = vi.findViewById(R.id.tv_upgrade_commission_amount);//升级赚
        LinearLayout llGoods = vi.findViewById(R.id.ll_goods);

        // Final so the click listener below can capture it.
        final TimeGoodsDto goodsDto = listData.get(position);
        image.setImageURI(goodsDto.getPictUrl());
        goodsTitle.setText(goodsDto.getTitle());

        String displayPrice = "¥" + goodsDto.getZkFinalPrice();
        // Without a discount the reserve price becomes the main price, and the struck-through
        // label and coupon below stay hidden.
        if(!goodsDto.isDiscount()){
            displayPrice = "¥" + goodsDto.getReservePrice();
        }
        SpannableString spanStr = new SpannableString(displayPrice);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);

        // End of the enlarged span is the first '.' or the string end. For "¥12.50" index is 3, so
        // "12" is drawn at 1.5x; for "¥12" index is also 3, the length.
        int index = displayPrice.indexOf('.') == -1 ? displayPrice.length() : displayPrice.indexOf('.');
        // Start 1 leaves the leading "¥" at normal size.
        spanStr.setSpan(sizeSpan, 1, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tvZkFinalPrice.setText(spanStr);

        // 原价格 划线
        String reservePrice = goodsDto.getReservePrice();
        if(goodsDto.isDiscount()&&(reservePrice != null && !reservePrice.trim().isEmpty())){
            tvReservePrice.setVisibility(TextView.VISIBLE);
            tvReservePrice.setText("¥"+reservePrice);
            // ORing in the strike-through flag changes nothing when a recycled view already has
            // it.
            tvReservePrice.setPaintFlags(tvReservePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            tvReservePrice.setVisibility(TextView.GONE);
        }

        // 优惠券
        String couponAmountStr = goodsDto.getCouponAmount();
        if(goodsDto.isDiscount()&&(couponAmountStr != null && !couponAmountStr.trim().isEmpty())){
            couponAmount.setVisibility(TextView.VISIBLE);
            // A numeric amount such as "5" gets the suffix and shows "5元券"; any other text is
            // shown unchanged.
            if(Util.isNumber(couponAmountStr)){
                couponAmount.setText(couponAmountStr+"元券");
            }else{
                couponAmount.setText((couponAmountStr));
            }
        }else{
            couponAmount.setVisibility(TextView.GONE);
        }

        // 商品销量
        tvVolume.setText(goodsDto.getVolume()+ "人购买");

        // 分享赚 佣金金额
        if(goodsDto.getCommissionAmount() != null && !goodsDto.getCommissionAmount().trim().isEmpty()){
            tvCommissionAmount.setVisibility(TextView.VISIBLE);
            tvCommissionAmount.setText(goodsDto.getCommissionAmount());
        }else {
            tvCommissionAmount.setVisibility(TextView.GONE);
        }
        // 升级赚 升级后佣金金额
        if(goodsDto.getUpgradeCommissionAmount() != null && !goodsDto.getUpgradeCommissionAmount().trim().isEmpty()){
            tvUpgradeCommissionAmount.setVisibility(TextView.VISIBLE);
            tvUpgradeCommissionAmount.setText(goodsDto.getUpgradeCommissionAmount());
        }else {
            tvUpgradeCommissionAmount.setVisibility(TextView.GONE);
        }

        // A new listener replaces the old one on every bind, so a recycled row opens the item it
        // currently shows.
        llGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), GoodsDetailsPageActivity.class);
                intent.putExtra("supply", goodsDto.getSupply());
                // Concatenation turns the goods id into a String, sent under the key "activityId".
                intent.putExtra("activityId", ""+goodsDto.getGoodsId());
                intent.putExtra("clickUrl", goodsDto.getClickUrl());
                intent.putExtra("couponShareUrl", goodsDto.getCouponShareUrl());
                intent.putExtra("title", "商品详情");
                v.getContext().startActivity(intent);
            }
        });
        return vi;
    }
}
