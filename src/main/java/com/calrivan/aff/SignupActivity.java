/*
 * Runs the mobile-number signup screen. It checks the phone and captcha fields, posts them as JSON
 * through HttpUtil, and turns each reply into saved user data or a toast. Two MyHandler instances
 * receive the replies, one per request kind, and pass the parsed result back to the activity
 * through a weak reference. A successful signup writes the returned user fields into the
 * "userInfo" preferences. It then either closes, when launched with returnFlag "GoodsDetail", or
 * starts MainActivity in a fresh task.
 */
package com.calrivan.aff;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.NetworkUtil;

import java.lang.ref.WeakReference;

public class SignupActivity extends AppCompatActivity {
    private static String TAG = "SignupActivity";
    /**
     * Holds the most recently created signup activity, because onCreate assigns it on every
     * creation.
     */
    static SignupActivity instance;

    //倒计时
    private int recLen = 60;
    /**
     * returnFlag comes from the launching intent and is refreshed by onNewIntent; mobile,
     * inviteCode and captcha are captured by signUp, and mobile_value by the captcha button.
     */
    private String returnFlag, mobile, inviteCode, captcha, mobile_value;
    private EditText et_mobile, et_inviteCode, et_captcha;
    private Button signUp, btn_captcha;
    private TextView tv_agreement;
    private LinearLayout ll_back;
    private TextView textView9;
    /**
     * The flag given at construction selects the parsing branch in handleMessage: 1 for signup
     * replies, 2 for captcha replies.
     */
    private MyHandler signUpHandler = new MyHandler(this, 1);
    private MyHandler captchaHandler = new MyHandler(this, 2);


    /**
     * Keeps only a weak reference to the activity, so a reply still in the queue does not keep a
     * closed screen reachable.
     */
    private static class MyHandler extends Handler {
        int flag = -1;
        WeakReference<SignupActivity> weakReference;

