/*
 * Fills rows of an AdapterView from WithdrawRecordDto entries. It maps the cash type to a label
 * and icon, and the cash state to a status text and color. It also shows the amount with a leading
 * plus sign, the creation time, the account masked by Util.getMaskString, and the account holder's
 * name. Rows are reused through a holder stored in each view's tag. getItem returns null and
 * getItemId returns 0, so callers that need a record take it from the list they passed in.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrivan.aff.R;
import com.calrivan.aff.dto.WithdrawRecordDto;
import com.calrivan.aff.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WithdrawRecordItemAdapter extends BaseAdapter{
   Context context;
   Activity activity;
    /**
     * The constructor logs the list's size, so listData must not be null.
     */
    public WithdrawRecordItemAdapter(Activity activity, List<WithdrawRecordDto> listData) {
        this.listData = listData;
        this.activity = activity;
        Log.i("WithdrawRecordDto:", "" + listData.size());
        Log.i("WithdrawRecordDto:", "" + listData);
    }

    /**
     * One holder field shared across getView calls; every call overwrites it, so it refers to the
     * current row only during that call.
     */
    WithdrawRecordList holder = null;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated and all seven views are looked up just once per new row; recycled
        // rows get their holder back from the tag.
        if (convertView == null) {
            holder = new WithdrawRecordList();
            convertView = LayoutInflater.from(activity).inflate(R.layout.withdraw_record_list_item, null);
            holder.withdrawRecordContent = convertView.findViewById(R.id.tv_withdraw_content);
            holder.withdrawRecordAmount = convertView.findViewById(R.id.tv_withdraw_amount);
            holder.withdrawRecordTime = convertView.findViewById(R.id.tv_withdraw_time);
            holder.withdrawRecordStatus = convertView.findViewById(R.id.tv_withdraw_status);
            holder.withdrawRecordImageView = convertView.findViewById(R.id.iv_withdraw_type);
            holder.withdrawName = convertView.findViewById(R.id.tv_user_name);
            holder.withdrawAccountNumber = convertView.findViewById(R.id.tv_account);
            convertView.setTag(holder);
        }else{
            holder = (WithdrawRecordList) convertView.getTag();
        }
        WithdrawRecordDto withdrawRecordDto = listData.get(position);

        // The literals sit on the left of equals, so a null cash type falls through to the unknown
        // label and default icon.
        if("wx".equals(withdrawRecordDto.getCashType())){
            holder.withdrawRecordContent.setText("转入微信");
            holder.withdrawRecordImageView.setImageResource(R.drawable.we_chat_big);
        }else if("zfb".equals(withdrawRecordDto.getCashType())){
            holder.withdrawRecordContent.setText("转入支付宝");
            holder.withdrawRecordImageView.setImageResource(R.drawable.alipay);
        }else{
            holder.withdrawRecordContent.setText("未知的类型");
            holder.withdrawRecordImageView.setImageResource(R.drawable.ic_default);
        }

        // The states "1", "2" and "0" each get their own text and color, and anything else,
        // including null, shows the unknown status in grey. Both text and color are set on every
        // branch so that recycled rows don't carry the old styling.
        if("1".equals(withdrawRecordDto.getCashState())){
            holder.withdrawRecordStatus.setTextColor(Color.parseColor("#46B246"));
            holder.withdrawRecordStatus.setText("提现成功");
        }else if("2".equals(withdrawRecordDto.getCashState())){
            holder.withdrawRecordStatus.setTextColor(Color.parseColor("#CD2626"));
            holder.withdrawRecordStatus.setText("提现失败");
        }else if("0".equals(withdrawRecordDto.getCashState())){
            holder.withdrawRecordStatus.setText("提现中...");
            holder.withdrawRecordStatus.setTextColor(Color.parseColor("#EA6819"));
        }else {
            holder.withdrawRecordStatus.setText("未知的状态");
            holder.withdrawRecordStatus.setTextColor(Color.parseColor("#707070"));
        }
        holder.withdrawRecordAmount.setText("+" + withdrawRecordDto.getCashAmount());
        holder.withdrawRecordTime.setText(withdrawRecordDto.getCreateTime());
        // The account number is passed through Util.getMaskString before display, and the name is
        // shown as stored.
        holder.withdrawAccountNumber.setText("账户：" + Util.getMaskString(withdrawRecordDto.getCashAccount()));
        holder.withdrawName.setText("姓名：" + withdrawRecordDto.getCashName());
        Log.i("=========cashAmount", withdrawRecordDto.getCashAmount());
        return convertView;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The field initializer runs before the constructor body, so this empty list is always
     * replaced by the list passed to the constructor.
     */
    List<WithdrawRecordDto> listData = new ArrayList<>();
    class WithdrawRecordList{
        private TextView withdrawRecordContent;
        private TextView withdrawRecordAmount;
        private TextView withdrawRecordTime;
        private TextView withdrawRecordStatus;
        private ImageView withdrawRecordImageView;
        private TextView withdrawName;
        private TextView withdrawAccountNumber;
    }
}
