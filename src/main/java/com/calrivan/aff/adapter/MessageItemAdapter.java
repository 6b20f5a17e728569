/*
 * Fills a list of messages, reusing each row's views through a MessageList holder kept in the
 * row's tag. Each row shows a type label picked from the message's numeric type, a title and a
 * sent date. When the message has an image URL, the content appears beside a SimpleDraweeView;
 * otherwise it appears in a separate text-only view.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrivan.aff.R;
import com.calrivan.aff.dto.MessageDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MessageItemAdapter extends BaseAdapter {
	List<MessageDto> listData = new ArrayList<MessageDto>();
	/**
	 * Shared field reassigned on every getView call; it only ever points at the current row's
	 * holder.
	 */
	MessageList holder = null;
    Activity activity;
private int resourceId;
Context context;
private Dialog loadingDialog;
public ImageLoader imageLoader;


public MessageItemAdapter(Activity a, List<MessageDto> listData) {
  Log.i("MessageDto:", ""+listData.size());
  Log.i("MessageDto:", ""+listData);
  activity=a;
  this.listData=listData;
  imageLoader= new ImageLoader(activity.getApplicationContext());
 }

@Override
public int getCount() {
 return this.listData.size();
}

/**
 * getItem returns null and getItemId returns 0 for every position, so callers cannot use them to
 * get at the message data.
 */
@Override
public Object getItem(int position) {
  return null;
}

@Override
public long getItemId(int position) {
  return 0;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	 // A fresh row is inflated and its views looked up once; a recycled row gets its holder back
	 // from the tag.
	 if (convertView == null) {
         holder = new MessageList();
         convertView = LayoutInflater.from(activity).inflate(R.layout.message_list_item, null);
         holder.type = (TextView) convertView.findViewById(R.id.message_type);
         holder.title = (TextView) convertView.findViewById(R.id.message_title);
         holder.date = (TextView) convertView.findViewById(R.id.message_date);
         holder.ll_content_with_image = (LinearLayout)convertView.findViewById(R.id.ll_content_with_image);
         holder.image = (SimpleDraweeView) convertView.findViewById(R.id.message_image);
         holder.content = (TextView) convertView.findViewById(R.id.message_content);
         holder.content_no_image = (TextView) convertView.findViewById(R.id.content_no_image);
         convertView.setTag(holder);
     } else {
          holder = (MessageList) convertView.getTag();
     }
	 MessageDto dto= listData.get(position);
	 // 1 shows the activity label, 2 the notification label, 3 the order label, and any other
	 // value falls back to the notification label.
	 int type = dto.getType();
	 if(type == 1){
		 holder.type.setText(R.string.message_type_activity);
	 }else if(type ==2){
		 holder.type.setText(R.string.message_type_notification);
	 }else if(type ==3){
		 holder.type.setText(R.string.message_type_order);
	 }else{
		 holder.type.setText(R.string.message_type_notification);
	 }
	 holder.title.setText(dto.getTitle());
	 holder.date.setText(dto.getSentDate());

	 String imgUrl = dto.getImgUrl();
	 // A null or whitespace-only URL counts as no image. Both branches set the visibility of both
	 // content views, so a recycled row never shows the previous message's layout.
	 if(imgUrl != null && !imgUrl.trim().isEmpty()){
		 holder.ll_content_with_image.setVisibility(View.VISIBLE);
		 holder.content_no_image.setVisibility(View.GONE);
		 holder.image.setImageURI(imgUrl);
		 holder.content.setText(dto.getContent());
	 }else{
		 holder.ll_content_with_image.setVisibility(View.GONE);
		 holder.content_no_image.setVisibility(View.VISIBLE);
		 holder.content_no_image.setText(dto.getContent());
	 }
	 
	 return convertView;
 }
 class MessageList {

  private TextView type;
  private TextView title;
  private TextView date;
  private LinearLayout ll_content_with_image;
  private SimpleDraweeView image;
  private TextView content;
  private TextView content_no_image;
 }
  
}
