/*
 * Feeds a menu grid: each HomeMenuDto becomes an icon-and-label cell, and a click is routed by the
 * entry's type code to a category, goods-list, sign-in or web screen. Two codes start network
 * chains instead. "i1" posts the stored user id, and handlerUserInfo picks a binding, invite or
 * share screen. "t2" stores the entry in fields and fetches the user into handleUser; on success
 * that posts a link request whose reply reaches handlerActivityUrl, which opens the link through
 * AlibcTrade. The fields activityId, title, webflag and objectValueList carry the clicked entry
 * across these callbacks, so a later click overwrites them.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.AliCategoryActivity;
import com.calrivan.aff.BindMobileActivity;
import com.calrivan.aff.GoodsListActivity;
import com.calrivan.aff.InvitePersonActivity;
import com.calrivan.aff.JdCategoryActivity;
import com.calrivan.aff.JhsCategoryActivity;
import com.calrivan.aff.PddCategoryActivity;
import com.calrivan.aff.PhbCategoryActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.ShareActivity;
import com.calrivan.aff.SigninActivity;
import com.calrivan.aff.TabbaoBingActivity;
import com.calrivan.aff.TbCategoryActivity;
import com.calrivan.aff.TqgCategoryActivity;
import com.calrivan.aff.WebActivity;
import com.calrivan.aff.dto.GoodsDetailDto;
import com.calrivan.aff.dto.HomeMenuDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.wxapi.BindingWechatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuAdapter extends BaseAdapter{

	private Activity activity;
	/**
	 * Static, so each new adapter's constructor replaces the inflater used by every instance of
	 * this class.
	 */
	private static LayoutInflater inflater = null;
	private List<HomeMenuDto> listData;
	/**
	 * activityId, title and webflag are written by the t2 click and read later by handleUser and
	 * handlerActivityUrl, not at click time.
	 */
	private String activityId;
	private String title;
	private String clickUrl;
	private String goodsLink;
	private String couponShareUrl;
	/**
	 * Replaced by a fresh request object in handleUser each time the t2 chain reaches the link
	 * request.
	 */
	private GoodsDetailDto dto = new GoodsDetailDto();
	/**
	 * Cleared on every t2 click and given the entry's activityId in handleUser, so one click's
	 * request carries that one id.
	 */
	private List<String> objectValueList = new ArrayList<String>();
	/**
	 * When non-blank it is sent as supply; otherwise webflag is sent as flag.
	 */
	private String supply;
	private String webflag;
	private ImageLoader imageLoader;
    /**
     * The default Handler constructor binds to the Looper of the thread that builds the adapter,
     * so these callbacks and the screens they start run on that thread.
     */
    Handler handlerUserInfo = new Handler() {
            @Override  
            public void handleMessage(Message msg) {  
            	// The response body is expected as a JSON string in msg.obj; a null body is
            	// ignored.
            	String htmls = (String)msg.obj; 
            	if(htmls != null){
            		JSONObject jo =  JSONObject.parseObject(htmls);
        			// Any status other than 200 ends quietly, with no message to the user.
        			int status = jo.getIntValue("status");
        			if (status != 200 ) {
    					return;
    				}
        		   	JSONObject jo2 = jo.getJSONObject("data");
        			UserDto dto = jo2.toJavaObject(UserDto.class);
        			
        			// A null openStep does nothing. "1" opens BindMobileActivity, "2" opens
        			// BindingWechatActivity, and any other value picks by level: "5" opens
        			// InvitePersonActivity, everything else ShareActivity.
        			if(dto != null && dto.getOpenStep() != null){
        				if ("1".equals(dto.getOpenStep())) {
    						Intent intent = new Intent();
    						intent.putExtra("returnFlag", "GoodsDetail");
    						intent.setClass(activity, BindMobileActivity.class);
    						activity.startActivity(intent);
    					} else if("2".equals(dto.getOpenStep())){
    						Intent intent = new Intent();
    						intent.putExtra("returnFlag", "GoodsDetail");
    						intent.setClass(activity, BindingWechatActivity.class);
    						activity.startActivity(intent);
    					} else {
    						if("5".equals(dto.getLevel())){ 
                				Intent intent = new Intent(activity, InvitePersonActivity.class);
                				activity.startActivity(intent);
                			}else{
                				Intent intent = new Intent(activity, ShareActivity.class);
                				activity.startActivity(intent);
                			}
    					}
        			}
            	}
            }  
        }; 
	/**
	 * Second step of the t2 chain. In this class it is only posted to from the t2 click, which has
	 * set webflag to "t2", so checkUserInfo here tests the Taobao pid.
	 */
	Handler handleUser = new Handler() {
        @Override  
        public void handleMessage(Message msg) {  
        	JSONObject jo2 =  JSONObject.parseObject((String)msg.obj);
			int status = jo2.getIntValue("status");
			if (status != 200 ) {
				return;
			}
		   	JSONObject jo = jo2.getJSONObject("data");
			UserDto dto = jo.toJavaObject(UserDto.class);
			// When checkOpenStep returns false it has already started a binding screen, so nothing
			// more happens here.
			if(checkOpenStep(dto)){
				// A missing pid for the entry's type sends the user to TabbaoBingActivity with a
				// short toast instead of requesting a link.
				if(!checkUserInfo(dto, webflag, supply)){
					Intent intent = new Intent(activity,TabbaoBingActivity.class);
					activity.startActivity(intent);
					Toast.makeText(activity, "请进行淘宝渠道认证", Toast.LENGTH_SHORT).show();
		
				}else{
					
					// The user's media ids and all three pids are copied into the request
					// alongside the stored click URLs.
					GoodsDetailDto gDto = new GoodsDetailDto();
					MenuAdapter.this.dto = gDto;
					gDto.setMediaId(dto.getMediaId());
					gDto.setMediaZoneId(dto.getMediaZoneId());
					gDto.setPddPid(dto.getPddPid());
					gDto.setTbPid(dto.getTbPid());
					gDto.setJdPid(dto.getJdPid());
					// Appends after the click's clear(), so the list holds the clicked entry's id.
					objectValueList.add(activityId);
					gDto.setObjectValueList(objectValueList);
					gDto.setClickUrl(clickUrl);
					gDto.setCouponShareUrl(couponShareUrl);
					if (supply != null && !supply.trim().isEmpty()) {
						gDto.setSupply(supply);
					} else {
						gDto.setFlag(webflag);
					}

					// The reply is delivered to handlerActivityUrl, the last step of the chain.
					HttpUtil.doJsonPost(handlerActivityUrl, "https://api.example:443/clickUrl/queryActiveClickUrl/v200",
							JSONObject.toJSONString(gDto));
				}
			}
        }  
    }; 
    /**
     * Final step of the t2 chain: turns the server's link into an AlibcTrade open.
     */
    Handler handlerActivityUrl = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
        	JSONObject jo2 =  JSONObject.parseObject((String)msg.obj);
			int status = jo2.getIntValue("status");
			if(status == 200){
				// data is parsed again from its string form; if that yields null, nothing opens.
				JSONObject jo = JSONObject.parseObject(jo2.getString("data"));
				if(jo == null){
					return;
				}
				goodsLink = jo.getString("link");
				// Held in a final local so the failure callback can read it; it shadows the title
				// field.
				final String title = jo.getString("title");
				AlibcShowParams alibcShowParams = new AlibcShowParams();
				alibcShowParams.setOpenType(OpenType.Native);
		        alibcShowParams.setClientType("taobao");
		       alibcShowParams.setBackUrl("alisdk://");
		       alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
		       	String appKey = "";
		      	String secretKey = "";
		   		String openId="";
		       AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(appKey,secretKey,openId);
		       alibcTaokeParams.setPid("YOUR_TAOKE_PID");
		       HashMap<String, String> exParams = new HashMap<>();
		       AlibcTrade.openByUrl(activity,"",goodsLink,null,new WebViewClient(), new WebChromeClient(), alibcShowParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
		               @Override
		               public void onTradeSuccess(AlibcTradeResult tradeResult) {
		                   AlibcLogger.i("TAG","request success");
		               }

		               @Override
		               public void onFailure(int code, String msg) {
		                   AlibcLogger.e("TAG","code="+code+", msg="+msg);
		                   // Only code -1 falls back to WebActivity. It passes webflag and
		                   // activityId as they stand when the callback fires, and other codes are
		                   // only logged.
		                   if(-1==code){
		                       Intent intent=new Intent(activity,WebActivity.class);
		                       intent.putExtra("flag",webflag);
		                       intent.putExtra("activityId", activityId);
		                       intent.putExtra("title", title);
		                       activity.startActivity(intent);
		                   }
		               }
		           });
			}
        }  
    };   
	/**
	 * The list is kept by reference, so changes the caller makes show up on the next getCount and
	 * getView.
	 */
	public MenuAdapter(Activity a, List<HomeMenuDto> listData) {
		activity = a;
		this.listData = listData;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the HomeMenuDto, so callers of getItem get an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; only a null convertView inflates gridview_item.
		View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.gridview_item, null);
        ImageView menu_image = (ImageView) vi.findViewById(R.id.menu_image);
        TextView menu_text = (TextView) vi.findViewById(R.id.menu_text);
        LinearLayout ll_menu = (LinearLayout) vi.findViewById(R.id.ll_menu);
        final HomeMenuDto data = listData.get(position);
		// A new ImageLoader is built on every getView call and overwrites the field.
		imageLoader = new ImageLoader(activity);
        imageLoader.DisplayImage(data.getCategoryUrl(),activity, menu_image);
        menu_text.setText(data.getName());
        // A color string that fails to parse is logged and leaves the layout's default text color.
        try {
        	menu_text.setTextColor(Color.parseColor(data.getFontColor()));
		} catch (Exception e) {
			Log.e("sfy","menu_text.setTextColor exception");
		}
        
        ll_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dispatch by type code: a1, j1, p1, t1, t3, t4 and t5 open category screens, most
				// with the banner URLs as a JSON string. t2 and i1 start network chains, and any
				// other code opens GoodsListActivity with flag "a1".
				if (data.getType().equals("a1")) {
					Intent intent = new Intent(v.getContext(), AliCategoryActivity.class);
					v.getContext().startActivity(intent);
				}else if(data.getType().equals("j1")){
					Intent intent = new Intent(v.getContext(), JdCategoryActivity.class);
					intent.putExtra("banner", JSON.toJSONString(data.getBannerUrls()));
					v.getContext().startActivity(intent);
				}else if(data.getType().equals("p1")){
					Intent intent = new Intent(v.getContext(), PddCategoryActivity.class);
					intent.putExtra("banner", JSON.toJSONString(data.getBannerUrls()));
					v.getContext().startActivity(intent);
				}else if(data.getType().equals("t1")){
					Intent intent = new Intent(v.getContext(), TbCategoryActivity.class);
					intent.putExtra("banner", JSON.toJSONString(data.getBannerUrls()));	
					// t1 passes the entry's categoryId under the key "activityId" and its own type
					// as "flag".
					intent.putExtra("activityId",data.getCategoryId());
					intent.putExtra("flag",data.getType());
					v.getContext().startActivity(intent);
				}else if(data.getType().equals("t2")){
					// These fields must be set before the request, because handleUser and
					// handlerActivityUrl read them when the replies arrive.
					webflag = data.getType();
					activityId = data.getCategoryId();
					title = data.getName();
					SharedPreferences preferences = activity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
					String mobile = preferences.getString("mobile", "");
					String userId = preferences.getString("userId", "");
					objectValueList.clear();
					// An empty stored userId (the default when absent) means not signed in, so the
					// sign-in screen opens instead of the request.
					if(userId == null || "".equals(userId)){
						Intent intent = new Intent(activity, SigninActivity.class);
						activity.startActivity(intent);
					}else{
						UserDto dto = new UserDto();
						dto.setMobile(mobile);
						dto.setUserId(userId);
						HttpUtil.doJsonPost(handleUser, "https://api.example:443/queryUserInfoById/v200", JSONObject.toJSONString(dto));
					}
				}else if(data.getType().equals("t3")){
					Intent intent = new Intent(v.getContext(), TqgCategoryActivity.class);
					intent.putExtra("banner", JSON.toJSONString(data.getBannerUrls()));
					v.getContext().startActivity(intent);
				}else if(data.getType().equals("t4")){
					Intent intent = new Intent(v.getContext(), JhsCategoryActivity.class);
					intent.putExtra("banner", JSON.toJSONString(data.getBannerUrls()));
					v.getContext().startActivity(intent);
				}else if(data.getType().equals("t5")){
					Intent intent = new Intent(v.getContext(), PhbCategoryActivity.class);
					intent.putExtra("banner", JSON.toJSONString(data.getBannerUrls()));
					v.getContext().startActivity(intent);
				}else if(data.getType().equals("i1")){
					SharedPreferences preferences = activity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
					preferences.getString("level", "");
					String userId = preferences.getString("userId", "");
					if(userId == null || "".equals(userId)){
						Intent intent = new Intent(v.getContext(), SigninActivity.class);
						v.getContext().startActivity(intent);
					}else{
						// Unlike t2, only the userId is sent here, and the reply goes to
						// handlerUserInfo.
						UserDto dto = new UserDto();
						dto.setUserId(userId);
						HttpUtil.doJsonPost(handlerUserInfo, "https://api.example:443/queryUserInfoById/v200", JSONObject.toJSONString(dto));
					}
				}else{
					// Any unknown type becomes a goods list keyed by categoryId with the flag
					// fixed to "a1".
					Intent intent = new Intent(v.getContext(), GoodsListActivity.class);
					intent.putExtra("categoryId",data.getCategoryId());
					intent.putExtra("flag","a1");
					v.getContext().startActivity(intent);
				}
			}
		});
        
		return vi;
	}
	/**
	 * Returns false after starting a binding screen for openStep "1" (mobile) or "2" (WeChat); any
	 * other value, null included, returns true.
	 */
	private boolean checkOpenStep(UserDto dto) {
		if ("1".equals(dto.getOpenStep())) {
			Intent intent = new Intent();
			intent.putExtra("returnFlag", "GoodsDetail");
			intent.setClass(activity, BindMobileActivity.class);
			activity.startActivity(intent);
			return false;
		} else if("2".equals(dto.getOpenStep())){
			Intent intent = new Intent();
			intent.putExtra("returnFlag", "GoodsDetail");
			intent.setClass(activity, BindingWechatActivity.class);
			activity.startActivity(intent);
			return false;
		}

		return true;
	}
	/**
	 * Requires a non-blank id for the entry's platform: media id and zone for a1/a2, pddPid for
	 * p1/p2, tbPid for t1/t2, jdPid for j1/j2; other types pass. For example, type "t2" with tbPid
	 * "  " trims to empty and returns false.
	 */
	private boolean checkUserInfo(UserDto dto, String type, String supply) {
		if (type.equals("a1") || type.equals("a2")) {
			if (dto.getMediaId() == null || dto.getMediaId().trim().isEmpty()
					|| dto.getMediaZoneId() == null
					|| dto.getMediaZoneId().trim().isEmpty()) {
				return false;
			}
		} else if (type.equals("p1") || type.equals("p2")) {
			if (dto.getPddPid() == null || dto.getPddPid().trim().isEmpty()) {
				return false;
			}
		} else if (type.equals("t1") || type.equals("t2")) {
			if (dto.getTbPid() == null || dto.getTbPid().trim().isEmpty()) {
				return false;
			}
		} else if (type.equals("j1") || type.equals("j2")) {
			if (dto.getJdPid() == null || dto.getJdPid().trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
