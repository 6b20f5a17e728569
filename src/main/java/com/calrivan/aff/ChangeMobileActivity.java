/*
 * Verifies the signed-in user's current mobile number with an SMS code before moving on to setting
 * a new one. The number is read from the "userInfo" preferences, shown masked, and posted to the
 * SMS endpoint when the send button is pressed; the button then stays disabled through a 60-second
 * countdown. The next-step button checks the typed code locally and posts it with the number.
 * handlerNextStep then opens SetNewMobileActivity on status 200 or shows the server's message
 * otherwise. Each new instance also stores itself in a static field.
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
import com.calrivan.aff.util.Util;

public class ChangeMobileActivity extends AppCompatActivity {
    private LinearLayout llBack;
    private TextView tvOldMobile;
    private Button btnSendVerificationCode;
    private EditText etVerificationCode;
    private Button btnNextStep;
    private String verificationCodeValue;
    private String mobile;
    private String mobileValue;
    /**
     * Assigned to each new instance in onCreate; nothing in this class resets it.
     */
    static ChangeMobileActivity changeMobileActivityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);
        setTranslucentStatus();
        changeMobileActivityInstance=this;
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // A missing entry yields an empty string, which is then masked for display and sent in
        // both requests.
        mobile=sharedPreferences.getString("mobile","");
        tvOldMobile = (TextView) findViewById(R.id.tv_old_mobile);
        tvOldMobile.setText(Util.getMaskMobile(mobile));

        btnSendVerificationCode = (Button) findViewById(R.id.btn_send_verification_code);
        btnSendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mobile", mobile);
                String url = "https://www.app-server.example:443/sendSms";
                // The reply is delivered to handler, whose handleMessage is empty, so the
                // countdown below starts whatever the outcome.
                HttpUtil.doJsonPost(handler, url, jsonObject.toJSONString());

                // Blocks repeat sends until onFinish makes the button clickable again 60 seconds
                // later.
                btnSendVerificationCode.setClickable(false);
                //创建一个倒计时对象
                new CountDownTimer(60000, 1000) {//第一个参数表示总时间，第二个参数表示间隔时间
                    // time is the milliseconds left; for example, 42500 ms shows 42, since integer
                    // division drops the remainder.
                    @Override
                    public void onTick(long time) {
                        //将倒计时剩余的时间显示在按钮上
                        btnSendVerificationCode.setText(String.valueOf(time / 1000) + "秒后重新发送");
                    }

                    @Override
                    public void onFinish() {
                        // Restores the original label and clickability once the full 60 seconds
                        // have passed.
                        btnSendVerificationCode.setText("发送验证码");
                        btnSendVerificationCode.setClickable(true);
                    }
                }.start();
            }
        });

        etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        btnNextStep = (Button) findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed value is what gets sent as "captcha".
                verificationCodeValue = etVerificationCode.getText().toString().trim();
                if (TextUtils.isEmpty(verificationCodeValue)) {
                    Toast.makeText(ChangeMobileActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if(etVerificationCode.length()!=6){
                    Toast.makeText(ChangeMobileActivity.this, "验证码位数不正确", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile", mobile);
                    jsonObject.put("captcha", verificationCodeValue);
                    String url = "https://www.app-server.example:443/changeMobile/checkCaptcha/v200";
                    // Only input that passes both checks reaches the server; the reply goes to
                    // handlerNextStep.
                    HttpUtil.doJsonPost(handlerNextStep, url, jsonObject.toJSONString());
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
    /**
     * Receives the send-SMS reply; its body is empty, so that reply is not read.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };
    Handler handlerNextStep = new Handler() {
        public void handleMessage(Message msg) {
            // The response body arrives as a string in msg.obj.
            String responseResult = (String) msg.obj;
            JSONObject jsonObject = JSONObject.parseObject(responseResult);
            // Only a status of exactly 200 moves on; fastjson's getIntValue gives 0 for a missing
            // field, which falls into the toast branch.
            if (jsonObject.getIntValue("status") == 200) {
                Intent intent=new Intent(ChangeMobileActivity.this,SetNewMobileActivity.class);
                // This activity is not finished, so backing out of the next screen returns here.
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        }
    };
    protected void setTranslucentStatus() {
        // On API 19 only (KITKAT up to but not including KITKAT_WATCH, 20) the translucent-status
        // flag is set; API 20 matches neither branch; from API 21 the layout extends behind the
        // status bar and the bar is made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
