/*
 * Loads the stored user id and mobile from the "userInfo" preferences and fetches that user's
 * record by mobile to prefill the WeChat field. When the commit button is pressed, it posts the
 * field's text together with the user id. Both requests go through HttpUtil.doJsonPost, which
 * hands the response string to a Handler as msg.obj, so all parsing and view updates happen in the
 * two handleMessage methods. A status of 200 closes the screen and shows a success toast; any
 * other status toasts the server's message.
 */
package com.calrivan.aff;

import android.content.SharedPreferences;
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
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.ToastUtil;

public class EditWeChatActivity extends AppCompatActivity {
    private LinearLayout llBack;
    private EditText et_we_chat;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    static EditWeChatActivity editWeChatActivityInstance;
    private Button btn_commit;

    private String userId;
    private String mobile;
    private String url = "https://www.app-server.example:443/updateUserInfo/v203";

    /**
     * Holds the last text read from the input field and starts empty, so a commit always sends a
     * string value.
     */
    private String wxNumber = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_we_chat);
        setTranslucentStatus();
        editWeChatActivityInstance = this;
        SharedPreferences numberSharedPreferences = getSharedPreferences(
                "userInfo", MODE_PRIVATE);
        // Missing preferences fall back to "", and that empty id or mobile is sent to the server
        // unchanged.
        userId = numberSharedPreferences.getString("userId", "");
        mobile = numberSharedPreferences.getString("mobile", "");
        et_we_chat = (EditText) findViewById(R.id.et_we_chat);
        btn_commit = (Button) findViewById(R.id.button_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_we_chat.getText().toString() != null) {
                    wxNumber = et_we_chat.getText().toString();
                }

                // The body carries only wxNumber and userId, with the field text sent as typed,
                // including when it is empty.
                JSONObject param = new JSONObject();
                param.put("wxNumber", wxNumber);
                param.put("userId", userId);
                // The reply goes to handlerCommit rather than handler, because the commit response
                // wraps the user in status and data while the initial query does not.
                HttpUtil.doJsonPost(handlerCommit, url, param.toJSONString());

            }
        });

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditWeChatActivity.this.finish();
            }
        });
        // The query is sent only after et_we_chat is bound, since its handler writes into that
        // field.
        getData();
    }

    /*\
   * 获取用户数据
   * */
    private void getData() {
        JSONObject param = new JSONObject();
        param.put("mobile", mobile);
        HttpUtil.doJsonPost(handler, "https://www.app-server.example:443/queryUserInfoByMobile", param.toJSONString());
    }

    Handler handler = new Handler() {
        // Parses msg.obj directly as a UserDto with no status wrapper, and overwrites the field
        // only when the returned wxNumber is non-empty, so a blank server value keeps whatever
        // text is already there.
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            JSONObject jsonObject = JSONObject.parseObject(data);
            UserDto userDto = jsonObject.toJavaObject(UserDto.class);
            if (userDto.getWxNumber() != null && !"".equals(userDto.getWxNumber())) {
                et_we_chat.setText(userDto.getWxNumber());
            }
        }
    };

    /*\
  * 提交用户数据
  * */
    //提交修改数据
    Handler handlerCommit = new Handler() {
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            JSONObject jsonObject = JSONObject.parseObject(data);
            // getIntValue yields 0 when "status" is absent, so a missing status falls to the error
            // branch just like any value other than 200.
            if (jsonObject.getIntValue("status")==200) {
                JSONObject data2 = jsonObject.getJSONObject("data");
                UserDto userDto = data2.toJavaObject(UserDto.class);
                if (userDto.getWxNumber() != null && !"".equals(userDto.getWxNumber())) {
                    et_we_chat.setText(userDto.getWxNumber());
                }
                // The success toast uses SettingActivity.settingInstance as its context rather
                // than this activity, which is already finishing.
                EditWeChatActivity.this.finish();
                ToastUtil.showShort(SettingActivity.settingInstance, "提交成功");
            } else {
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        }
    };
    protected void setTranslucentStatus() {
        // Only API 19 takes the first branch, because KITKAT_WATCH is 20, and API 21 and up take
        // the second. API 20 therefore gets neither flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
