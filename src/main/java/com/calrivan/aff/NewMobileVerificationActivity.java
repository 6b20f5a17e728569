/*
 * Checks the SMS code for a new mobile number passed in the newMobileValue extra. The send button
 * posts the number to sendSms and locks itself for 60 seconds with a countdown. The commit button
 * validates the typed code and posts userId, mobile and captcha to the binding endpoint. On status
 * 200, handlerCommit stores the number in the userInfo preferences, returns it as the result, and
 * finishes the earlier steps through their static instances before finishing itself.
 */
package com.calrivan.aff;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.util.HttpUtil;

/**
 * 更换手机号码第二步：验证新手机号码的短信验证码并把它绑定到用户，成功后返回结果并关闭更换手机号的各步页面。
 */
public class NewMobileVerificationActivity extends AppCompatActivity {
    private LinearLayout llBack;
    private TextView tvNewMobile;
    private Button btnSendVerificationCode;
    private EditText etVerificationCode;
    private Button btnCommit;
    private String newMobileValue;
    private String verificationCodeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mobile_verification);
        setTranslucentStatus();
        // Shown as received and sent unchanged in both the SMS request and the binding request.
        newMobileValue = getIntent().getStringExtra("newMobileValue");
        tvNewMobile = (TextView) findViewById(R.id.tv_new_mobile);
        tvNewMobile.setText(newMobileValue);

        btnSendVerificationCode = (Button) findViewById(R.id.btn_send_verification_code);
        btnSendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mobile", newMobileValue);
                HttpUtil.doJsonPost(handler, "https://www.app-server.example:443/sendSms", jsonObject.toJSONString());

                // setClickable(false) blocks taps during the countdown without changing how the
                // button looks; onFinish restores it.
                btnSendVerificationCode.setClickable(false);
                // 60000 ms in total with 1000 ms ticks: at 59000 ms left the label shows 59 and
                // the suffix, and it counts down once per second.
                new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long time) {
                        btnSendVerificationCode.setText(String.valueOf(time / 1000) + "秒后重新发送");
                    }

                    @Override
                    public void onFinish() {
                        btnSendVerificationCode.setText("发送验证码");
                        btnSendVerificationCode.setClickable(true);
                    }
                }.start();
            }
        });

        etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verificationCodeValue = etVerificationCode.getText().toString().trim();
                // An empty code after trimming is reported first, so the length check below only
                // sees non-empty input.
                if (TextUtils.isEmpty(verificationCodeValue)) {
                    Toast.makeText(NewMobileVerificationActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if (etVerificationCode.length() != 6) {
                    Toast.makeText(NewMobileVerificationActivity.this, "验证码位数不正确", Toast.LENGTH_SHORT).show();
                } else {
                    // A userId that was never saved is sent as an empty string.
                    String userId = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", "");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId", userId);
                    jsonObject.put("mobile", newMobileValue);
                    jsonObject.put("captcha", verificationCodeValue);
                    HttpUtil.doJsonPost(handlerCommit, "https://www.app-server.example:443/userBindingMobile/v203", jsonObject.toJSONString());
                }
            }
        });

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // 发送验证码的结果不做处理
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    Handler handlerCommit = new Handler() {
        public void handleMessage(Message msg) {
            String responseResult = (String) msg.obj;
            // With no reply body nothing is shown and the screen stays open for another try.
            if (responseResult == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(responseResult);
            // The server's message is shown for every reply, whether it succeeded or not.
            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            if (jsonObject.getIntValue("status") == 200) {
                // The stored mobile is updated before any page closes, so screens that read
                // userInfo afterwards see the new number; commit writes synchronously.
                SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
                editor.putString("mobile", newMobileValue);
                editor.commit();
                // The caller receives the new number in a result extra of the same name.
                setResult(RESULT_OK, new Intent().putExtra("newMobileValue", newMobileValue));
                // 关闭更换手机号的前两步页面
                if (SetNewMobileActivity.setNewMobileActivityInstance != null) {
                    SetNewMobileActivity.setNewMobileActivityInstance.finish();
                }
                if (ChangeMobileActivity.changeMobileActivityInstance != null) {
                    ChangeMobileActivity.changeMobileActivityInstance.finish();
                }
                // A status other than 200 leaves all the pages open so the user can try again.
                finish();
            }
        }
    };

    /**
     * Status bar: the translucent flag on API 19 only, and a transparent bar drawn over on API 21
     * and later.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
