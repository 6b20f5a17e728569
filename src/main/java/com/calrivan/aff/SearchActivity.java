/*
 * Provides a search screen where the user picks between searching goods and searching factories,
 * types a keyword, and opens the matching results screen, while a per-user search history is kept
 * on a server. The mobile number read from the "userInfo" preferences identifies the user in every
 * request. Each request goes through HttpUtil.doJsonPost with one of three handlers: one stores
 * the returned user info, one turns the returned JSON array into the history list and its adapter,
 * and one reloads the history after an add or delete. The type field, set by the two tabs, decides
 * which history endpoint is queried, which type is sent with adds and deletes, and which screen a
 * search opens.
 */
package com.calrivan.aff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.HistoryAdapter;
import com.calrivan.aff.dto.HistoryDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_search;
    private TextView tv_action, tv_goods,tv_factory,tv_clear,tv_history,tv_goods_color,tv_factory_color;
    private ImageView imgBack;
    /**
     * These values are sent as the "type" field of add and delete requests, so goods history is
     * stored as 1 and factory history as 2.
     */
    private static final int TYPE_GOODS=1;
    private static final int TYPE_FACTORY=2;
    private int type=TYPE_GOODS;
    private RecyclerView lv_history;
    private LinearLayout ll_global;
    private LinearLayout factory_layout;
    /**
     * The history click callbacks look up entries by position in this list, so it must be the same
     * list the current adapter displays.
     */
    private List<HistoryDto> historyDtoList = new ArrayList<>();
    /**
     * Read once in onCreate; if no mobile was stored it is the default "", and that value is still
     * sent in every request.
     */
    private String mobile;
    private UserDto userDto;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The response body arrives as a String in msg.obj and is mapped field by field onto
            // UserDto.
            String json = (String) msg.obj;

            JSONObject jsonObject=JSONObject.parseObject(json);
            userDto=jsonObject.toJavaObject(UserDto.class);
        }
    };

    Handler handlerHistory = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonString = (String) msg.obj;
            // Each reply replaces both the list and the adapter, so adapter positions and
            // historyDtoList stay in step for the click callbacks.
            JSONArray array = JSONArray.parseArray(jsonString);
            historyDtoList=array.toJavaList(HistoryDto.class);
            HistoryAdapter historyAdapter=new HistoryAdapter(historyDtoList, clickCallBack);
            lv_history.setAdapter(historyAdapter);
        }
    };

    private HistoryAdapter.ClickCallBack clickCallBack=new HistoryAdapter.ClickCallBack() {
        @Override
        public void onCLickHistory(int position) {
            // Tapping a history entry only opens results with the current type; unlike a typed
            // search, it does not add the keyword to history again.
            doSearch(historyDtoList.get(position).getHistory());

        }

        @Override
        public void onClickDelete(int position) {
            // Deletes a single entry by its text under the currently selected type; the list
            // refreshes through handlerHistoryChanged.
            deleteHistory(mobile,historyDtoList.get(position).getHistory(),type);
        }
    };

    /**
     * Reloads the list once the server has answered an add or delete, so it shows the change.
     */
    Handler handlerHistoryChanged=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            freshHistory();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTranslucentStatus();

        et_search = findViewById(R.id.et_search);
        tv_action=findViewById(R.id.tv_action);
        imgBack=findViewById(R.id.imgBack);
        tv_goods=findViewById(R.id.tv_goods);
        tv_factory=findViewById(R.id.tv_factory);
        tv_clear=findViewById(R.id.tv_clear);
        lv_history = findViewById(R.id.lv_data);
        tv_goods_color=findViewById(R.id.tv_goods_color);
        tv_factory_color=findViewById(R.id.tv_factory_color);

        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lv_history.setLayoutManager(layoutManager);
        // Private preferences named "userInfo" supply the mobile number used by every request this
        // screen makes.
        SharedPreferences data=getSharedPreferences("userInfo",MODE_PRIVATE);
        mobile=data.getString("mobile","");
        // Focuses the search box and asks for the keyboard to be shown as soon as the screen
        // opens.
        showSoftInputFromWindow(SearchActivity.this,et_search);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_SEARCH){     // 点击了软键盘的搜索键
                    String keyWord=et_search.getText().toString().trim();
                    // The keyword is trimmed first, so "  shoes " becomes "shoes" (length 5) and
                    // is searched, while "   " becomes "" and nothing happens.
                    if(keyWord.length()>0){
                        doSearch(keyWord);
                        addHistory(mobile,keyWord,type);
                    }
                    // Returning true for the search action consumes it; other editor actions fall
                    // through with false.
                    return true;
                }
                return false;
            }
        });

        tv_action.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tv_goods.setOnClickListener(this);
        tv_factory.setOnClickListener(this);
        tv_clear.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, not just the first, so user info and history are
        // fetched again after coming back from a results screen.
        getData();
        freshHistory();

    }

    void getData(){
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("mobile",mobile);
        HttpUtil.doJsonPost(handler, "https://www.shop-api.example:443/queryUserInfoByMobile", jsonObject.toJSONString());
    }

    void freshHistory(){
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("mobile",mobile);
        // The two kinds of history are told apart by the endpoint path here, while add and delete
        // send the type in the request body instead.
        if(type==TYPE_FACTORY){     // 查询厂家
            HttpUtil.doJsonPost(handlerHistory, "https://www.shop-api.example:443/querySearchHistory/shop/v108", jsonObject.toJSONString());
        }else{      // 查询商品
            HttpUtil.doJsonPost(handlerHistory, "https://www.shop-api.example:443/querySearchHistory/offer/v108", jsonObject.toJSONString());
        }
    }


    protected void setTranslucentStatus() {
        // KITKAT is API 19 and KITKAT_WATCH is 20, so this branch covers API 19 only; API 20
        // matches neither branch and keeps the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lays the content out behind the status bar and then makes the bar transparent, so
            // the layout shows through it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    //显示软键盘
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Making the view focusable in touch mode before requestFocus lets the focus request
        // succeed; the window then keeps the keyboard visible.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // Bounds come from screen position plus measured size, so a view at (100,200) measuring
        // 50x30 covers x 100–150 and y 200–230.
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        // The test is inclusive on every edge, so the point (150,230) in that example counts as
        // inside.
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBack:
                InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden with the clicked view's window token before finish, so it
                // is not left open over the previous screen.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                finish();
                break;
            case R.id.tv_action:
                String keyWord=et_search.getText().toString().trim();
                if(keyWord.length()>0){
                    doSearch(keyWord);
                    addHistory(mobile,keyWord,type);
                }
                break;
            case R.id.tv_goods:
                // Switching tabs sets type first, so the freshHistory call below queries the newly
                // chosen kind of history.
                type=TYPE_GOODS;
                tv_goods.setTextColor(getResources().getColor(R.color.bottom_tab_circle_color));
                tv_factory.setTextColor(getResources().getColor(R.color.list_item_title_txt_color_24));
                tv_action.setText("搜索商品");
                tv_factory_color.setBackgroundColor(getResources().getColor(R.color.pdd_category_top));
                tv_goods_color.setBackgroundColor(getResources().getColor(R.color.bottom_tab_circle_color));
                freshHistory();
                break;
            case R.id.tv_factory:
                type=TYPE_FACTORY;
                tv_factory.setTextColor(getResources().getColor(R.color.bottom_tab_circle_color));
                tv_goods.setTextColor(getResources().getColor(R.color.list_item_title_txt_color_24));
                tv_action.setText("搜索厂家");
                tv_factory_color.setBackgroundColor(getResources().getColor(R.color.bottom_tab_circle_color));
                tv_goods_color.setBackgroundColor(getResources().getColor(R.color.pdd_category_top));
                freshHistory();
                break;
            case R.id.tv_clear:
                // Passing null makes deleteHistory leave out the "history" key, so the request
                // carries only the mobile number and type.
                deleteHistory(mobile,null,type);
                break;
        }
    }


    /**
     * The add is sent after doSearch has already started the results screen; the refresh it
     * triggers reloads the history list in the background.
     */
    private void addHistory(String mobile,String history,int type){
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("mobile",mobile);
        jsonObject.put("history",history);
        jsonObject.put("type",type);
        HttpUtil.doJsonPost(handlerHistoryChanged, "https://www.shop-api.example:443/addSearchHistory/v108", jsonObject.toJSONString());
    }

    private void deleteHistory(String mobile,String history,int type){
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("mobile",mobile);
        jsonObject.put("type",type);
        // The key is added only for a non-null, non-empty entry; both null and "" produce the same
        // request that names no single entry.
        if(history!=null&&!history.isEmpty()){
            jsonObject.put("history",history);
        }
        HttpUtil.doJsonPost(handlerHistoryChanged, "https://www.shop-api.example:443/deleteSearchHistory/v108", jsonObject.toJSONString());
    }


    /**
     * Factory searches open ShopsActivity with the keyword as "companyName"; any other type opens
     * the goods list.
     */
    private void doSearch(String keyWord){
        if(type==TYPE_FACTORY){
            Intent intent=new Intent(this, ShopsActivity.class);
            intent.putExtra("companyName",keyWord);
            startActivity(intent);
        }else{
            // Goods searches always pass the fixed supply value "tb" along with the keyword.
            gotoNormalGoodsList("tb",keyWord);
        }

    }

    /**
     * Both extras are read by SearchGoodsListActivity under the keys "supply" and "keyword".
     */
    private void gotoNormalGoodsList(String supply, String keyWord){
        Intent intent=new Intent(this,SearchGoodsListActivity.class);
        intent.putExtra("supply",supply);
        intent.putExtra("keyword",keyWord);
        startActivity(intent);
    }




}
