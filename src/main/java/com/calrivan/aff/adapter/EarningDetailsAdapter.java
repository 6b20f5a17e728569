/*
 * Lists order earnings for one order state at a time. reset sets the state and empties the rows,
 * and setData appends a page of rows. Every row gets the same status label and badge colour, taken
 * from the current state, by recolouring the GradientDrawable behind the status text. The
 * constructor's context must be an Activity, because binding casts it for the image loader.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrivan.aff.R;
import com.calrivan.aff.dto.OrderListDto;
import com.calrivan.aff.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EarningDetailsAdapter extends RecyclerView.Adapter<EarningDetailsAdapter.ViewHolder> {

    private List<OrderListDto> mData = new ArrayList<>();
    private Context mContext;
    /**
     * This stays null until reset is called, and the switch in binding cannot run on null. reset
     * must therefore come before any row is bound.
     */
    private OrderState mOrderState;
    private ImageLoader mImageLoader;

    public EarningDetailsAdapter(Context context) {
        mContext = context;
        mImageLoader = new ImageLoader(mContext);
    }

    /**
     * Switching state throws away the rows loaded for the previous state. The next setData calls
     * then fill in the new ones.
     */
    public void reset(OrderState orderState) {
        mOrderState = orderState;
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Pages are appended, not replaced, and a null page is ignored.
     */
    public void setData(List<OrderListDto> data) {
        if (data != null) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_earning_details, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderListDto dto = mData.get(position);
        if (dto != null) {
            // The cast fails unless the adapter was built with an Activity context.
            mImageLoader.DisplayImage(dto.getImgUrl(), (Activity) mContext, holder.ivGoods);
            holder.tvGoodsName.setText(dto.getName());
            holder.tvGoodsNo.setText("订单编号：" + dto.getBizIds());
            holder.tvEstimatedIncome.setText("预估收入：" + dto.getMonthCommission());
            holder.tvTransactionAmount.setText("交易金额：" + dto.getMonthTradeAmount());
            holder.tvCreateTime.setText(dto.getCreateTime() + " 创建");
            // INVISIBLE, not GONE, keeps the settlement slot's space, so rows with and without a
            // settle time line up.
            if (TextUtils.isEmpty(dto.getSettleTime())) {
                holder.tvSettlementTime.setVisibility(View.INVISIBLE);
            } else {
                holder.tvSettlementTime.setVisibility(View.VISIBLE);
                holder.tvSettlementTime.setText(dto.getSettleTime() + " 结算");
            }
        }
        //从TextView中取出GradientDrawable,并设置颜色
        GradientDrawable drawable = (GradientDrawable) holder.tvStatus.getBackground();
        int color = 0;
        switch (mOrderState) {
            case STATE_SUCCESS:
                color = mContext.getResources().getColor(R.color.green);
                holder.tvStatus.setText("结算成功");
                break;
            case STATE_CANCEL:
                color = mContext.getResources().getColor(R.color.holo_purple);
                holder.tvStatus.setText("订单取消");
                break;
            case STATE_REFUND:
                color = mContext.getResources().getColor(R.color.txt_red_color);
                holder.tvStatus.setText("退货退款");
                break;
        }
        drawable.setColor(color);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvStatus, tvGoodsName, tvGoodsNo, tvEstimatedIncome, tvTransactionAmount, tvCreateTime, tvSettlementTime;
        private ImageView ivGoods;

        public ViewHolder(View itemView) {
            super(itemView);
            ivGoods = itemView.findViewById(R.id.iv_goods);
            tvGoodsName = itemView.findViewById(R.id.tv_goods_name);
            tvGoodsNo = itemView.findViewById(R.id.tv_goods_no);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvEstimatedIncome = itemView.findViewById(R.id.tv_estimated_income);
            tvTransactionAmount = itemView.findViewById(R.id.tv_transaction_amount);
            tvCreateTime = itemView.findViewById(R.id.tv_create_time);
            tvSettlementTime = itemView.findViewById(R.id.tv_settlement_time);
        }
    }

    /**
     * A single state applies to the whole list. Rows carry no status of their own.
     */
    public enum OrderState {
        STATE_SUCCESS,
        STATE_CANCEL,
        STATE_REFUND
    }
}
