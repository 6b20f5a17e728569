/*
 * Shows the signed-in user's mobile, id, invite code and an invite-person row, and offers
 * sign-out. onCreate posts the mobile stored in userInfo to the user-info query. handler fills the
 * views from the UserDto in the reply and uses the user's level to decide how the invite row
 * behaves. Sign-out wipes the stored preferences and restarts MainActivity. getIdHandler parses
 * the same kind of reply into the userDto and userLevel fields.
 */
package com.calrivan.aff;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;

/**
 *
 * Description:设置
 *
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Holds the last instance created by onCreate; nothing here clears it when the screen
     * finishes.
     */
    static SettingActivity settingInstance;
    private TextView tv_mobile;
    private TextView tv_id;
    private Button signout;
    private String mobile;
    private LinearLayout ll_back;
    private LinearLayout settingInviteId;
    private TextView invitePersonCode;
    private String stringInvitePersonCode;
    /**
     * Written only by getIdHandler; handler uses its own local UserDto instead.
     */
    private UserDto userDto;
    /**
     * Set by both handlers and read by the invite row's click listener at tap time, so a tap sees
     * the level from the latest reply.
     */
    private String userLevel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTranslucentStatus();
        settingInstance = this;

        tv_mobile = (TextView) this.findViewById(R.id.tv_mobile);
        tv_id=(TextView) this.findViewById(R.id.tv_id);
        settingInviteId = (LinearLayout) this.findViewById(R.id.setting_invite_id);
        invitePersonCode = (TextView) this.findViewById(R.id.my_invite_person_code);

        // The mobile saved at sign-in is the only key used to look up the user.
        SharedPreferences userInfo = getSharedPreferences("userInfo",MODE_PRIVATE);
        mobile = userInfo.getString("mobile", "");
        JSONObject queryUserInfo = new JSONObject();
        queryUserInfo.put("mobile", mobile);
        // The reply arrives on handler, which fills the views; an unsaved mobile is sent as an
        // empty string.
        HttpUtil.doJsonPost(handler, "https://www.service.example:443/queryUserInfoByMobile", queryUserInfo.toJSONString());
        signout = (Button) this.findViewById(R.id.signout);
        signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除
                SharedPreferences userInfo = v.getContext().getSharedPreferences("userInfo",MODE_PRIVATE);
                SharedPreferences.Editor editor = userInfo.edit();
                // Removes every key in "userInfo", not just the mobile; commit writes
                // synchronously, so the MainActivity started below already reads the cleared
                // values.
                editor.clear();
                editor.commit();

                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                // The running MainActivity is finished first, so the one started next is the only
                // copy left.
                MainActivity.instance.finish();
                startActivity(intent);
                // Finishing here removes the settings screen, so back from the new MainActivity
                // does not return to it.
                finish();
            }
        });

        ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    protected void setTranslucentStatus() {
        // Only API 19 takes the translucent-flag branch. API 20 matches neither branch, and API 21
        // and later draw under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
    }

    /**
     * Stores a parsed user reply in the userDto and userLevel fields without touching any view.
     */
    Handler getIdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The whole reply object is mapped onto UserDto, with no status check and no data
            // wrapper.
            JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
            userDto = jsonObject.toJavaObject(UserDto.class);
            userLevel = userDto.getLevel();
        }
    };
    /**
     * Receives the queryUserInfoByMobile reply. It is created with the activity on the main
     * thread, so handleMessage runs there and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // As in getIdHandler, the reply body is mapped directly onto UserDto without checking
            // a status field.
            JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
            UserDto userDto = jsonObject.toJavaObject(UserDto.class);
            tv_mobile.setText(userDto.getMobile());
            tv_id.setText(userDto.getId());
            userLevel = userDto.getLevel();
            Log.i("userLevel", userLevel);
            // Level "1" hides the invite row but keeps its space. Level "5" opens the invite
            // screen. Any other level gets a toast, and the row is disabled after the first tap.
            if("1".equals(userLevel)) {
                settingInviteId.setVisibility(View.INVISIBLE);
            }else{
                // The listener is attached only in this branch, so a level-1 user's hidden row has
                // no click action.
                settingInviteId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if("5".equals(userLevel)){
                            Intent intent = new Intent(v.getContext(), InvitePersonActivity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(SettingActivity.this, "您已经有邀请人了", Toast.LENGTH_SHORT).show();
                            // Disabling the row stops later taps from reaching this listener, so
                            // the toast appears once per visit.
                            settingInviteId.setEnabled(false);
                        }

                    }
                });
            }

            // 判断inviteCode是否存在
            if (userDto.getInviteCode() != null && !"".equals(userDto.getInviteCode().trim())) {
                // The colour changes only when a code is shown.
                invitePersonCode.setTextColor(Color.parseColor("#CACACA"));
                invitePersonCode.setText(userDto.getInviteCode());
            }
        }
    };
}
