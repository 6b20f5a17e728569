/*
 * Lets the user withdraw their balance to an Alipay account, confirmed by an SMS code. onCreate
 * marks Alipay as the cash type, reads the mobile number from the "userInfo" preferences and calls
 * getData, whose reply in handler fills balance, userId and the amount labels. The withdraw button
 * checks the inputs, builds the request in the json field and opens showDialog, where the user can
 * ask for a code; confirming adds the code to that same json and posts it. withdrawHandler clears
 * the form, shows the server's message and, on status 200, reloads the user info.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dropdownmenu.util.ScreenUtils;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WithdrawActivity extends AppCompatActivity {

    private LinearLayout ll_wechat;
    private LinearLayout ll_alipay;
    private TextView tv_wechat;
    private TextView tv_alipay;
    private TextView tv_account_type;
    private TextView tv_withdraw_account;
    private View underline_wechat;
    private View underline_alipay;
    private int cashTypeInt;
    private TextView tvBalance;
    private TextView tvSettled;
    private TextView tvUnSettled;
    private TextView tvWithdrawNow;
    private EditText etWithdrawAccount;
    private EditText etWithdrawName;
    private EditText etWithdrawAmount;
    private String mobile;
    private String withdrawAccountString;
    private String withdrawNameString;
    private String withdrawAmountString;
    private TextView tv_withdraw_record;
    JSONObject json;
    private TextView tv_withdraw_info;
    private String balance;
    private String userId;
    private String settled;
    private String unSettled;
    EditText captcha;
    EditText userMobile;

    private String TAG;
    private ImageView iv_left;
    /**
     * The reply to the SMS code request is only cast to a string here; the user's feedback is the
     * countdown on the dialog's button.
     */
    Handler captchaHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultString = (String) msg.obj;
        }
    };
    /**
     * Handles the withdrawal reply. A null reply leaves the form as it was; any parsed reply,
     * success or not, empties account, name and amount, so after a refused request the user must
     * type them again.
     */
    Handler withdrawHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultString = (String) msg.obj;
            if (resultString == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(resultString);
            int statusInt = jsonObject.getIntValue("status");
            etWithdrawAccount.setText("");
            etWithdrawAmount.setText("");
            etWithdrawName.setText("");
            //不管提现是否失败,都显示后台返回信息
            Toast.makeText(WithdrawActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            //成功重新获取数据
            if (200 == statusInt){
                // Reloading puts the server's new figures into the labels and into balance, which
                // the next amount check compares against.
                getData();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_withdraw);
        tv_withdraw_record = findViewById(R.id.tv_withdraw_record);
        tv_withdraw_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到提现记录
                Intent intent = new Intent(v.getContext(),WithdrawRecordListActivity.class);
                startActivity(intent);
            }
        });

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_withdraw_info = findViewById(R.id.tv_withdraw_info);
        tv_withdraw_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到提现说明
                Intent intent = new Intent(WithdrawActivity.this,WithdrawQAActivity.class);
                startActivity(intent);
            }
        });

        ll_alipay = findViewById(R.id.ll_alipay);
        tv_alipay = findViewById(R.id.tv_alipay);
        tv_account_type = findViewById(R.id.tv_account_type);
        tv_withdraw_account = findViewById(R.id.tv_withdraw_account);

        underline_alipay = findViewById(R.id.underline_alipay);

        //默认选中支付宝提现
        cashTypeInt = setBtnSelected(1);

        etWithdrawAccount = findViewById(R.id.et_withdraw_account);
        etWithdrawName = findViewById(R.id.et_withdraw_name);
        etWithdrawAmount = findViewById(R.id.et_withdraw_amount);

        setEditTextInputSpeChat(etWithdrawName);       //姓名限制了输入特殊字符

        // A missing mobile becomes "", and getData still posts it.
        SharedPreferences prefer = getSharedPreferences("userInfo",Context.MODE_PRIVATE);

        mobile = prefer.getString("mobile","");
        prefer.getAll();
        // Starts the user-info request; its reply sets balance and userId, both of which the
        // withdraw button reads.
        getData();


        tvBalance = findViewById(R.id.tv_income);
        tvSettled = findViewById(R.id.tv_settled);
        tvUnSettled = findViewById(R.id.tv_un_settled);
        tvWithdrawNow = findViewById(R.id.tv_withdraw_now);
        tvWithdrawNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so an entry of only spaces counts as empty.
                withdrawAccountString = etWithdrawAccount.getText().toString().trim();
                withdrawNameString = etWithdrawName.getText().toString().trim();
                withdrawAmountString = etWithdrawAmount.getText().toString().trim();
                // The checks run in the order account, name, amount, and only the first empty
                // field is reported; the extra non-empty tests in the later branches are already
                // implied by the else-if chain.
                if (TextUtils.isEmpty(withdrawAccountString)){
                    Toast.makeText(WithdrawActivity.this, "请输入提现账户", Toast.LENGTH_SHORT).show();
                }else if (!TextUtils.isEmpty(withdrawAccountString) && TextUtils.isEmpty(withdrawNameString)){
                    Toast.makeText(WithdrawActivity.this, "请输入提现账户姓名", Toast.LENGTH_SHORT).show();
                }else if (!TextUtils.isEmpty(withdrawAccountString) && !TextUtils.isEmpty(withdrawNameString) && TextUtils.isEmpty(withdrawAmountString)){
                    Toast.makeText(WithdrawActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                }else {
                    // The amount must be above 0 and not above the last loaded balance. For
                    // example, with a balance of "50.00", 50 passes and 50.01 is refused; with no
                    // balance loaded, every amount is refused.
                    Double wamount = Double.parseDouble(withdrawAmountString);
                    Double balance1 = balance == null ? 0 : Double.parseDouble(balance);
                    if ( wamount > balance1){
                        Toast.makeText(WithdrawActivity.this, "可提现余额不足", Toast.LENGTH_SHORT).show();
                    }else if (wamount<=0){
                        Toast.makeText(WithdrawActivity.this, "请输入正确的提现金额", Toast.LENGTH_SHORT).show();
                    }else {
                        // A new request object replaces any earlier one; userId is whatever the
                        // last getData reply set, so it is null if no reply has come yet.
                        json = new JSONObject();
                        json.put("cashAccount",withdrawAccountString);
                        json.put("cashName",withdrawNameString);
                        json.put("cashAmount",withdrawAmountString);
                        json.put("userId",userId);
                        // cashTypeInt 0 sends "wx" and 1 sends "zfb"; onCreate sets 1, so "zfb" is
                        // sent, and any other value would leave cashType out of the request.
                        if (cashTypeInt == 0){
                            json.put("cashType","wx");
                        }else if (cashTypeInt == 1){
                            json.put("cashType","zfb");
                        }
                        // Nothing is posted yet; showDialog collects the SMS code and sends the
                        // request.
                        showDialog();
                    }
                }
            }
        });



    }

    /**
     * Builds a fresh dialog on each call, so captcha and userMobile refer to the fields of the
     * latest dialog.
     */
    private void showDialog(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_dialog,null,false);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(contentView).create();
        ImageView closeIcon = (ImageView) contentView.findViewById(R.id.close_icon);
        Button ok = (Button) contentView.findViewById(R.id.btn_ok);
        final Button btn_captcha = (Button) contentView.findViewById(R.id.btn_captcha);
        captcha = (EditText) contentView.findViewById(R.id.captcha);
        userMobile = (EditText) contentView.findViewById(R.id.mobile);
        userMobile.setEnabled(false);
        // Hides the fourth to seventh digits of an 11-digit number: "12345678901" becomes "123" +
        // "****" + "8901".
        userMobile.setText(mobile.substring(0,3)+"****"+mobile.substring(7,mobile.length()));

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // An empty code keeps the dialog open with a hint; otherwise the code is added to the json
        // built by the withdraw button, the withdrawal is posted with withdrawHandler as the reply
        // target, and the dialog closes.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = captcha.getText().toString().trim();
                if (TextUtils.isEmpty(s)){
                    Toast.makeText(WithdrawActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                }else {
                    json.put("captcha",s);
                    HttpUtil.doJsonPost(withdrawHandler,"https://www.backend.example:443/cashWithDawal/v206",json.toJSONString());
                    alertDialog.dismiss();
                }
            }
        });
        // Posts the stored mobile to the SMS service, then blocks the button for 60 seconds with a
        // once-a-second countdown so another code cannot be asked for sooner.
        btn_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject json1 = new JSONObject();
                json1.put("mobile",mobile);
                HttpUtil.doJsonPost(captchaHandler,"https://www.backend.example:443/sendSms",json1.toJSONString());
                btn_captcha.setClickable(false);
                new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the fraction: 59400 ms left shows 59.
                        btn_captcha.setText(String.format("%d秒后重新发送", millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        // After the minute the label returns to the send-code string and the
                        // button works again.
                        btn_captcha.setText(getString(R.string.send_captcha));
                        btn_captcha.setClickable(true);
                    }
                }.start();
            }
        });
        // The width below is 4/5 of the screen, dividing first: a 1082-pixel screen gives 1082/5 =
        // 216, times 4 = 864.
        alertDialog.show();
        //设置宽度
        alertDialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this)/5*4,ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击对话框外部不关闭
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Only logs the result of a request made with Constants.DIALOG_REQUEST_CODE, noting whether it
     * was cancelled and its "data_return" extra; other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//表示调用方 标识
        if( requestCode == Constants.DIALOG_REQUEST_CODE ){
            if( resultCode == RESULT_CANCELED){
                Log.d(TAG, "【onActivityResult】: 对话框的 cancel 被点击"); // 取消
            }else{
                Log.d(TAG, "【onActivityResult】: 对话框的 ok     被点击"); // 点击 确定
            }
            Log.d(TAG, "【onActivityResult】: " + "接受到的消息=" + data.getStringExtra("data_return"));
        }
    }

    /**
     * Posts the stored mobile to the user-info service; the result arrives later in handler, not
     * as a return value.
     */
    void getData(){
        JSONObject json = new JSONObject();
        json.put("mobile",mobile);
        HttpUtil.doJsonPost(handler,"https://www.backend.example:443/queryUserInfoByMobile/v108",json.toJSONString());
    }
    
    /**
     * Maps the user-info reply to UserDto and keeps balance, userId, settled and unSettled as
     * strings; balance is parsed as a number only when the withdraw button is pressed. A null
     * reply leaves the earlier values and labels untouched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resultString = (String) msg.obj;
            if (resultString == null) {
                return;
            }
            
            UserDto user = JSONObject.parseObject(resultString).toJavaObject(UserDto.class);

            balance = user.getBalance();
            userId = user.getUserId();
            settled = user.getSettled();
            unSettled = user.getUnSettled();
            tvBalance.setText("¥" + balance);
            tvSettled.setText("已结算："+settled);
            tvUnSettled.setText("未结算："+unSettled);
        }
    };

    /**
     * Styles the tab for the given cash type and returns the argument unchanged so the caller can
     * store it. Only 1 has a case: it colours the label red, sets the account texts and shows the
     * underline; any other value changes nothing.
     */
    private int setBtnSelected(int cashTypeInt){
        switch (cashTypeInt){
            case 1:
                tv_alipay.setTextColor(0xFFFD5E5E);
                tv_account_type.setText(getText(R.string.withdraw_alipay));
                tv_withdraw_account.setText("支付宝");
                underline_alipay.setVisibility(View.VISIBLE);
                break;
        }
        return cashTypeInt;
    }

    /**
     * Installs one filter that drops an inserted chunk whole when it is a single space, a newline,
     * or contains any listed ASCII or full-width punctuation; returning "" rejects the input and
     * null accepts it unchanged. setFilters replaces the view's existing filters, such as a length
     * limit set in the layout.
     */
    public static void setEditTextInputSpeChat(EditText editText){   //限制输入空格、回车和特殊字符
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher matcher = pattern.matcher(source.toString());
                // A pasted "ab cd" passes because the space test matches only a lone space, while
                // "ab.cd" is dropped because the pattern finds the period.
                if(source.equals(" ")|| source.toString().contentEquals("\n")||matcher.find()){
                    return "";
                }else {
                    return null;
                }

            }
        };
        editText.setFilters(new InputFilter[]{filter});

    }

    /**
     * Lets the layout draw under the status bar: on API 19 through the translucent flag, from API
     * 21 by a stable full-screen layout with a transparent bar colour. API 20 matches neither
     * branch and keeps the default bar.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
    }

}
