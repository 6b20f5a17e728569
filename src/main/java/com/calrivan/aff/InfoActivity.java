/*
 * Collects a merchant's name, business scope and address, posts them with the mobile number stored
 * in the userInfo preferences, and reacts to the reply. save() checks the three fields and sends
 * the request. handler runs on the main looper and reads the status: it either stores the mobile
 * and opens MainActivity, or shows the server's message. The fields merchantName, busniessScope,
 * businessAddress and mobile are shared by save() and handler, and save() sets them before
 * sending. The back arrow and the hardware back key both send the user to SigninActivity with the
 * task cleared.
 */
package com.calrivan.aff;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.util.HttpUtil;

public class InfoActivity extends AppCompatActivity {
	private LinearLayout ll_back;
	private EditText et_business_scope;
	private EditText et_business_address;
	private EditText et_merchant_name;
	private Button save;
	/**
	 * Filled by save() and read again by handler when the reply arrives; on success mobile is
	 * written back to preferences.
	 */
	String merchantName, busniessScope, businessAddress, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTranslucentStatus();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(InfoActivity.this, SigninActivity.class);
				// NEW_TASK with CLEAR_TASK removes every activity in the task, so pressing back on
				// the sign-in screen cannot return to this form.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

	}

	public void save() {
		et_merchant_name = (EditText) findViewById(R.id.et_merchant_name);
		et_business_scope = (EditText) findViewById(R.id.et_business_scope);
		et_business_address = (EditText) findViewById(R.id.et_business_address);
		merchantName = et_merchant_name.getText().toString().trim();
		busniessScope = et_business_scope.getText().toString().trim();
		businessAddress = et_business_address.getText().toString().trim();
		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Falls back to an empty string when no mobile has been stored, and that empty value is
		// still sent.
		mobile = sharedPreferences.getString("mobile", "");
		// Each of the three fields must be non-empty after trimming; for example a name of only
		// spaces becomes "", so the toast shows and nothing is sent.
		if (!TextUtils.isEmpty(merchantName) && !TextUtils.isEmpty(busniessScope) && !TextUtils.isEmpty(businessAddress)) {
			JSONObject param = new JSONObject();
			param.put("mobile", mobile);
			param.put("merchantName", merchantName);
			// The request key is spelled busniessScope; renaming it changes the JSON body that is
			// posted.
			param.put("busniessScope", busniessScope);
			param.put("businessAddress", businessAddress);
			HttpUtil.doJsonPost(handler, "https://www.shop-api.example:443/finishInfo", param.toJSONString());
		} else {
			Toast.makeText(this, "商户名称、经营范围和地址不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Built on the UI thread, so replies run on the main looper; msg.obj is the response body
	 * string, or null when the request failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response = (String) msg.obj;
			if (response == null) {
				return;
			}
			JSONObject responseObject = JSONObject.parseObject(response);
			// getIntValue yields 0 when status is missing, so such a reply takes the else branch
			// and shows the message.
			int status = responseObject.getIntValue("status");
			if (status == 200) {
			    SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("mobile", mobile);
				// commit writes synchronously, so the mobile is saved before MainActivity starts.
				editor.commit();
				Intent finishSignIn = new Intent(InfoActivity.this, MainActivity.class);
				finishSignIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(finishSignIn);
			} else {
				Toast.makeText(getApplicationContext(), responseObject.getString("message"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	protected void setTranslucentStatus() {
		// Only API 19 takes the first branch (KITKAT up to but not including KITKAT_WATCH); API 20
		// matches neither branch, and API 21 and later lay out under a transparent status bar with
		// stable insets.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * 按键监听,返回键回到登录页
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish() does not run; any other
		// key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent signin = new Intent(this, SigninActivity.class);
			signin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(signin);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showToast() {
		Toast.makeText(this, "请完善用户信息", Toast.LENGTH_LONG).show();
	}
}
