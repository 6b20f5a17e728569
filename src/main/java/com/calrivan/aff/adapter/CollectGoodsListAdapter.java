/*
 * Binds a list of collected goods into RecyclerView rows, showing the image, a source badge, the
 * price, the struck-through original price, a coupon, the sales count, commissions and a delisted
 * overlay. Tapping a row opens the goods detail screen, or shows a toast if the item is delisted.
 * Each row's checkbox writes to two position-keyed maps: map holds the checked state, and
 * collectDeleteMap holds a CollectDeleteDto for every checked row. getCollectDeleteDtoList
 * flattens collectDeleteMap into a list. setSelectItem flips a position in map and rebinds the
 * row, so the checkbox listener brings collectDeleteMap and the background into line.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrivan.aff.GoodsDetailsPageActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.CollectDeleteDto;
import com.calrivan.aff.dto.CollectGoodsDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectGoodsListAdapter extends RecyclerView.Adapter<CollectGoodsListAdapter.MyViewHolder> {
    /**
     * The caller's list is kept by reference, so the row count and the bound data follow whatever
     * the caller puts in it.
     */
    private List<CollectGoodsDto> list;
    // 声明一个点击监听接口
    interface  OnRecyclerItemClickListener{
        void onItemClick(View v, int position ) ;
    }
    // 声明一个长按监听接口
    interface onRecyclerItemLongClickListener{
        void onItemLongClick(View v, int position );
    }
    //创建监听对象并提供set方法的对外开放接口
    private OnRecyclerItemClickListener mOnItemClickListener ; // 点击事件监听
    private onRecyclerItemLongClickListener mOnItemLongClickListener ; //长按事件监听
    private Activity activity;
    public ImageLoader imageLoader;
    /**
     * Adapter position -> dto for each currently checked row. An entry is added when its box is
     * checked and removed when it is unchecked, so the keys are positions, not goods ids.
     */
    private Map<Integer, CollectDeleteDto> collectDeleteMap = new HashMap<Integer, CollectDeleteDto>();

    /**
     * A single buffer that is cleared and refilled on every getCollectDeleteDtoList call, so a
     * list returned earlier changes on the next call.
     */
    private List<CollectDeleteDto> collectDeleteDtoList = new ArrayList<CollectDeleteDto>();

    //用来记录是否被checked
    private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

    /**
     * The activity is kept so the checkbox background drawables can be loaded. The ImageLoader is
     * given the application context instead.
     */
    public CollectGoodsListAdapter(Activity activity, List<CollectGoodsDto> list) {
        this.activity = activity;
        this.list = list;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.collect_goods_item, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holders are recycled, so every conditional view below is set both visible and gone on its
     * branches. Otherwise state from the row last shown in this holder would remain.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CollectGoodsDto collectGoodsDto = list.get(position);

        holder.iv_goods_img.setImageURI(collectGoodsDto.getPictUrl());
        String supply = collectGoodsDto.getSupply();
        // Known supply codes each pick a badge drawable. Any other value, including null, hides
        // the badge.
        if ("al".equals(supply)) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_al);
        } else if ("jd".equals(supply)) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_jd);
        } else if ("pdd".equals(supply)) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_pdd);
        } else if ("tb".equals(supply)) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_tb);
        } else if ("tm".equals(supply)) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_tm);
        } else {
            holder.iv_supply_type.setVisibility(View.GONE);
        }
        holder.tv_goods_title.setText(collectGoodsDto.getTitle());
        String zkFinalPrice = "";
        // A discounted item shows its final price, and a non-discounted one shows its reserve
        // price.
        zkFinalPrice = "¥" + collectGoodsDto.getZkFinalPrice();
        if (!collectGoodsDto.getDiscount()) {
            zkFinalPrice = "¥" + collectGoodsDto.getReservePrice();
        }
        SpannableString spanStr = new SpannableString(zkFinalPrice);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        // The span enlarges the digits between the currency sign (index 1) and the decimal point,
        // or the end if there is no point. For example, "¥12.50" gives startIndex 3, so "12" is
        // drawn at 1.5x and ".50" stays normal. For "¥8", the span covers [1,2).
        int startIndex = zkFinalPrice.indexOf('.');
        int index = 1;
        spanStr.setSpan(sizeSpan, index, (startIndex == -1 ? zkFinalPrice.length() : startIndex), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_zk_final_price.setText(spanStr);
        String reservePrice = collectGoodsDto.getReservePrice();
        // The original price appears only for a discounted item with a non-blank reserve price,
        // and it gets a strike-through flag added to its paint.
        if (collectGoodsDto.getDiscount() && reservePrice != null && !reservePrice.trim().isEmpty()) {
            holder.tv_reserve_price.setVisibility(View.VISIBLE);
            holder.tv_reserve_price.setText("¥" + reservePrice);
            holder.tv_reserve_price.setPaintFlags(holder.tv_reserve_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.tv_reserve_price.setVisibility(View.GONE);
        }
        String couponAmount = collectGoodsDto.getCouponAmount();
        if (collectGoodsDto.getDiscount() && couponAmount != null && !couponAmount.trim().isEmpty()) {
            holder.tv_coupon.setVisibility(View.VISIBLE);
            // Text that Util.isNumber accepts gets a "元券" suffix, so "5" becomes "5元券". Other
            // coupon text is shown as it is.
            if (Util.isNumber(couponAmount)) {
                holder.tv_coupon.setText(couponAmount + "元券");
            } else {
                holder.tv_coupon.setText(couponAmount);
            }
        } else {
            holder.tv_coupon.setVisibility(View.GONE);
        }
        holder.tv_volume.setText(collectGoodsDto.getVolume() + "人购买");
        if (collectGoodsDto.getCommissionAmount() != null && !collectGoodsDto.getCommissionAmount().trim().isEmpty()) {
            holder.tv_commission_amount.setVisibility(View.VISIBLE);
            holder.tv_commission_amount.setText(collectGoodsDto.getCommissionAmount());
        } else {
            holder.tv_commission_amount.setVisibility(View.GONE);
        }
        if (collectGoodsDto.getUpgradeCommissionAmount() != null && !collectGoodsDto.getUpgradeCommissionAmount().trim().isEmpty()) {
            holder.tv_upgrade_commission_amount.setVisibility(View.VISIBLE);
            holder.tv_upgrade_commission_amount.setText(collectGoodsDto.getUpgradeCommissionAmount());
        } else {
            holder.tv_upgrade_commission_amount.setVisibility(View.GONE);
        }
        // This runs after both commission blocks so that it can override them. A delisted row
        // hides both commission views whatever they contain, and a null flag counts as not
        // delisted.
        if (collectGoodsDto.getLowerShelf() != null && collectGoodsDto.getLowerShelf()) {
            holder.ll_goods_lowershelf.setVisibility(View.VISIBLE);
            holder.tv_upgrade_commission_amount.setVisibility(View.GONE);
            holder.tv_commission_amount.setVisibility(View.GONE);
        } else {
            holder.ll_goods_lowershelf.setVisibility(View.GONE);
        }
        // A fresh listener is set on each bind so that it captures this row's dto and not that of
        // the row the holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boolean.TRUE.equals treats a null flag as listed, which matches the overlay
                // logic above. The goods id is passed as a string under the "activityId" key.
                if (!Boolean.TRUE.equals(collectGoodsDto.getLowerShelf())) {
                    Intent intent = new Intent(v.getContext(), GoodsDetailsPageActivity.class);
                    intent.putExtra("supply", collectGoodsDto.getSupply());
                    intent.putExtra("activityId", collectGoodsDto.getGoodsId() + "");
                    intent.putExtra("clickUrl", collectGoodsDto.getClickUrl());
                    intent.putExtra("couponShareUrl", collectGoodsDto.getCouponShareUrl());
                    intent.putExtra("title","商品详情");
                    v.getContext().startActivity(intent);
                } else {
                    Toast.makeText(v.getContext(), "此商品已下架", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //将position和CollectDeleteDto作为key,value保存在Map里面
        holder.checkbox_select_one.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    // The listener is replaced before setChecked is called at the end of binding.
                    // That call must reach this position's listener; with the order reversed, it
                    // would reach the stale listener and rewrite the previous position's entries.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // This runs for user taps and also for programmatic setChecked calls that
                        // change the state.
                        map.put(position, isChecked);
                        if (isChecked) {
                            CollectDeleteDto collectDeleteDto = new CollectDeleteDto();
                            collectDeleteDto.setGoodsId(collectGoodsDto.getGoodsId());
                            collectDeleteDto.setSupply(collectGoodsDto.getSupply());
                            // If the same position is checked again, its dto is overwritten, so
                            // the map never holds duplicates for one position.
                            collectDeleteMap.put(position, collectDeleteDto);
                            Drawable background = activity.getDrawable(R.drawable.checkbox_selected);
                            holder.checkbox_select_one.setBackground(background);
                        } else {
                            collectDeleteMap.remove(position);
                            Drawable background = activity.getDrawable(R.drawable.checkbox_unselected);
                            holder.checkbox_select_one.setBackground(background);
                        }
                    }
                });
        //根据位置获取状态,如果为空默认不被选中
        if (map.get(position) == null) {
            // Positions not seen before default to unchecked. This way the setChecked call below
            // never unboxes a null, and setSelectItem finds an entry.
            map.put(position, false);
        }
        //设置状态
        holder.checkbox_select_one.setChecked(map.get(position));
    }

    /**
     * This is an inner class, not a static one, because its constructor uses the outer activity to
     * load the checkbox drawable.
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
        CheckBox checkbox_select_one;
        LinearLayout ll_goods_lowershelf;
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_goods_img = itemView.findViewById(R.id.iv_goods_img);
            iv_supply_type = itemView.findViewById(R.id.iv_supply_type);
            tv_goods_title = itemView.findViewById(R.id.tv_goods_title);
            tv_zk_final_price = itemView.findViewById(R.id.tv_zk_final_price);
            tv_reserve_price = itemView.findViewById(R.id.tv_reserve_price);
            tv_coupon = itemView.findViewById(R.id.tv_coupon);
            tv_volume = itemView.findViewById(R.id.tv_volume);
            tv_commission_amount = itemView.findViewById(R.id.tv_commission_amount);
            tv_upgrade_commission_amount = itemView.findViewById(R.id.tv_upgrade_commission_amount);
            checkbox_select_one = itemView.findViewById(R.id.checkbox_select_one);
            // A new holder starts with the unselected background. After that, only the
            // checked-change listener swaps it.
            Drawable background = activity.getDrawable(R.drawable.checkbox_unselected);
            checkbox_select_one.setBackground(background);
            ll_goods_lowershelf = itemView.findViewById(R.id.ll_goods_lowershelf);
        }
    }

    /**
     * 切换指定位置的选中状态
     * @param position
     */
    public void setSelectItem(int position)
    {
        // The position must already have an entry, which binding creates; an absent key would make
        // this unboxing fail. Only map is changed here.
        if (map.get(position)) {
            //如果当前状态为选中,则改为未选中状态
            map.put(position, false);
        } else {
            //如果当前状态为未选中,则改为选中状态
            map.put(position, true);
        }
        // Rebinding calls setChecked with the new value. That fires the listener, which adds or
        // removes the row's entry in collectDeleteMap and swaps its background.
        notifyItemChanged(position);
    }
    public List<CollectDeleteDto> getCollectDeleteDtoList () {
        // Clearing first stops repeated calls from adding duplicates. The result follows HashMap
        // key order, not the order of rows on screen.
        collectDeleteDtoList.clear();
        Set<Integer> keySet = collectDeleteMap.keySet();
        if (keySet != null ) {
            for (Integer key : keySet) {
                CollectDeleteDto collectDeleteDto = collectDeleteMap.get(key);
                collectDeleteDtoList.add(collectDeleteDto);
            }
        }
        return collectDeleteDtoList;
    }

    /**
     * 设置Item点击监听
     * @param listener
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.mOnItemClickListener = listener ;
    }

    /**
     * 设置Item长按监听
     * @param listener
     */
    public void setOnItemLongClickListener(onRecyclerItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }
}
