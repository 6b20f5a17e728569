/*
 * Lets the user enter a new phone number, which must be 11 characters after trimming, and posts it
 * to a check endpoint. handlerNextStep reads the reply status. A status of 200 opens
 * NewMobileVerificationActivity for a result with the number as an extra; any other status shows
 * that the number is registered. onCreate also stores this instance in a static field and sets a
 * transparent status bar.
 */
package com.calrivan.aff;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.util.HttpUtil;

/**
 * 更换手机号码第一步，输入想要更换的手机号码
 *
 */
public class SetNewMobileActivity extends AppCompatActivity{

    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    static SetNewMobileActivity setNewMobileActivityInstance;
    private EditText etNewMobile;
    private Button btnNextStep;
    private LinearLayout llBack;
    private String userId;
    /**
     * Number read from the input on the last valid tap. The handler forwards this field, so it
     * sends whatever value the field holds when the reply arrives.
     */
    private String newMobileValue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_mobile);
        setTranslucentStatus();
        setNewMobileActivityInstance =  this;
        etNewMobile = findViewById(R.id.et_new_mobile);
        btnNextStep = findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                newMobileValue = etNewMobile.getText().toString().trim();
                // Only the length is checked here; whether the number is already registered is
                // left to the server.
                if (newMobileValue!=null&&newMobileValue.length()==11){
                    JSONObject userInfo=new JSONObject();
                    userInfo.put("mobile",newMobileValue);
                    //提交用户手机号码，验证手机是否已注册
                    HttpUtil.doJsonPost(handlerNextStep, "https://www.shop-api.example:443/checkMobileExit/v200", userInfo.toJSONString());
                }else {
                    Toast.makeText(SetNewMobileActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                }

            }
        });

        llBack = findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * Parses msg.obj as JSON and treats every status other than 200 as an already registered
     * number.
     */
    Handler handlerNextStep = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String)msg.obj;
            JSONObject json = JSONObject.parseObject(str);
            int status = json.getIntValue("status");


            if(status == 200){
                //进入下一步
                Intent intent = new Intent(SetNewMobileActivity.this,NewMobileVerificationActivity.class);
                intent.putExtra("newMobileValue",newMobileValue);
                // Started for a result with request code 0, carrying the entered number.
                startActivityForResult(intent,0);

            }else {
                //已经注册
                Toast.makeText(getApplicationContext(), "该手机号已注册", Toast.LENGTH_SHORT).show();
            }
        }
    };
    Handler handler = new Handler() {};
    //透明状态栏
    protected void setTranslucentStatus(){

        // On API 19 only the translucent flag is set. On API 21 and later, content is laid out
        // under a transparent status bar with the stable layout flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT&&android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT_WATCH){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }
}
