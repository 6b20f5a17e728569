/*
 * Drives the search screens through Robolectric and checks them against the backend data that
 * AppTest holds in its backend field. A keyword typed on SearchActivity opens a results activity,
 * whose list, tabs and platform rows are then checked, and the backend's searchHistory array is
 * read back to confirm what was stored. The helpers chain in order: searchFromHome signs in and
 * reaches SearchActivity, type submits a keyword, openNext picks up the activity that the submit
 * started, and shows polls until an asynchronous answer lands before it asserts. The one test that
 * grows the goods with moreGoods restores them with lessGoods in finally, so the shared backend
 * data is the same for later tests.
 */
package com.calrivan.aff;

import static com.calrivan.aff.GoodsScreensTest.shown;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    /** Signs in, starts the app and taps the Home search field. */
    private SearchActivity searchFromHome(String userId) {
        signIn(userId);
        // Runs before startApp, so the Home screen is built with the guide_home flag already set.
        guidesSeen("guide_home");
        startApp();
        fragment(HomeFragment.class).getView().findViewById(R.id.et_search).performClick();
        // The cast holds only if the tap started SearchActivity; any other next activity fails the
        // test with a ClassCastException.
        return (SearchActivity) openNext();
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void type(Activity search, String keyword) {
        EditText field = search.findViewById(R.id.et_search);
        field.setText(keyword);
        // Calling onEditorAction directly runs the field's editor-action listener as the
        // keyboard's search key would, with no soft keyboard under Robolectric.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits until the screen or backend gives the expected value, then checks it. */
    private static <T> void shows(T expected, Supplier<T> actual) {
        waitFor(() -> expected.equals(actual.get()));
        // The value is read again after waitFor, so if waitFor returns without a match, the
        // failure message shows both the expected and the actual value.
        assertEquals(expected, actual.get());
    }

    private static List<String> goods(Activity results) {
        // Reads each row's tv_goods_title text through GoodsScreensTest.shown, so the order is the
        // order on screen.
        return shown(results.findViewById(R.id.goods_list), R.id.tv_goods_title);
    }

    private static List<String> history(Activity search) {
        return shown(search.findViewById(R.id.lv_data), R.id.item_history_name);
    }

    /** The backend's history of that user and type, newest first. */
    private static List<String> stored(String mobile, int type) {
        List<String> texts = new ArrayList<>();
        // Keeps the array's own order. A row without a mobile gives null from getString and throws
        // NullPointerException on equals. A row without a type reads as 0 through getIntValue and
        // so never matches.
        for (Object o : backend.data.getJSONArray("searchHistory")) {
            JSONObject h = (JSONObject) o;
            if (h.getString("mobile").equals(mobile) && h.getIntValue("type") == type) {
                texts.add(h.getString("history"));
            }
        }
        return texts;
    }

    @Test
    public void goodsSearchListsTheKeywordsTaobaoGoodsSortedByTheTabs() {
        // The history check at the end filters by mobile 13800000003, not by this user id.
        SearchActivity search = searchFromHome("10003");
        type(search, "保温杯");
        Activity results = openNext();
        // No platform row has been touched, so the results intent carries supply "tb".
        assertEquals("tb", results.getIntent().getStringExtra("supply"));
        // The keyword lands in the results field as its hint, not as its text.
        assertEquals("保温杯", ((EditText) results.findViewById(R.id.et_search)).getHint().toString());
        shows(asList("不锈钢保温杯 500ml", "保温杯 大容量 1000ml", "儿童保温杯 带吸管"), () -> goods(results));
        TabLayout tabs = results.findViewById(R.id.tab_layout);
        // Tab 3 toggles: the first select gives one order, and selecting it again gives that order
        // exactly reversed, moving the 1000ml cup from first to last.
        tabs.getTabAt(3).select();
        shows(asList("保温杯 大容量 1000ml", "不锈钢保温杯 500ml", "儿童保温杯 带吸管"), () -> goods(results));
        tabs.getTabAt(3).select();
        shows(asList("儿童保温杯 带吸管", "不锈钢保温杯 500ml", "保温杯 大容量 1000ml"), () -> goods(results));
        tabs.getTabAt(2).select();
        shows(asList("保温杯 大容量 1000ml", "儿童保温杯 带吸管", "不锈钢保温杯 500ml"), () -> goods(results));
        // get(0) expects the keyword just typed at the head of this user's type 1 history.
        assertEquals("保温杯", stored("13800000003", 1).get(0));
    }

    @Test
    public void shopSearchListsMatchingShopsPageByPageAndOpensTheShopPage() {
        SearchActivity search = searchFromHome("10001");
        // tv_factory switches the screen to shop search, and the action button's text confirms the
        // switch before any keyword is set.
        search.findViewById(R.id.tv_factory).performClick();
        TextView action = search.findViewById(R.id.tv_action);
        assertEquals("搜索厂家", action.getText().toString());
        ((EditText) search.findViewById(R.id.et_search)).setText("义乌");
        // The action button submits here, not the keyboard key that type() uses, so both submit
        // paths get covered.
        action.performClick();
        Activity shops = openNext();
        assertEquals("义乌", shops.getIntent().getStringExtra("companyName"));
        ListView list = shops.findViewById(R.id.shop_list);
        // One row of the ListView is not counted as a shop. The count is 20 after the first load
        // and 21 after paging, so the second page adds one shop.
        shows(20, () -> list.getCount() - 1);
        assertEquals("义乌市明远日用品有限公司", shown(list, R.id.tv_shop_name).get(0));
        // settle lets layout place row 19 before the idle event. The list itself is cast to
        // OnScrollListener, so its own idle handling sees the last row and asks for the next page.
        list.setSelection(19);
        settle();
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shows(21, () -> list.getCount() - 1);
        // Scrolling back to the top keeps child 1 laid out, so performItemClick at position 1
        // picks the second shop, whose sellerId is s102.
        list.setSelection(0);
        settle();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity page = openNext();
        assertEquals("s102", page.getIntent().getStringExtra("sellerId"));
        WebView web = page.findViewById(R.id.webView);
        // shows polls the shadow's last loaded URL, because the page loads it only after its
        // lookup answers.
        shows("https://a.example/shop/s102?mediaId=m10001&zoneId=z10001", () -> shadowOf(web).getLastLoadedUrl());
        // The shop keyword is stored as type 2 under this user's mobile.
        assertEquals("义乌", stored("13800000001", 2).get(0));
    }

    @Test
    public void shopPageWithoutMediaIdsToastsAndReturnsToMain() {
        signIn("10002");
        // The shops screen is opened straight from an intent, skipping search.
        Intent intent = new Intent(app, ShopsActivity.class).putExtra("companyName", "五金");
        Activity shops = open(ShopsActivity.class, intent);
        ListView list = shops.findViewById(R.id.shop_list);
        shows(asList("永康市铭锋五金制品厂"), () -> shown(list, R.id.tv_shop_name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Only the started shop page matters here; it shows the toast and starts MainActivity, as
        // the next two checks expect.
        openNext();
        shows("请签约，并联系管理员进行后台开通", ShadowToast::getTextOfLatestToast);
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void historyIsKeptPerTabSearchesAgainAndIsDeletedAndCleared() {
        signIn("10001");
        SearchActivity search = open(SearchActivity.class);
        // The goods tab is shown first: its history holds goods keywords and none of the shop
        // ones.
        waitFor(() -> history(search).containsAll(asList("蓝牙耳机", "牙刷")));
        assertTrue(history(search).containsAll(asList("蓝牙耳机", "牙刷")));
        assertFalse(history(search).contains("五金"));
        search.findViewById(R.id.tv_factory).performClick();
        // After tv_factory the list reloads with type 2 rows only, so a goods keyword drops out.
        waitFor(() -> history(search).contains("五金"));
        assertTrue(history(search).contains("五金"));
        assertFalse(history(search).contains("牙刷"));
        // Tapping a shop history row starts ShopsActivity with the row text as companyName. The
        // intent is read without opening the activity.
        findText(search.findViewById(R.id.lv_data), "五金").performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ShopsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("五金", next.getStringExtra("companyName"));

        // Two spaces are tried through the keyboard key and then the action button. nextStarted
        // being null after settle shows that whitespace-only input starts no screen.
        type(search, "  ");
        search.findViewById(R.id.tv_action).performClick();
        settle();
        assertNull(nextStarted());

        search.findViewById(R.id.tv_goods).performClick();
        waitFor(() -> history(search).contains("牙刷"));
        // getParent reaches the row that holds both the text and its item_delete button.
        View row = (View) findText(search.findViewById(R.id.lv_data), "牙刷").getParent();
        row.findViewById(R.id.item_delete).performClick();
        // The deletion shows on screen and in the backend's type 1 rows.
        shows(asList("蓝牙耳机"), () -> history(search));
        assertEquals(asList("蓝牙耳机"), stored("13800000001", 1));
        // tv_clear empties the goods history on screen and in the backend, while the type 2 shop
        // keyword survives, so clearing works per tab.
        search.findViewById(R.id.tv_clear).performClick();
        shows(0, () -> history(search).size());
        assertEquals(0, stored("13800000001", 1).size());
        assertTrue(stored("13800000001", 2).contains("五金"));
    }

    @Test
    public void platformRowReloadsThatPlatformsGoodsOrTheEmptyView() {
        signIn("10003");
        type(open(SearchActivity.class), "保温杯");
        Activity results = openNext();
        // Each ll_ row reloads the same keyword from another supply and replaces the list.
        results.findViewById(R.id.ll_jingdong).performClick();
        shows(asList("316不锈钢保温杯"), () -> goods(results));
        results.findViewById(R.id.ll_pingduoduo).performClick();
        shows(asList("便携保温杯 350ml"), () -> goods(results));
        // ll_alibaba yields no goods, so the list is empty and no_content_ground is shown.
        results.findViewById(R.id.ll_alibaba).performClick();
        shows(0, () -> goods(results).size());
        assertEquals(View.VISIBLE, results.findViewById(R.id.no_content_ground).getVisibility());
        // Returning to ll_taobao brings back the three goods and hides the empty view again.
        results.findViewById(R.id.ll_taobao).performClick();
        shows(3, () -> goods(results).size());
        assertEquals(View.GONE, results.findViewById(R.id.no_content_ground).getVisibility());
    }

    @Test
    public void aRefusedSearchToastsTheServersMessage() {
        // No one is signed in, and the keyword is long enough for the server to refuse it.
        type(open(SearchActivity.class), "保温杯保温杯保温杯保温杯保温杯保温杯保温杯保温杯保温杯保温杯保温杯");
        // The refusal comes on the results activity, so that activity is opened before the wait
        // for its toast.
        openNext();
        shows("搜索内容过长", ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void shopPageSurvivesAFailedLookupAndLeavesOtherKeysToTheSystem() {
        signIn("10001");
        Intent intent = new Intent(app, ShopDetailActivity.class).putExtra("sellerId", "s102");
        // offline and without each wrap one open: the page must start without a crash when its
        // lookup cannot reach the backend or the "shops" data is missing.
        offline(() -> open(ShopDetailActivity.class, intent));
        without("shops", () -> open(ShopDetailActivity.class, intent));
        // A third, normal open must still load the full URL.
        Activity page = open(ShopDetailActivity.class, intent);
        WebView web = page.findViewById(R.id.webView);
        shows("https://a.example/shop/s102?mediaId=m10001&zoneId=z10001", () -> shadowOf(web).getLastLoadedUrl());
        // NEVER_ALLOW stops an https page from loading http subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // onKeyDown returns false for a volume key, so the key goes on to the system's default
        // handling.
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void goodsListLoadsWithoutTheUserAndAsksForAFailedPageAgain() {
        signIn("10001");
        // moreGoods returns a count that lessGoods takes back in finally. Later checks expect a
        // 20-item first page and 21 items after the next page.
        int before = GoodsScreensTest.moreGoods("c101", 21);
        try {
            Intent intent = new Intent(app, SearchGoodsListActivity.class).putExtra("categoryId", "c101");
            RecyclerView[] found = new RecyclerView[1];
            // The list opens while the users data is missing, so its goods load without the user.
            // The array carries the view out of the lambda, because a local variable cannot be
            // assigned inside it.
            without("users", () -> {
                found[0] = open(SearchGoodsListActivity.class, intent).findViewById(R.id.goods_list);
                waitFor(() -> found[0].getAdapter() != null);
            });
            RecyclerView list = found[0];
            assertEquals(20, list.getAdapter().getItemCount());
            // The first fling runs offline, so the next page fails. Scrolling back to 0 and
            // flinging again online must ask for that same page, taking the count from 20 to 21.
            offline(() -> GoodsScreensTest.fling(list));
            list.scrollToPosition(0);
            settle();
            GoodsScreensTest.fling(list);
            assertEquals(21, list.getAdapter().getItemCount());
        } finally {
            GoodsScreensTest.lessGoods(before);
        }
    }
}
