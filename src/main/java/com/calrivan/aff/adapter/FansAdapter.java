/*
 * A ListView adapter for fans that reuses row views through a ViewHolder stored in each view's
 * tag. A fan's level picks the type label, its colour and which statistics blocks are shown. The
 * holder fixes several column widths once per inflated row by measuring sample text.
 */
package com.calrivan.aff.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrivan.aff.R;
import com.calrivan.aff.dto.FansDetailDto;

import java.util.List;

public class FansAdapter extends BaseAdapter {
	/**
	 * Static and reassigned by every constructor, so all instances share the inflater from the
	 * latest context.
	 */
	private static LayoutInflater inflater;
	private List<FansDetailDto> listData;

	public FansAdapter(Context context, List<FansDetailDto> listData) {
		super();
		this.listData = listData;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position itself, not the dto.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		//convertView为null的时候初始化convertView。 
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's layout parameters from XML are not
			// applied.
			convertView = inflater.inflate(R.layout.fans_list_item, null);
			holder.initView(convertView);
			convertView.setTag(holder);    //绑定ViewHolder对象
		}
		else {
			holder = (ViewHolder)convertView.getTag();    //取出ViewHolder对象
		}

		FansDetailDto item = listData.get(position);
		holder.fans_img.setImageResource(R.drawable.head);
		holder.fans_phone.setText(item.getMobile());
		holder.fans_time.setText(item.getCreateTime());
		Log.d("FansAdapter", item.getLevel() + "");
		// Levels 2 and 3 differ only in their label. Level 4 hides the money blocks and makes the
		// statistics invisible while keeping their space. Any other level leaves the label, colour
		// and visibility as the reused view last had them.
		switch (item.getLevel()) {
			case 2:
				holder.fans_type.setText("代理");
				holder.fans_type.setTextColor(Color.parseColor("#22abea"));
				holder.llDataStatistics.setVisibility(View.VISIBLE);
				holder.rlBottom.setVisibility(View.VISIBLE); //结算金额
				holder.payIncome.setVisibility(View.VISIBLE);
				holder.paySuccess.setVisibility(View.VISIBLE); //成功金额
				break;
			case 3:
				holder.fans_type.setText("地推");
				holder.fans_type.setTextColor(Color.parseColor("#22abea"));
				holder.llDataStatistics.setVisibility(View.VISIBLE);
				holder.rlBottom.setVisibility(View.VISIBLE); //结算金额
				holder.payIncome.setVisibility(View.VISIBLE);
				holder.paySuccess.setVisibility(View.VISIBLE); //成功金额
				break;
			case 4:
				holder.fans_type.setText("商户");
				holder.fans_type.setTextColor(Color.parseColor("#f57225"));
				holder.llDataStatistics.setVisibility(View.INVISIBLE);
				holder.rlBottom.setVisibility(View.GONE); //结算金额
				holder.payIncome.setVisibility(View.GONE);
				holder.paySuccess.setVisibility(View.GONE); //成功金额
				break;
			default:
				break;
		}
		holder.fans_name.setText(listData.get(position).getMerchantName());
		// The dto's own check and exchange helpers turn raw counts, amounts and the city value
		// into display text.
		holder.tvTotalFanCount.setText(item.totalFansCheck(item.getTotalFans()));    //总粉丝数
		holder.tvTotalTradeAmount.setText(item.dataCheck(item.getTotleFansTradeAmount())); //总交易额
		holder.tvCity.setText(item.cityNameExchange(item.getMerchantCity())); //城市
		holder.tvSuccess.setText(item.dataCheck(item.getSuccessTradeAmount())); //成功额
		holder.tvIncome.setText(item.dataCheck(item.getSuccessCommission())); //结算金额
		// For example, a settle month of 3 shows as "3月份结算数据".
		holder.month.setText(item.getSettleMonth() + "月份结算数据");
		return convertView;
	}

	class ViewHolder {
		ImageView fans_img;
		TextView fans_phone;
		TextView fans_name;
		TextView fans_time;
		TextView fans_type;
		TextView tvTotalFanCount;
		TextView tvTotalTradeAmount;
		TextView tvCity;
		LinearLayout llDataStatistics;
		TextView tvSuccess;
		TextView tvIncome;
		TextView month;
		LinearLayout rlBottom;
		LinearLayout payIncome;
		LinearLayout paySuccess;

		//初始化View。 
		private void initView(View view) {
			fans_img = (ImageView) view.findViewById(R.id.fans_img);
			fans_phone = (TextView) view.findViewById(R.id.fans_phone);
			fans_time = (TextView) view.findViewById(R.id.fans_time);
			fans_type = (TextView) view.findViewById(R.id.fans_type);
			fans_name = (TextView) view.findViewById(R.id.fans_name);
			tvTotalFanCount = (TextView) view.findViewById(R.id.tv_total_fan_count);
			tvTotalTradeAmount = (TextView) view.findViewById(R.id.tv_total_tradeAmount);
			tvCity = (TextView) view.findViewById(R.id.tv_city);
			llDataStatistics = (LinearLayout) view.findViewById(R.id.ll_data_statistics);
			tvSuccess = (TextView) view.findViewById(R.id.tv_success);
			tvIncome = (TextView) view.findViewById(R.id.tv_income);
			month = (TextView) view.findViewById(R.id.incomeMonth);
			rlBottom = (LinearLayout) view.findViewById(R.id.rl_bottom);
			payIncome = (LinearLayout) view.findViewById(R.id.pay_income);
			paySuccess = (LinearLayout) view.findViewById(R.id.pay_success);
			// This runs only when a row is first inflated, so widths are fixed for the life of the
			// reused view.
			resetWidth();
		}

		//设置各列数据宽度
		private void resetWidth() {
			// The widest amount is measured with the trade-amount view's paint, so the width
			// follows that view's text size. The city, name, fan count and trade amount columns
			// share this width, and the time column gets the date pattern's width.
			float totalTextWidth = getMaxWidth(tvTotalTradeAmount.getPaint());
			float dateTextWidth = getDateTextWidth(tvCity.getPaint());
			tvCity.setWidth((int)totalTextWidth);
			fans_name.setWidth((int)totalTextWidth);
			fans_time.setWidth((int)dateTextWidth);
			tvTotalFanCount.setWidth((int)totalTextWidth);
			tvTotalTradeAmount.setWidth((int)totalTextWidth);
		}

		//获取最大金额文本的宽度，加5像素作为间隔
		private float getMaxWidth(Paint paint) {
			return paint.measureText("99999999.99") + 5f;
		}

		//获取日期时间文本的宽度，加5像素作为间隔
		private float getDateTextWidth(Paint paint) {
			return paint.measureText("9999-99-99 99:99:99") + 5f;
		}

	}
}
