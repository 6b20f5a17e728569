/*
 * Binds a list of ActivityGoodsDto into promotion item views for a RecyclerView, treating the
 * items as two per row when deciding which divider lines to show. Each bind loads the item's image
 * through one ImageLoader owned by the adapter and fills the title, minimum-order, price and sales
 * texts. Tapping an item opens GoodsDetailActivity with the item's offer id and the flag given to
 * the constructor.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrivan.aff.GoodsDetailActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.ActivityGoodsDto;
import com.calrivan.aff.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SecondAdapter extends RecyclerView.Adapter <SecondAdapter.MyViewHolder> {

    Activity activity;
    List<ActivityGoodsDto> listData = new ArrayList<>();
    /**
     * Created once per adapter from the application context, so the loader does not hold the
     * Activity itself.
     */
    public ImageLoader imageLoader;
    private Dialog loadingDialog;
    /**
     * Never read by the binding code; it is only forwarded unchanged to the detail screen on every
     * click.
     */
    private String flag;

    public SecondAdapter(Activity activity, List<ActivityGoodsDto> listData, String flag){
        this.activity = activity;
        this.listData = listData;
        this.flag = flag;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_promotion, parent,false);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_goods_image;
        TextView tv_goods_name;
        TextView tv_quantity_begin;
        TextView tv_price;
        TextView tv_sale_quantity;
        LinearLayout ll_goods;
        TextView top_line;
        TextView left_line;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_goods_image = itemView.findViewById(R.id.iv_goods_image);
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
            tv_quantity_begin = itemView.findViewById(R.id.tv_quantity_begin);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_sale_quantity = itemView.findViewById(R.id.tv_sale_quantity);
            ll_goods = itemView.findViewById(R.id.ll_goods);
            top_line = itemView.findViewById(R.id.top_line);
            left_line = itemView.findViewById(R.id.left_line);
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Positions 0 and 1 make up the first row, so they get no top line, and every later item
        // shows one. Both branches set visibility because holders are recycled, and a reused view
        // would otherwise keep the previous item's state.
        if (position < 2) {
            holder.top_line.setVisibility(View.GONE);
        } else {
            holder.top_line.setVisibility(View.VISIBLE);
        }
        // 2,4,6,8...为偶数 肯定要去掉左边竖线
        if (position%2 == 0) {
            holder.left_line.setVisibility(View.GONE);
        } else {
            holder.left_line.setVisibility(View.VISIBLE);
        }
        // Called on every bind so that a recycled ImageView is pointed at the current item's
        // picture.
        imageLoader.DisplayImage(listData.get(position).getImgUrl(),activity,holder.iv_goods_image);

        holder.tv_goods_name.setText(listData.get(position).getTitle());
        // Plain string concatenation, so a begin quantity of 10 with unit "件" shows as "10件 起批".
        holder.tv_quantity_begin.setText(listData.get(position).getQuantityBegin() + listData.get(position).getUnit() + " 起批");
        holder.tv_price.setText("￥" + listData.get(position).getPrice());
        holder.tv_sale_quantity.setText("[销量] " + listData.get(position).getSaleQuantity() + listData.get(position).getUnit());

        // The listener reads listData at the position captured when this holder was bound, not at
        // the holder's current adapter position.
        holder.ll_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), GoodsDetailActivity.class);
                intent.putExtra("goodsId", listData.get(position).getOfferId());
                Log.d("AppMonitorDelegate", "SecondAdapter " + flag);
                intent.putExtra("flag", flag);
                v.getContext().startActivity(intent);
            }
        });
    }

}
