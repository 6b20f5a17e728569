/*
 * Binds discounted-goods records to product rows that show a picture, title, price, struck-through
 * original price, coupon, sales count and two commission amounts. Tapping a row opens the goods
 * details screen with the item's supply, id and URLs. Rows are recycled, but each view is looked
 * up again on every bind, and every conditional field sets its visibility in both branches.
 * Calling setAuthorite stores the flag and triggers a full rebind.
 */
package com.calrivan.aff.adapter;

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
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 拼多多商品列表adapter
 */

public class PddGoodsListItemAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by all instances and replaced by each constructor; every instance
     * inflates with the inflater of the most recently constructed one.
     */
    private static LayoutInflater inflater = null;

    private Activity activity;
    private List<TimeGoodsDto> listData;
    private boolean isAuthorited;

    public ImageLoader imageLoader;

    // 这里的构造方法初始化了我们自定义的适配器中需要用到的变量
    public PddGoodsListItemAdapter(Activity a, List<TimeGoodsDto> listData, boolean isAuthorited) {
        activity = a;
        this.listData = listData;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
        this.isAuthorited = isAuthorited;
    }

    /**
     * notifyDataSetChanged makes every visible row bind again after the flag changes.
     */
    public void setAuthorite(boolean isAuthorited) {
        this.isAuthorited = isAuthorited;
        notifyDataSetChanged();
    }


    public int getCount() {
        return listData.size();

    }

    /**
     * Returns the position boxed as an Integer, not the record.
     */
    public Object getItem(int position) {
        return position;

    }

    private Long goodsId;


    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are found again on each bind because no holder is kept. Recycled rows keep their
        // previous visibility and text, which is why every optional field below is set explicitly
        // either way.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pdd_goods_list_item, null);
        }


        SimpleDraweeView iv_goods_img = (SimpleDraweeView) convertView.findViewById(R.id.iv_goods_img);

        TextView tv_goods_title = (TextView) convertView.findViewById(R.id.tv_goods_title);
        TextView tv_coupon = (TextView) convertView.findViewById(R.id.tv_coupon);
        TextView tv_volume = (TextView) convertView.findViewById(R.id.tv_volume);
        TextView tv_zk_final_price = (TextView) convertView.findViewById(R.id.tv_zk_final_price);
        TextView tv_reserve_price = (TextView) convertView.findViewById(R.id.tv_reserve_price);

        TextView tv_commission_amount = (TextView) convertView.findViewById(R.id.tv_commission_amount);
        TextView tv_upgrade_commission_amount = (TextView) convertView.findViewById(R.id.tv_upgrade_commission_amount);

        LinearLayout pdd_goods = (LinearLayout) convertView.findViewById(R.id.pdd_goods);

        final TimeGoodsDto goodsDto = listData.get(position);

        // The picture goes through Fresco's SimpleDraweeView using the URL string from the record.
        iv_goods_img.setImageURI(goodsDto.getPictUrl());

        tv_goods_title.setText(goodsDto.getTitle());

        // Discounted items show the final price and others show the reserve price. The digits
        // between "¥" and the decimal point are enlarged 1.5 times, so "¥19.90" enlarges "19", and
        // "¥20" with no point enlarges "20".
        String strFinalPrice = "¥" + goodsDto.getZkFinalPrice();
        if (!goodsDto.isDiscount()) {
            strFinalPrice = "¥" + goodsDto.getReservePrice();
        }
        SpannableString spannableStringFinalPrice = new SpannableString(strFinalPrice);
        RelativeSizeSpan sizeFinalPrice = new RelativeSizeSpan(1.5f);
        int pointIndex = strFinalPrice.indexOf('.');
        spannableStringFinalPrice.setSpan(sizeFinalPrice, 1, pointIndex == -1 ? strFinalPrice.length() : pointIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_zk_final_price.setText(spannableStringFinalPrice);

        String strReservePrice = goodsDto.getReservePrice();
        // The original price appears only for discounted items with a non-blank value. The strike
        // flag is OR'ed in, so setting it again on a recycled row changes nothing.
        if (goodsDto.isDiscount() && strReservePrice != null && !strReservePrice.trim().isEmpty()) {
            tv_reserve_price.setVisibility(View.VISIBLE);
            tv_reserve_price.setText("¥" + strReservePrice);
            //删除线
            tv_reserve_price.setPaintFlags(tv_reserve_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tv_reserve_price.setVisibility(View.GONE);
        }

        // Coupon
        String strCuponValueInt = goodsDto.getCouponAmount();
        // When Util.isNumber accepts the coupon value it gets a yuan-coupon suffix, so "5" becomes
        // "5元券"; otherwise the text is shown as it stands.
        if (goodsDto.isDiscount() && strCuponValueInt != null && !strCuponValueInt.trim().isEmpty()) {
            tv_coupon.setVisibility(View.VISIBLE);
            if (Util.isNumber(strCuponValueInt)) {
                tv_coupon.setText(strCuponValueInt + "元券");
            } else {
                tv_coupon.setText(strCuponValueInt);
            }

        } else {
            tv_coupon.setVisibility(View.GONE);
        }

        // A volume of 120 is shown as "120人购买".
        tv_volume.setText(goodsDto.getVolume() + "人购买");

        // Each commission line is hidden when its value is null or only whitespace.
        if (goodsDto.getCommissionAmount() != null && !goodsDto.getCommissionAmount().trim().isEmpty()) {
            tv_commission_amount.setVisibility(View.VISIBLE);
            tv_commission_amount.setText(goodsDto.getCommissionAmount());
        } else {
            tv_commission_amount.setVisibility(View.GONE);
        }

        if (goodsDto.getUpgradeCommissionAmount() != null && !goodsDto.getUpgradeCommissionAmount().trim().isEmpty()) {
            tv_upgrade_commission_amount.setVisibility(View.VISIBLE);
            tv_upgrade_commission_amount.setText(goodsDto.getUpgradeCommissionAmount());
        } else {
            tv_upgrade_commission_amount.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind and captures this row's record. The goods id is
        // sent as text, so 123 becomes "123".
        pdd_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), GoodsDetailsPageActivity.class);
                intent.putExtra("supply", goodsDto.getSupply());
                intent.putExtra("activityId", ""+goodsDto.getGoodsId());
                intent.putExtra("clickUrl", goodsDto.getClickUrl());
                intent.putExtra("couponShareUrl", goodsDto.getCouponShareUrl());
                intent.putExtra("title", "商品详情");
                v.getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * The id of a row is its position.
     */
    public long getItemId(int position) {
        return position;
    }
}
