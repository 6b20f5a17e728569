/*
 * Collects a mobile number and an SMS code and turns a successful reply into a stored session.
 * Each network call goes through HttpUtil with its own MyHandler, and the handlers are told apart
 * by flag. The handlers hold the activity only weakly and call back into checkSignIn or
 * showResponseMessage. returnFlag is read from the launching intent and refreshed in onNewIntent.
 * It decides whether a successful sign-in just closes this screen or restarts MainActivity as a
 * fresh task.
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

/**
 * Signs in with a mobile number and an SMS code. The sign-up path also signs in a known mobile
 * whose code matches, so both screens post to it.
 */
public class SigninActivity extends AppCompatActivity {
    private static String TAG = "SigninActivity";

    /**
     * mobile_value is the number typed when a code is requested; mobile and captcha are read from
     * the fields again on each sign-in tap.
     */
    private String returnFlag, mobile, captcha, mobile_value;
    private EditText et_mobile, et_captcha;
    private Button signIn, btn_captcha;
    private TextView tv_signup;
    private LinearLayout ll_back;
    /**
     * A static nested handler holding a WeakReference keeps a pending message from holding on to
     * the activity; each instance's flag fixes which reply it parses.
     */
    private MyHandler signInHandler = new MyHandler(this, 1);
    private MyHandler captchaHandler = new MyHandler(this, 2);

    /**
     * flag 1 is the sign-in reply, 2 is the SMS captcha reply.
     */
    private static class MyHandler extends Handler {
        /**
         * The constructor replaces the -1. Any value other than 1 or 2 falls to default, and the
         * reply is ignored.
         */
        int flag = -1;
        WeakReference<SigninActivity> weakReference;

        MyHandler(SigninActivity activity, int flag) {
            weakReference = new WeakReference<>(activity);
            this.flag = flag;
        }

        @Override
        public void handleMessage(Message msg) {
            // A null body means no reply arrived, and nothing is shown.
            String strData = (String) msg.obj;
            if (strData == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(strData);
            // getIntValue gives 0 when status is absent, which matches neither 200 nor 400.
            int status = jsonObject.getIntValue("status");
            switch (flag) {
                case 1:
                    // A JSONException while reading the reply is only logged, and the screen stays
                    // unchanged.
                    try {
                        if (status == 200) {
                            UserDto userDto = jsonObject.getJSONObject("data")
                                    .toJavaObject(UserDto.class);
                            weakReference.get().checkSignIn(userDto);
                        } else {
                            weakReference.get().showResponseMessage(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case 2:
                    // Only an explicit 400 is reported for the captcha request. Any other status
                    // stays silent, and the countdown runs regardless.
                    if (status == 400) {
                        weakReference.get().showResponseMessage(jsonObject.getString("message"));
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
        setContentView(R.layout.activity_signin);
        // Read before the views are set up, so returnFlag is available to every click handler
        // below.
        processExtraData();
        setTranslucentStatus();
        et_mobile = findViewById(R.id.et_mobile);
        et_captcha = findViewById(R.id.et_captcha);
        //登录
        signIn = findViewById(R.id.signIn);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //注册
        tv_signup = findViewById(R.id.tv_signup);
        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // returnFlag is forwarded to SignupActivity, and this screen closes so that back
                // from sign-up skips it.
                Intent intent = new Intent(SigninActivity.this, SignupActivity.class);
                intent.putExtra("returnFlag", returnFlag);
                startActivity(intent);
                finish();
            }
        });
        //验证码
        btn_captcha = findViewById(R.id.btn_captcha);
        btn_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result of 0 stops here with a toast, before any request or countdown starts.
                if (NetworkUtil.checkedNetWorkType(SigninActivity.this) == 0) {
                    Toast.makeText(SigninActivity.this, "当前没有网络，请检查！", Toast.LENGTH_SHORT).show();
                    return;
                }
                mobile_value = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile_value)) {
                    Toast.makeText(SigninActivity.this, getString(R.string.phone_num_nonnull), Toast.LENGTH_SHORT).show();
                } else if (mobile_value.length() != 11) {
                    Toast.makeText(SigninActivity.this, getString(R.string.phone_num_invalid), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile", mobile_value);
                    HttpUtil.doJsonPost(captchaHandler, "https://www.signup-service.example:443/sendSms", jsonObject.toJSONString());
                    // The button locks right after posting rather than after the reply, so a
                    // failed send still waits out the full 60 seconds.
                    btn_captcha.setClickable(false);

                    new CountDownTimer(60 * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // 60 * 1000 ms with 1 s ticks: at 42000 ms left the label shows 42.
                            // onFinish restores the send text and unlocks the button.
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

    public void signIn() {
        mobile = et_mobile.getText().toString().trim();
        captcha = et_captcha.getText().toString().trim();
        // Both fields are trimmed first, so whitespace-only input counts as empty.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(captcha)) {
            Toast.makeText(this, getString(R.string.phone_captcha_nonnull), Toast.LENGTH_SHORT).show();
        } else if (mobile.length() != 11) {
            Toast.makeText(this, getString(R.string.phone_num_invalid), Toast.LENGTH_SHORT).show();
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", mobile);
            jsonObject.put("captcha", captcha);
            // The reply arrives on signInHandler, which is flag 1.
            HttpUtil.doJsonPost(signInHandler, "https://www.signup-service.example:443/userRegisterMobile/v200", jsonObject.toJSONString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because getIntent would otherwise keep returning the first intent,
        // and processExtraData reads from getIntent.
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
        // The two checks are separate ifs, but their ranges do not overlap: API 19 gets the
        // translucent flag, API 21 and later get the transparent bar, and API 20 gets neither.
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
     * 登录后跳转
     */
    private void checkSignIn(UserDto userDto) {
        // A null user is reported with a failure toast, and nothing is stored.
        if (userDto == null) {
            Toast.makeText(this, getString(R.string.sign_in_failure), Toast.LENGTH_SHORT).show();
            return;
        }
        // All session fields are written in one synchronous commit before any navigation, so the
        // next screen reads the new values.
        SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("mobile", userDto.getMobile());
        editor.putString("ownInviteCode", userDto.getOwnInviteCode());
        editor.putString("userId", userDto.getUserId());
        editor.putString("level", userDto.getLevel());
        editor.putString("levelName", userDto.getLevelName());
        editor.putString("openStep", userDto.getOpenStep());
        editor.commit();
        // Only the exact value GoodsDetail returns to the caller by finishing; null or any other
        // value restarts MainActivity.
        if (returnFlag != null && returnFlag.equals("GoodsDetail")) {
            //返回到对应的详情页
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, including any existing
            // MainActivity, so the new one starts alone with the signed-in state.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void showResponseMessage(String msgString) {
        // A reply without a message still gets fallback toast text.
        if (msgString == null) {
            msgString = "未知错误";
        }
        // Server messages use LENGTH_LONG, unlike the short validation toasts.
        Toast.makeText(this, msgString, Toast.LENGTH_LONG).show();
    }
}
