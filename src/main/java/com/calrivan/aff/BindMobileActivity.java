/*
 * Links a mobile number to the stored user in three steps: the user enters a number, requests an
 * SMS code, then enters the code and submits. The send button posts the number to the SMS endpoint
 * and locks itself for a 60-second countdown; its reply goes to a handler that does nothing with
 * it. Submit checks the inputs locally, then posts userId, mobile and captcha. On status 200,
 * parseUserInfo saves the returned user fields to the userInfo preferences and opens MainActivity.
 * The textView9 link clears all saved user info and returns to SigninActivity.
 */
package com.calrivan.aff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.ToastUtil;

public class BindMobileActivity extends AppCompatActivity {

    private TextView btnSendVerificationCode;
    private EditText etVerificationCode;
    private EditText et_mobile;
    private TextView textView9;
    private Button btn_commit;
    private String verificationCodeValue;
    private String mobileValue;
    private String mobile;
    private String userId;

    private LinearLayout llBack;

    /**
     * Points to the most recently created instance, since onCreate assigns it.
     */
    static BindMobileActivity bindMobileActivityInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        setTranslucentStatus();

        bindMobileActivityInstance = this;

        // Read once here, with an empty string when nothing is stored, and sent unchanged on
        // submit.
        userId = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", "");

        btnSendVerificationCode = (TextView) findViewById(R.id.btn_send_verification_code);

        btnSendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonBody = new JSONObject();
                // The number is sent as typed, after trimming. The empty and 11-digit checks apply
                // only on submit.
                mobile = et_mobile.getText().toString().trim();
                jsonBody.put("mobile", mobile);

                String url = "https://api.shop.example:443/sendSms";
                HttpUtil.doJsonPost(handler, url, jsonBody.toJSONString());

                // Clicks are disabled before the countdown starts, so repeated taps cannot start
                // overlapping requests and timers during the 60 seconds.
                btnSendVerificationCode.setClickable(false);
               CountDownTimer timer = new CountDownTimer(60000, 1000){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division floors the seconds. For example, 59500 ms remaining
                        // shows 59.
                        btnSendVerificationCode.setText(millisUntilFinished / 1000 + "秒后重新发送");
                    }

                    @Override
                    public void onFinish() {
                        btnSendVerificationCode.setText("发送验证码");
                        btnSendVerificationCode.setClickable(true);
                    }
                }.start();
            }
        });

        textView9 = (TextView) findViewById(R.id.textView9);
        textView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the cleared preferences synchronously, so every stored key, userId
                // included, is gone before SigninActivity opens.
                SharedPreferences userInfoSharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=userInfoSharedPreferences.edit();
                editor.clear();
                editor.commit();

                Intent intent = new Intent(BindMobileActivity.this, SigninActivity.class);
                startActivity(intent);

                finish();
            }
        });

        etVerificationCode = (EditText) findViewById(R.id.et_verification_code);

        et_mobile =(EditText)  findViewById(R.id.et_mobile);

        btn_commit = (Button) findViewById(R.id.button_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationCodeValue = etVerificationCode.getText().toString().trim();
                mobile = et_mobile.getText().toString().trim();

                // Checks run in order: empty number, length other than 11, empty code, code length
                // other than 6. The first failure shows its toast and nothing is sent; for
                // example, a 10-character number stops at the second check.
                if (mobile.trim() == null || "".equals(mobile.trim())) {
                    ToastUtil.showShort(BindMobileActivity.this, "手机号不能为空");
                } else if (mobile.trim().length() != 11) {
                    ToastUtil.showShort(BindMobileActivity.this, "请输入正确的手机号码");
                } else if (TextUtils.isEmpty(verificationCodeValue)) {
                    ToastUtil.showShort(BindMobileActivity.this, "验证码不能为空");
                } else if (etVerificationCode.length() != 6) {
                    ToastUtil.showShort(BindMobileActivity.this, "验证码位数不正确");
                } else {
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("userId", userId);
                    jsonBody.put("mobile", mobile);
                    jsonBody.put("captcha", verificationCodeValue);

                    String url = "https://api.shop.example:443/userBindingMobile/v203";
                    HttpUtil.doJsonPost(handlerCommit, url, jsonBody.toJSONString());

                }
            }
        });

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindMobileActivity.this.finish();
            }
        });
    }

    // 发送验证码的结果不做处理
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    /**
     * A non-200 status shows the server's "message" text. Status 200 maps "data" onto a UserDto.
     */
    Handler handlerCommit = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            JSONObject jsonObject = JSONObject.parseObject(result);
            int status = jsonObject.getIntValue("status");
            if (status == 200) {
                JSONObject userInfoData = jsonObject.getJSONObject("data");
                UserDto userDto = userInfoData.toJavaObject(UserDto.class);
                parseUserInfo(userDto);
            } else {
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * A null dto returns without navigating, so the user stays on this screen. A dto with no
     * userId saves nothing but still opens MainActivity.
     */
    private void parseUserInfo(UserDto userDto) {
        if (userDto == null) {
            return;
        }
        if (userDto.getUserId() != null) {
            SharedPreferences userInfoSharedPreferences = BindMobileActivity.this.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
            //将用户信息放入UserInfo  中
            SharedPreferences.Editor editor=userInfoSharedPreferences.edit();
            editor.putString("mobile", userDto.getMobile());
            editor.putString("ownInviteCode", userDto.getOwnInviteCode());
            editor.putString("userId", userDto.getUserId());
            editor.putString("level", userDto.getLevel());

            editor.putString("levelName", userDto.getLevelName());

            editor.putString("openStep", userDto.getOpenStep());


            // commit writes synchronously, so the values are stored before MainActivity starts.
            editor.commit();
        }

        startActivity(new Intent(BindMobileActivity.this, MainActivity.class));
        // Finishing here means Back from MainActivity does not return to this screen.
        finish();
    }

    /**
     * API 19 alone gets the translucent flag. On API 21 and up, content is laid under the status
     * bar and the light-status-bar flag asks for dark icons, which the platform honours from API
     * 23. This version neither sets LAYOUT_STABLE nor changes the status bar colour.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);


        }
    }
}
