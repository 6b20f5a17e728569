/*
 * Binds a list of order records to list rows, filling each row with the goods image, quantity,
 * amount, creation time, estimated income, order number, a buyer block and a coloured status
 * badge. Row views are looked up once and kept in an OrderList holder stored as the view tag, so
 * recycled rows skip the lookups. What the buyer block shows depends on the orderType passed in
 * ("my" or "team") and, for "team", on each order's privacy flag. Tapping a row opens the goods
 * details screen when the order carries a goods id, and otherwise shows an off-shelf toast.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrivan.aff.GoodsDetailsPageActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.OrderDto;
import com.calrivan.aff.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

    Context context;
    private int resourceId;
    List<OrderDto> listData = new ArrayList<OrderDto>();
    /**
     * Shared across getView calls but reassigned at the start of each one, so it only ever refers
     * to the row being bound; the click listener does not read it.
     */
    OrderList holder = null;
    Activity activity;
    public ImageLoader imageLoader;
    private Dialog loadingDialog;
    String orderType;
    int orderPrivacyFlag;

    /**
     * Keeps the caller's list reference, not a copy; orderType "my" or "team" selects the buyer
     * block rules, and any other value leaves that block blank. A null list fails at the first log
     * call.
     */
    public OrderItemAdapter(Activity a, List<OrderDto> listData, String orderType) {
        Log.i("OrderDto:", "" + listData.size());
        Log.i("OrderDto:", "" + listData);
        activity = a;
        this.listData = listData;
        this.orderType = orderType;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    /**
     * The row count is the list size, and getView indexes listData directly by position.
     */
    public int getCount() {
        return listData.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated and its views are cached in a holder set as its tag; a recycled
        // row gets the same holder back from its tag.
        if (convertView == null) {
            holder = new OrderList();
            convertView = LayoutInflater.from(activity).inflate(R.layout.order_list_item, null);
            holder.imgOffer = (ImageView) convertView.findViewById(R.id.imgOffer);
            holder.name = (TextView) convertView.findViewById(R.id.offername);
            holder.settle_time = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.tradeAmount = (TextView) convertView.findViewById(R.id.tradeAmount);
            holder.tradeNumber = (TextView) convertView.findViewById(R.id.tradeNumber);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvEstimatedIncome = (TextView) convertView.findViewById(R.id.tv_estimated_income);
            holder.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
            holder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
            holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.ll_item_view = (LinearLayout) convertView.findViewById(R.id.ll_item_view);

            convertView.setTag(holder);
        } else {
            holder = (OrderList) convertView.getTag();
        }



        final OrderDto orderDto = listData.get(position);
        // The goods image is handed to ImageLoader together with the target view; every other
        // field is set synchronously below.
        imageLoader.DisplayImage(orderDto.getImgUrl(), activity, holder.imgOffer);
        // A trade number of 3 is shown as "×3".
        holder.tradeNumber.setText("×" + orderDto.getTradeNumber());

        holder.tradeAmount.setText("交易金额：￥" + orderDto.getTradeAmount());


        holder.settle_time.setText("创建时间：" + orderDto.getCreateTime());

        holder.tvEstimatedIncome.setText("预估收入：" + orderDto.getCommission());


        holder.name.setText(orderDto.getName());

        holder.tv_order_id.setText("订单编号：" + orderDto.getBizId());

        // The buyer block is cleared first, as a recycled row still shows the last order's buyer.
        // "my" fills it only when the nickname is non-empty. A null or empty portrait URL keeps the
        // nickname and skips only the image load.
        holder.iv_portrait.setImageDrawable(null);
        holder.tv_nickname.setText("");
        // For "my", the whole buyer block is skipped when the nickname is null or empty, even if a
        // portrait URL exists.
        if("my".equals(orderType) && orderDto.getNickname()!=null && !"".equals(orderDto.getNickname())) {

            if(orderDto.getPortrait()!=null && !"".equals(orderDto.getPortrait())) {
                imageLoader.DisplayImage(orderDto.getPortrait(), activity, holder.iv_portrait);
            }
            holder.tv_nickname.setText(orderDto.getNickname());

        } else if ("team".equals(orderType)) {

            if(orderDto.getPortrait()!=null && !"".equals(orderDto.getPortrait()) && "2".equals(orderDto.getOrderPrivacyFlag())) {
                imageLoader.DisplayImage(orderDto.getPortrait(), activity, holder.iv_portrait);
            }

            if("2".equals(orderDto.getOrderPrivacyFlag()) && orderDto.getNickname() != null && !"".equals(orderDto.getNickname()) ) {
                holder.tv_nickname.setText(orderDto.getNickname());
            } else if ("1".equals(orderDto.getOrderPrivacyFlag())) {
                holder.tv_nickname.setText("***(用户已设置隐藏)");
            }


        }

        // A null or empty state hides the badge. The known states get fixed backgrounds, and any
        // unrecognised state falls back to the same orange as unpaid.
        if (orderDto.getOrderState() != null && !"".equals(orderDto.getOrderState())) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(orderDto.getOrderState());

            if ("未付款".equals(orderDto.getOrderState())) {
                holder.tvStatus.setBackgroundResource(R.drawable.orange_yuanjiao_fangxing);
            } else if ("已付款".equals(orderDto.getOrderState())) {
                holder.tvStatus.setBackgroundResource(R.drawable.green_yuanjiao_fangxing);
            } else if ("已收货".equals(orderDto.getOrderState())) {
                holder.tvStatus.setBackgroundResource(R.drawable.blue_yuanjiao_fangxing);
            } else if ("交易成功".equals(orderDto.getOrderState())) {
                holder.tvStatus.setBackgroundResource(R.drawable.green_yuanjiao_fangxing);
            } else if ("已失效".equals(orderDto.getOrderState())) {
                holder.tvStatus.setBackgroundResource(R.drawable.gray_yuanjiao_fangxing);
            } else {
                holder.tvStatus.setBackgroundResource(R.drawable.orange_yuanjiao_fangxing);
            }

        } else {
            holder.tvStatus.setVisibility(View.GONE);
        }

        // The off-shelf flag is reset to false on every bind; the click handler reads it later
        // from the same captured object.
        orderDto.setLowerShelf(false);

        // The listener is replaced on every bind, so a recycled row always opens the order it
        // currently shows.
        holder.ll_item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (orderDto != null && orderDto.getLowerShelf()) {
                    Toast.makeText(activity, "商品已下架", Toast.LENGTH_SHORT).show();
                }

                // A goods id is required to open details; the id is passed as text, so 123 is sent
                // as "123".
                if(orderDto.getGoodsId()!=null && !"".equals(orderDto.getGoodsId())) {
                    Intent intent = new Intent(v.getContext(), GoodsDetailsPageActivity.class);
                    intent.putExtra("supply",orderDto.getSupply());
                    intent.putExtra("activityId", ""+orderDto.getGoodsId());
                    intent.putExtra("clickUrl",orderDto.getClickUrl());
                    intent.putExtra("couponShareUrl",orderDto.getCouponShareUrl());
                    intent.putExtra("title","商品详情");
                    v.getContext().startActivity(intent);
                } else {
                    Toast.makeText(activity, "商品已下架", Toast.LENGTH_SHORT).show();
                }

            }
        });
        return convertView;
    }


    /**
     * View holder for one row; it holds the views only and no data.
     */
    class OrderList {

        private ImageView imgOffer;
        private TextView name, tradeNumber, tradeAmount, settle_time, tvStatus, tvEstimatedIncome, tv_order_id, tv_nickname;
        private ImageView iv_portrait;
        private LinearLayout ll_item_view;

    }

}
