/*
 * Drives the order screens end to end against the fake backend that AppTest provides and checks
 * what the lists show. Most tests open MyOrTeamOrderActivity through myOrders with orderType and
 * time extras, wait for the list adapter, then compare visible row texts gathered by shown. Paging
 * tests select the last row and fire the list's idle scroll callback by hand to ask for the next
 * page. The data-centre and Orders-tab tests reach order screens through AdministrationActivity
 * pages or LogisticsFragment buttons. Tests that edit backend data restore it in a finally block
 * so later tests see the original data.
 */
package com.calrivan.aff;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.fragment.LogisticsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends AppTest {

    @Test
    public void myOrdersListThePlatformsOrdersPageByPageAndOpenTheGoods() {
        // Opening from the My tab with user 10003 and tapping the my-order entry shows the default
        // listing, with no orderType or time extras.
        MyTabTest.myTab(this, "10003").getView().findViewById(R.id.ll_my_order).performClick();
        MyOrTeamOrderActivity orders = (MyOrTeamOrderActivity) openNext();
        ListView list = orders.findViewById(R.id.order_list);
        waitFor(() -> list.getAdapter() != null);
        // The my-order title carrying this colour value shows that the own-orders side starts
        // selected.
        assertEquals(0xFFFF3333, ((TextView) orders.findViewById(R.id.tv_my_order_title)).getCurrentTextColor());
        // getCount includes the list's footer row, so one is subtracted; 20 is a full first page.
        assertEquals(20, list.getCount() - 1);
        assertEquals(asList("纯棉短袖T恤", "蓝牙耳机"), shown(list, R.id.offername).subList(0, 2));
        assertEquals("陈果", shown(list, R.id.tv_nickname).get(0));
        // Index 20 is the footer after 20 data rows, so the list is scrolled to its end.
        list.setSelection(20);
        settle();
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The idle callback fired by hand after reaching the end asks for the next page. The count
        // then grows from 21 to 25 as the extra rows are appended.
        waitFor(() -> list.getCount() == 25);
        list.setSelection(0);
        settle();
        // The first row's item view opens the goods page, passing the order's activityId and
        // supply as extras.
        list.getChildAt(0).findViewById(R.id.ll_item_view).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GoodsDetailsPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("activityId"));
        assertEquals("tb", next.getStringExtra("supply"));
        ((TabLayout) orders.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting tab 1 swaps the list to another platform's orders in the same ListView, so the
        // same list reference is checked again.
        settle();
        assertEquals(asList("移动电源"), shown(list, R.id.offername));
    }

    @Test
    public void orderTypeOpensItsPlatformAndSide() {
        // With orderType teamPdd and time yesterday, the screen opens on tab 2, on the team side,
        // filtered to yesterday.
        MyOrTeamOrderActivity orders = myOrders("10003", "teamPdd", "yesterday");
        ListView list = orders.findViewById(R.id.order_list);
        assertEquals(2, ((TabLayout) orders.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(0xFFFF3333, ((TextView) orders.findViewById(R.id.tv_team_order_title)).getCurrentTextColor());
        assertEquals(asList("洗衣凝珠"), shown(list, R.id.offername));
        assertEquals(asList("王可"), shown(list, R.id.tv_nickname));
        orders.findViewById(R.id.tv_my_order_title).performClick();
        settle();
        // Switching to the own side for the same platform and period leaves only the footer, and
        // the empty background is shown.
        assertEquals(0, list.getCount() - 1);
        assertTrue(orders.findViewById(R.id.no_content_ground).isShown());
    }

    @Test
    public void statusFiltersListTheOrdersOfThatState() {
        MyOrTeamOrderActivity orders = myOrders("10003", "myTb", null);
        ListView list = orders.findViewById(R.id.order_list);
        // The three arrays are read in parallel by index. A null state marks the all filter, whose
        // rows have mixed states, so no row status is checked for it.
        int[] filters = {R.id.ll_paid, R.id.ll_received, R.id.ll_settled, R.id.ll_invalid, R.id.all};
        String[] states = {"已付款", "已收货", "已结算", "已失效", null};
        int[] counts = {1, 1, 20, 1, 20};
        for (int i = 0; i < filters.length; i++) {
            orders.findViewById(filters[i]).performClick();
            settle();
            assertEquals(counts[i], list.getCount() - 1);
            if (states[i] != null) {
                assertEquals(states[i], shown(list, R.id.tv_status).get(0));
            }
        }
    }

    @Test
    public void thePeriodNamesTheTitleAndBoundsTheDates() {
        // A null orderType with a time extra shows the period title. The listed goods differ
        // between today and yesterday, so the time bounds the query.
        MyOrTeamOrderActivity today = myOrders("10003", null, "today");
        assertTrue(today.findViewById(R.id.tv_order_type_name).isShown());
        assertEquals("今日订单", ((TextView) today.findViewById(R.id.tv_order_type_name)).getText().toString());
        assertEquals(asList("纯棉短袖T恤", "蓝牙耳机"), shown(today.findViewById(R.id.order_list), R.id.offername));
        MyOrTeamOrderActivity yesterday = myOrders("10003", null, "yesterday");
        assertEquals("昨日订单", ((TextView) yesterday.findViewById(R.id.tv_order_type_name)).getText().toString());
        assertEquals(asList("保温杯"), shown(yesterday.findViewById(R.id.order_list), R.id.offername));
    }

    @Test
    public void levelOneHasNoSwitchAndSeesOnlyTeamOrders() {
        // For user 10001 the team switch is hidden, and the period title view is shown in its
        // place.
        MyOrTeamOrderActivity orders = myOrders("10001", "my", null);
        assertFalse(orders.findViewById(R.id.tv_team_order_title).isShown());
        assertTrue(orders.findViewById(R.id.tv_order_type_name).isShown());
        ((TabLayout) orders.findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        ListView list = orders.findViewById(R.id.order_list);
        assertEquals(asList("移动电源"), shown(list, R.id.offername));
        assertEquals(asList("陈果"), shown(list, R.id.tv_nickname));
    }

    @Test
    public void dataCentreOrderListShowsThePagesPlatformByTab() {
        signIn("10003");
        // Flag 3 selects the third data-centre page; its watch-all entry opens a list that carries
        // the same flag.
        View page = dataCentrePage(3);
        page.findViewById(R.id.ll_my_title_watch_all).performClick();
        Activity orders = openNext();
        assertEquals("3", orders.getIntent().getStringExtra("flag"));
        ListView list = orders.findViewById(R.id.order_list);
        assertEquals(20, list.getCount() - 1);
        list.setSelection(20);
        settle();
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() == 25);
        // The tabs and counts pair by index. The success tab shows a full page of 20, so its count
        // is not affected by the page loaded above.
        int[] tabs = {R.id.fail, R.id.ing, R.id.success};
        int[] counts = {1, 2, 20};
        for (int i = 0; i < tabs.length; i++) {
            orders.findViewById(tabs[i]).performClick();
            settle();
            assertEquals(counts[i], list.getCount() - 1);
        }
        assertEquals(asList("蓝牙耳机"), firstShown(orders, R.id.fail));
        assertEquals(asList("纯棉短袖T恤", "保温杯"), firstShown(orders, R.id.ing));
    }

    @Test
    public void dataCentreTeamEntryListsTheTeamsOrdersAndOwnEntryTheEmptyView() {
        signIn("10003");
        View page = dataCentrePage(2);
        page.findViewById(R.id.ll_my_title_watch_all).performClick();
        Activity orders = openNext();
        assertEquals("2", orders.getIntent().getStringExtra("flag"));
        // A count of 1 is only the footer: the own entry on page 2 has no orders for this user.
        assertEquals(1, ((ListView) orders.findViewById(R.id.order_list)).getCount());
        assertTrue(orders.findViewById(R.id.no_content_ground).isShown());
        // The same page's other entry opens a list with the team's orders.
        page.findViewById(R.id.personalTitleBack3).performClick();
        ListView team = openNext().findViewById(R.id.order_list);
        assertEquals(asList("王可"), shown(team, R.id.tv_nickname));
    }

    @Test
    public void ordersTabOpensEachStoresOrderPage() {
        View tab = ordersTab();
        tab.findViewById(R.id.order_tb).performClick();
        // The tb and al buttons start the web page synchronously, so the intent can be read at
        // once.
        assertEquals("tb_order", startedPageType());
        tab.findViewById(R.id.order_al).performClick();
        assertEquals("al_order", startedPageType());
        tab.findViewById(R.id.order_jd).performClick();
        // The jd button starts its page only after an asynchronous step, so the test waits for the
        // intent to appear.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("jd_order", startedPageType());
        tab.findViewById(R.id.order_pdd).performClick();
        // The pdd button shows a toast and starts nothing.
        assertEquals("请移至拼多多App内查看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void jdOrdersWithoutAnAddressOpenNothing() {
        JSONArray urls = backend.data.getJSONArray("webUrls");
        // A copy is taken before removal, so the finally block can put every entry back in its
        // original order.
        List<Object> all = new ArrayList<>(urls);
        // Without a jd_order entry in webUrls, tapping jd never starts the web page.
        urls.removeIf(url -> "jd_order".equals(((JSONObject) url).getString("type")));
        try {
            ordersTab().findViewById(R.id.order_jd).performClick();
            settle();
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            urls.clear();
            urls.addAll(all);
        }
    }

    @Test
    public void orderPageLoadsTheAddressOfItsTypeWithTitleAndBack() {
        ordersTab().findViewById(R.id.order_jd).performClick();
        Activity page = openNext();
        WebView web = page.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The loaded address must equal the url of the first webUrls entry in the backend data.
        assertEquals(backend.data.getJSONArray("webUrls").getJSONObject(0).getString("url"), shadowOf(web).getLastLoadedUrl());
        assertEquals("订单查询", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        page.findViewById(R.id.ll_back).performClick();
        // The back control finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLoadedPageWithoutDataKeepsTheList() {
        ListView rows = myOrders("10003", "my", null).findViewById(R.id.order_list);
        // Index 19 is the last data row, so the idle callback below counts as reaching the end.
        rows.setSelection(19);
        settle();
        // The backend answers this one request with status 200 and no data. The list must keep its
        // 20 rows, and the loading footer must be hidden again.
        answering("{\"status\":200}", () -> {
            ((AbsListView.OnScrollListener) rows).onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            settle();
        });
        assertEquals(20, rows.getCount() - 1);
        assertEquals(View.GONE, rows.findViewById(R.id.footView).getVisibility());
    }

    @Test
    public void teamRowsShowOnlyTheirOwnBuyer() {
        String nickname = backend.userById("10003").getString("nickname");
        // Blanking user 10003's nickname makes rows that rely on it show an empty buyer. The loop
        // scrolls to rows 15 and 8, which reuses row views. It checks that a reused view does not
        // keep the first row's buyer name. The finally block restores the nickname.
        backend.userById("10003").put("nickname", "");
        try {
            ListView team = myOrders("10001", "my", null).findViewById(R.id.order_list);
            assertEquals("周一帆", shown(team, R.id.tv_nickname).get(0));
            for (int row : new int[] {15, 8}) {
                team.setSelection(row);
                settle();
                assertFalse(shown(team, R.id.tv_nickname).contains("周一帆"));
            }
        } finally {
            backend.userById("10003").put("nickname", nickname);
        }
    }

    /**
     * Signs in, opens the screen with both extras (either may be null), and returns only after the
     * first load has set the adapter.
     */
    private MyOrTeamOrderActivity myOrders(String userId, String orderType, String time) {
        signIn(userId);
        Intent intent = new Intent(app, MyOrTeamOrderActivity.class);
        intent.putExtra("orderType", orderType);
        intent.putExtra("time", time);
        MyOrTeamOrderActivity orders = open(MyOrTeamOrderActivity.class, intent);
        waitFor(() -> ((ListView) orders.findViewById(R.id.order_list)).getAdapter() != null);
        return orders;
    }

    /** The data centre swiped to the page of this flag (1 the 1688 page, 2 to 4 the others). */
    private View dataCentrePage(int flag) {
        AdministrationActivity centre = open(AdministrationActivity.class);
        ((android.support.v4.view.ViewPager) centre.findViewById(R.id.myViewPager)).setCurrentItem(flag - 1);
        settle();
        // The fragment manager's list is not in page order, so the page is found by its flag
        // argument. The first fragment is used only when none matches.
        Fragment page = centre.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("flag") == flag) {
                page = f;
            }
        }
        return page.getView();
    }

    /** The Orders tab, tapped on the bottom bar of the app's start. */
    private View ordersTab() {
        // The three guides are marked as seen before the app starts.
        guidesSeen("guide_home", "guide_faquan", "guide_my");
        startApp();
        // Bar index 1 is the Orders tab, whose content is LogisticsFragment.
        tapBar(1);
        return fragment(LogisticsFragment.class).getView();
    }

    private String startedPageType() {
        // getNextStartedActivity consumes the intent, so each call checks a different tap.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LogisticsWebActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("type");
    }

    private List<String> firstShown(Activity orders, int tab) {
        orders.findViewById(tab).performClick();
        settle();
        // Returns the goods names of the rows shown after the tab is tapped and the list has
        // settled.
        return shown(orders.findViewById(R.id.order_list), R.id.offername);
    }

    /** The texts of this view in the rows the list shows. */
    private static List<String> shown(ListView list, int id) {
        // Only children currently attached are read, so rows scrolled off screen are not included.
        // Rows without this view, such as the footer, are skipped, as are rows whose view is
        // hidden.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null && text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