        MyHandler(SignupActivity activity, int flag) {
            weakReference = new WeakReference<>(activity);
            this.flag = flag;
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast expects a String body; an object of another type would throw
            // ClassCastException here.
            String strData = (String) msg.obj;
            // A message with no string body, or one that comes after the activity is gone, has
            // nothing to parse or show, so it is dropped; so is a body that is not JSON.
            if (strData == null || weakReference.get() == null) {
                return;
            }
            JSONObject jsonObject;
            try {
                jsonObject = JSONObject.parseObject(strData);
            } catch (JSONException e) {
                return;
            }
            switch (flag) {
                case 1:
                    try {
                        // fastjson's getIntValue yields 0 for a missing status, so such a reply
                        // takes the message branch.
                        int status = jsonObject.getIntValue("status");
                        // Only status 200 counts as success; the "data" object is mapped onto
                        // UserDto and handed to checkSignUp, which saves it and navigates.
                        if (status == 200) {
                            UserDto userDto = jsonObject.getJSONObject("data")
                                    .toJavaObject(UserDto.class);
                            weakReference.get().checkSignUp(userDto);
                        } else {
                            String msgString = jsonObject.getString("message");
                            weakReference.get().showResponseMessage(msgString);
                        }
                    } catch (JSONException e) {
                        // A malformed success body is only logged, so the user sees no toast in
                        // this case.
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case 2:
                    int status = jsonObject.getIntValue("status");
                    // For captcha replies only status 400 shows the server message; any other
                    // status shows nothing, and the countdown keeps running either way.
                    if (status == 400) {
                        String msgString = jsonObject.getString("message");
                        weakReference.get().showResponseMessage(msgString);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        instance = this;
        // returnFlag is read before any request can be sent, so checkSignUp always sees the flag
        // of the launching intent.
        processExtraData();
        setTranslucentStatus();
        et_mobile = findViewById(R.id.et_mobile);
        et_inviteCode = findViewById(R.id.et_inviteCode);
        et_captcha = findViewById(R.id.et_captcha);
        //注册
        signUp = (Button) findViewById(R.id.signUp);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
        tv_agreement = findViewById(R.id.tvbtn_agreement);
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toAgreement = new Intent(v.getContext(), AgreementActivity.class);
                startActivity(toAgreement);
            }
        });
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 直接登录
        textView9 = findViewById(R.id.textView9);
        textView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空登录信息
                SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.commit();
                Intent intent = new Intent(SignupActivity.this, SigninActivity.class);
                startActivity(intent);
                finish();
            }
        });
        //验证码
        btn_captcha = findViewById(R.id.btn_captcha);
        btn_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            /**
             * 获取验证码按钮
             */
            public void onClick(View v) {
                // A result of 0 is treated as no connection, and no request or countdown is
                // started.
                if (NetworkUtil.checkedNetWorkType(SignupActivity.this) == 0) {
                    Toast.makeText(SignupActivity.this, "当前没有网络，请检查！", Toast.LENGTH_SHORT).show();
                    return;
                }
                mobile_value = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile_value)) {
                    Toast.makeText(SignupActivity.this, getString(R.string.phone_num_nonnull), Toast.LENGTH_SHORT).show();
                } else if (mobile_value.length() != 11) {
                    Toast.makeText(SignupActivity.this, getString(R.string.phone_num_invalid), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile", mobile_value);
                    HttpUtil.doJsonPost(captchaHandler, "https://www.signup-service.example:443/sendSms", jsonObject.toJSONString());
                    // 设置按钮为禁用状态
                    btn_captcha.setClickable(false);

                    // Runs 60000 ms with a tick every 1000 ms; integer division makes a tick at
                    // 59400 ms remaining show "59秒后重新发送".
                    new CountDownTimer(60 * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            btn_captcha.setText(String.format("%d秒后重新发送", millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            btn_captcha.setText(getString(R.string.send_captcha));
                            btn_captcha.setClickable(true);
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * The mobile number and captcha are required, but the invite code may be empty; the request
     * also carries any userId already stored in preferences.
     */
    public void signUp() {
        mobile = et_mobile.getText().toString().trim();
        inviteCode = et_inviteCode.getText().toString().trim();
        captcha = et_captcha.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(captcha)) {
            Toast.makeText(this, getString(R.string.phone_captcha_nonnull), Toast.LENGTH_SHORT).show();
        } else if (mobile.length() != 11) {
            Toast.makeText(this, getString(R.string.phone_num_invalid), Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            // The default is an empty string when no user has been saved yet.
            String userId = userInfo.getString("userId", "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", mobile);
            jsonObject.put("inviteCode", inviteCode);
            jsonObject.put("captcha", captcha);
            jsonObject.put("userId", userId);
            HttpUtil.doJsonPost(signUpHandler, "https://www.signup-service.example:443/userRegisterMobile/v200", jsonObject.toJSONString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first intent, and processExtraData
        // would keep the old returnFlag.
        setIntent(intent);
        processExtraData();
    }

    private void processExtraData() {
        returnFlag = getIntent().getStringExtra("returnFlag");
    }

    /**
     * 适配沉浸状态
     */
    protected void setTranslucentStatus() {
        // 版本>=19，<20
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 注册后跳转
     */
    private void checkSignUp(UserDto userDto) {
        // A null user shows a failure toast and leaves the stored preferences untouched.
        if (userDto == null) {
            Toast.makeText(this, getString(R.string.sign_in_failure), Toast.LENGTH_SHORT).show();
            return;
        }
        String openStep = userDto.getOpenStep();
        SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("mobile", userDto.getMobile());
        editor.putString("ownInviteCode", userDto.getOwnInviteCode());
        editor.putString("userId", userDto.getUserId());
        editor.putString("level", userDto.getLevel());
        editor.putString("levelName", userDto.getLevelName());
        editor.putString("openStep", openStep);
        // commit writes synchronously, so the next screen reads the new user data when it starts.
        editor.commit();
        // The null check comes first, so an intent without the extra falls through to
        // MainActivity.
        if (returnFlag != null && returnFlag.equals("GoodsDetail")) {
            //返回到对应的详情页
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the existing back stack, so pressing back
            // from MainActivity does not return to signup.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * A reply without a "message" field falls back to a fixed text, shown as a long toast.
     */
    private void showResponseMessage(String msgString) {
        if (msgString == null) {
            msgString = "未知错误";
        }
        Toast.makeText(this, msgString, Toast.LENGTH_LONG).show();
    }
}
