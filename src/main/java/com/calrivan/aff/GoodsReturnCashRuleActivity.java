/*
 * Shows a static return-cash rule page from its layout, with a back button that closes the
 * activity and the same status-bar handling as the goods list, except that it asks for dark
 * status-bar icons.
 */
package com.calrivan.aff;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class GoodsReturnCashRuleActivity extends AppCompatActivity {

    private LinearLayout ll_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_return_cash_rule);
        setTranslucentStatus();
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * API 19 gets a translucent status bar. From API 21 the content draws under the bar and
     * requests dark icons, a flag the system applies only from API 23. Unlike the goods list, no
     * bar colour is set.
     */
    protected void setTranslucentStatus() {
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <Build.VERSION_CODES.KITKAT_WATCH){
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
