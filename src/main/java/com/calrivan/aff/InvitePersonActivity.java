/*
 * Lets a signed-in user enter an invite code and posts it together with their userId. inviteOk()
 * checks the code and sends it. handler shows the server's message for any status; on 200 it asks
 * for the user's profile by the stored mobile and closes the screen. handleUser then saves the
 * returned level into the userInfo preferences. userId is read from preferences once in onCreate,
 * so inviteOk() sends the value stored when the screen opened.
 */
package com.calrivan.aff;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;

public class InvitePersonActivity extends AppCompatActivity {
    private LinearLayout inviteBack;
    private EditText textInputInviteId;
    private String inputInviteId;
    private String userId;
    private Button inviteOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inivite_person);
        setTranslucentStatus();

        textInputInviteId = (EditText) this.findViewById(R.id.text_input_invite_id);
        inviteBack = (LinearLayout) this.findViewById(R.id.ll_back);
        inviteBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only finishes this screen and returns to the activity that opened
                // it.
                finish();
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Empty string when no userId is stored; it is still sent as is.
        userId = sharedPreferences.getString("userId", "");
        inviteOK = (Button) this.findViewById(R.id.invite_ok);
        inviteOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteOk();
            }
        });

    }

    /**
    * @description 确认邀请人操作
    **/
    public void inviteOk() {
        inputInviteId = textInputInviteId.getText().toString().trim();
        // The input is already trimmed, so a code of only spaces counts as empty and shows the
        // prompt without sending a request.
        if (TextUtils.isEmpty(inputInviteId.trim())) {
            Toast.makeText(this, "请输入邀请码", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject param = new JSONObject();
            param.put("inviteCode", inputInviteId);
            param.put("userId", userId);
            HttpUtil.doJsonPost(handler, "https://www.shop-api.example:443/userUpdateInvitecode/v203", param.toJSONString());
        }
    }
    /**
    * @description 确认邀请人响应处理
    **/
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            JSONObject responseObject = JSONObject.parseObject(response);
            int status = responseObject.getIntValue("status");
            String message = responseObject.getString("message");
            // The toast is shown before the status check, so success and failure both display the
            // server text.
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            if(200 == status) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String mobile = sharedPreferences.getString("mobile", "");
                UserDto userDto = new UserDto();
                userDto.setMobile(mobile);
                // Fetches the profile by the stored mobile so that handleUser can refresh the
                // cached level after the invite code is accepted.
                HttpUtil.doJsonPost(handleUser, "https://www.shop-api.example:443/queryUserInfoByMobile/v108", JSONObject.toJSONString(userDto));
                // finish() runs right after the profile request is posted, without waiting for its
                // reply.
                finish();
            }
        }
    };
    /**
    * @description 被邀请人信息响应处理
    **/
    Handler handleUser = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            JSONObject userObject = JSONObject.parseObject(response);
            // The top-level reply object is mapped onto UserDto directly, and only its level is
            // copied into preferences under "level".
            UserDto userDto = userObject.toJavaObject(UserDto.class);
            SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("level", userDto.getLevel());
            editor.commit();
        }
    };

    protected void setTranslucentStatus() {
        // Only API 19 sets the translucent status flag, and API 20 matches neither branch; API 21
        // and later lay out under a transparent status bar with stable insets.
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
}
