/*
 * Exercises the category-style goods screens against backend.data. Each screen fills a goods_list
 * RecyclerView, sorts it through tab_layout tabs, adds pages on fling, and sends its banner to a
 * web page, to activity goods, or to a sign-in or binding step. Helpers from GoodsScreensTest read
 * titles and texts, fling lists and grow the goods. moreGoods returns a size that lessGoods
 * restores in finally, so later tests see the seed goods unchanged. Several tests run the same
 * steps over an array of screens and name the screen in each assertion. offline and without wrap
 * steps whose backend lookups must fail without crashing the screen.
 */
package com.calrivan.aff;

import static com.calrivan.aff.GoodsScreensTest.drawable;
import static com.calrivan.aff.GoodsScreensTest.fling;
import static com.calrivan.aff.GoodsScreensTest.lessGoods;
import static com.calrivan.aff.GoodsScreensTest.moreGoods;
import static com.calrivan.aff.GoodsScreensTest.shown;
import static com.calrivan.aff.GoodsScreensTest.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.wxapi.BindingWechatActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The Taobao activity, flash-sale, group-buy and ranking screens, the Category tab and the unreached screens. */
public class TaobaoScreensTest extends AppTest {

    private Activity openMenu(String type) {
        return GoodsScreensTest.openMenu(this, type);
    }

    /**
     * Clicks the first child of the banner's first child. A first child that is not a ViewGroup
     * throws ClassCastException.
     */
    private static void tapBanner(Activity screen) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.goods_list);
    }

    private static TabLayout.Tab tab(Activity screen, int index) {
        return ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(index);
    }

    /** The Taobao activity screen as the Home menu's t1 entry opens it. */
    private TbCategoryActivity tbActivity() {
        // Menu index 3 is taken as the t1 entry. Its bannerUrls go in as a JSON string, its
        // categoryId as activityId and its type as flag.
        JSONObject menu = backend.data.getJSONArray("menus").getJSONObject(3);
        Intent intent = new Intent(app, TbCategoryActivity.class);
        intent.putExtra("banner", JSON.toJSONString(menu.get("bannerUrls")));
        intent.putExtra("activityId", menu.getString("categoryId"));
        intent.putExtra("flag", menu.getString("type"));
        return open(TbCategoryActivity.class, intent);
    }

    @Test
    public void tbActivityListsItsGoodsAndItsBannerFallsBackToTheWebPage() {
        signIn("10001");
        // Reaches the same screen through Home's t1 menu, not through the hand-built intent of
        // tbActivity.
        TbCategoryActivity tb = (TbCategoryActivity) openMenu("t1");
        assertEquals(asList("夏季凉席三件套", "真丝枕套 一对"), titles(list(tb)));
        // The first banner carries flag t2, and the tap opens WebActivity with activityId act201
        // and its clickUrl.
        tapBanner(tb);
        Activity web = openNext();
        assertEquals(WebActivity.class, web.getClass());
        assertEquals("t2", web.getIntent().getStringExtra("flag"));
        assertEquals("act201", web.getIntent().getStringExtra("activityId"));
        assertEquals("https://act.example/brand", web.getIntent().getStringExtra("clickUrl"));
        WebView page = web.findViewById(R.id.webView);
        waitFor(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        // The loaded URL differs from the clickUrl extra, so WebActivity resolves another address
        // before loading; waitFor covers that delay.
        assertEquals("https://s.example/brand?pid=mm_10001_1_1", Shadows.shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void bannerAsksForSignInBindingOrTheTaobaoChannelFirst() {
        // No one is signed in yet, so the first tap goes to SigninActivity.
        TbCategoryActivity tb = tbActivity();
        tapBanner(tb);
        assertEquals(SigninActivity.class.getName(), nextStarted());
        // Users 10701, 10702 and 10003 each stop at a later check: BindMobileActivity,
        // BindingWechatActivity, then TabbaoBingActivity.
        signIn("10701");
        tapBanner(tb);
        // settle lets the user check answer before the started activity is read.
        settle();
        assertEquals(BindMobileActivity.class.getName(), nextStarted());
        signIn("10702");
        tapBanner(tb);
        settle();
        assertEquals(BindingWechatActivity.class.getName(), nextStarted());
        signIn("10003");
        tapBanner(tb);
        settle();
        assertEquals(TabbaoBingActivity.class.getName(), nextStarted());
        // The channel step also toasts, and the null nextStarted afterward shows that the tap
        // started a single screen.
        assertEquals("请进行淘宝渠道认证", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void flashSaleSortsByTabStopsPagingAtTheEndAndRoutesItsBanner() {
        signIn("10001");
        TqgCategoryActivity tqg = (TqgCategoryActivity) openMenu("t3");
        assertEquals(asList("限时抢 电动剃须刀", "限时抢 洗面奶 2支", "限时抢 保鲜盒套装"), titles(list(tqg)));
        // Tab 2 reorders the three goods.
        tab(tqg, 2).select();
        settle();
        assertEquals(asList("限时抢 洗面奶 2支", "限时抢 保鲜盒套装", "限时抢 电动剃须刀"), titles(list(tqg)));
        // Only three goods exist, so a fling past the end appends nothing and the count stays 3.
        fling(list(tqg));
        assertEquals(3, list(tqg).getAdapter().getItemCount());
        tapBanner(tqg);
        Activity web = openNext();
        assertEquals(WebActivity.class, web.getClass());
        assertEquals("t2", web.getIntent().getStringExtra("flag"));
    }

    @Test
    public void groupBuyPriceTabTogglesAndItsBannerOpensTheActivityGoods() {
        // Listing these goods needs no sign-in.
        JhsCategoryActivity jhs = (JhsCategoryActivity) openMenu("t4");
        assertEquals(asList("聚划算 乳胶枕", "聚划算 拖把套装", "聚划算 空气炸锅"), titles(list(jhs)));
        tab(jhs, 3).select();
        settle();
        assertEquals(asList("聚划算 空气炸锅", "聚划算 乳胶枕", "聚划算 拖把套装"), titles(list(jhs)));
        // A second select of tab 3 reverses the order and shows the sort_ascend icon.
        tab(jhs, 3).select();
        settle();
        assertEquals(R.drawable.sort_ascend, drawable(tab(jhs, 3).getCustomView().findViewById(R.id.iv_sort)));
        assertEquals(asList("聚划算 拖把套装", "聚划算 乳胶枕", "聚划算 空气炸锅"), titles(list(jhs)));
        // This banner opens NormalGoodsListActivity for category c101 instead of a web page.
        tapBanner(jhs);
        Activity normal = openNext();
        assertEquals(NormalGoodsListActivity.class, normal.getClass());
        assertEquals("c101", normal.getIntent().getStringExtra("categoryId"));
        assertEquals(asList("USB便携小风扇", "冰丝凉感夏被", "防晒冰袖 3双"), titles(list(normal)));
        tab(normal, 3).select();
        settle();
        assertEquals(asList("冰丝凉感夏被", "USB便携小风扇", "防晒冰袖 3双"), titles(list(normal)));
        // Switching to tab 2 resets tab 3's icon to sort_none, so only the active tab shows a
        // direction.
        tab(normal, 2).select();
        settle();
        assertEquals(asList("防晒冰袖 3双", "USB便携小风扇", "冰丝凉感夏被"), titles(list(normal)));
        assertEquals(R.drawable.sort_none, drawable(tab(normal, 3).getCustomView().findViewById(R.id.iv_sort)));
    }

    @Test
    public void aNewSortPagesPastTheFirstPageAfterTheLastSortReachedItsEnd() {
        // The goods size before, which lessGoods restores.
        int before = backend.data.getJSONArray("goods").size();
        try {
            for (String cid : new String[]{"tqg", "jhs", "c101", "101"}) {
                // With these counts, each list ends at 21 items after paging, one more than a
                // first page of 20.
                moreGoods(cid, 21);
            }
            Intent normal = new Intent(app, NormalGoodsListActivity.class).putExtra("categoryId", "c101");
            Intent category = new Intent(app, CategoryGoodsListActivity.class).putExtra("scid", "101").putExtra("cid", "101");
            Activity[] screens = {open(TqgCategoryActivity.class), open(JhsCategoryActivity.class),
                    open(NormalGoodsListActivity.class, normal), open(CategoryGoodsListActivity.class, category)};
            for (Activity screen : screens) {
                String name = screen.getClass().getSimpleName();
                // The first fling takes the default sort to its end. Tab 0 then starts a new sort,
                // and its fling must still load page 2, so the end reached by one sort must not
                // stop paging in the next. Tab 1 repeats the check.
                fling(list(screen));
                tab(screen, 0).select();
                settle();
                fling(list(screen));
                // The screen's class name is the failure message, so a failing screen is named.
                assertEquals(name, 21, list(screen).getAdapter().getItemCount());
                tab(screen, 1).select();
                settle();
                fling(list(screen));
                assertEquals(name, 21, list(screen).getAdapter().getItemCount());
            }
        } finally {
            lessGoods(before);
        }
    }

    @Test
    public void rankingPutsTheTopThreeAboveAndPagesTheRestToTheEnd() {
        PhbCategoryActivity phb = (PhbCategoryActivity) openMenu("t5");
        // The 44 seed goods, most sold first: three above, then pages of 20 less those three.
        assertEquals(asList("¥29.90", "¥9.90", "¥15.90"), shown(phb.findViewById(R.id.top_goods_list), R.id.tv_price));
        // The list starts right after the three goods shown above it.
        assertEquals("辣条零食礼包", titles(list(phb)).get(0));
        // 17 is the first page of 20 less the three moved into top_goods_list.
        assertEquals(17, list(phb).getAdapter().getItemCount());
        fling(list(phb));
        // The second page adds 20: 17 + 20 = 37.
        assertEquals(37, list(phb).getAdapter().getItemCount());
        fling(list(phb));
        // The third page brings the last 4: 37 + 4 = 41, which is the 44 goods less the three
        // above.
        assertEquals(41, list(phb).getAdapter().getItemCount());
        fling(list(phb));
        // A fling past the end leaves the count at 41.
        assertEquals(41, list(phb).getAdapter().getItemCount());
    }

    @Test
    public void categoryTabShowsTheChosenCategoryAndOpensASubcategorysGoods() {
        guidesSeen("guide_home");
        startApp();
        tapBar(2);
        View view = fragment(CategorySubFragment.class).getView();
        RecyclerView left = view.findViewById(R.id.rv_sort_left);
        View right = view.findViewById(R.id.rv_sort_right);
        // The first left category is already chosen, so the right side shows its subcategories.
        assertEquals(asList("女装", "数码", "食品"), shown(left, R.id.tv_left));
        assertEquals(asList("连衣裙", "T恤"), shown(right, R.id.tv_small));
        // Clicking left child 1 makes its view marker visible and reloads the right side with that
        // category's subcategories.
        left.getChildAt(1).performClick();
        settle();
        assertEquals(View.VISIBLE, left.getChildAt(1).findViewById(R.id.view).getVisibility());
        assertEquals(asList("耳机", "充电宝"), shown(right, R.id.tv_small));
        ((ViewGroup) right).getChildAt(0).performClick();
        // The first subcategory opens CategoryGoodsListActivity with scid 201.
        Activity goods = openNext();
        assertEquals(CategoryGoodsListActivity.class, goods.getClass());
        assertEquals("201", goods.getIntent().getStringExtra("scid"));
        assertEquals(asList("入耳式有线耳机"), titles(list(goods)));
    }

    @Test
    public void subcategoryGoodsSortByTheTabsAndTheirCardsOpenTheDetail() {
        Intent intent = new Intent(app, CategoryGoodsListActivity.class);
        intent.putExtra("scid", "101");
        intent.putExtra("cid", "101");
        intent.putExtra("scname", "连衣裙");
        CategoryGoodsListActivity goods = open(CategoryGoodsListActivity.class, intent);
        assertEquals(asList("碎花连衣裙 夏", "雪纺长裙"), titles(list(goods)));
        // Tab 3 toggles between the two orders; with two goods, the second select restores the
        // starting order.
        tab(goods, 3).select();
        settle();
        assertEquals(asList("雪纺长裙", "碎花连衣裙 夏"), titles(list(goods)));
        tab(goods, 3).select();
        settle();
        assertEquals(asList("碎花连衣裙 夏", "雪纺长裙"), titles(list(goods)));
        // A card starts GoodsDetailsPageActivity with the goods' activityId and supply tb. The
        // intent is read without opening that page.
        list(goods).getChildAt(0).performClick();
        Intent detail = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(GoodsDetailsPageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6701", detail.getStringExtra("activityId"));
        assertEquals("tb", detail.getStringExtra("supply"));
    }

    @Test
    public void unreachedScreensShowTheirContentWhenStartedDirectly() {
        PpCategoryActivity pp = open(PpCategoryActivity.class);
        // The tabs come from loaded data, so the count is polled until it is 2.
        waitFor(() -> ((TabLayout) pp.findViewById(R.id.tab_layout)).getTabCount() == 2);
        assertEquals("家用电器", tab(pp, 1).getText().toString());
        ViewPager pager = pp.findViewById(R.id.view_pager);
        // Pager child 0 is taken as the first page's view, and its goods list fills later, so it
        // is polled until not empty.
        waitFor(() -> !titles(pager.getChildAt(0).findViewById(R.id.goods_list)).isEmpty());
        assertEquals(asList("蓝牙降噪耳机", "智能运动手环", "机械键盘 青轴"), titles(pager.getChildAt(0).findViewById(R.id.goods_list)));
        Intent intent = new Intent(app, PddSearchedCategoryActivity.class);
        intent.putExtra("feedInfo", "坚果");
        PddSearchedCategoryActivity pdd = open(PddSearchedCategoryActivity.class, intent);
        // With feedInfo set, grid_layout is hidden and the keyword's goods go into pdd_goods_list.
        assertEquals(View.GONE, pdd.findViewById(R.id.grid_layout).getVisibility());
        assertEquals(asList("坚果炒货 500g"), titles(pdd.findViewById(R.id.pdd_goods_list)));
        // These two start without extras and need only show their search field.
        assertTrue(open(JdSearchedCategoryActivity.class).findViewById(R.id.et_search).isShown());
        assertTrue(open(TbSearchedCategoryActivity.class).findViewById(R.id.et_search).isShown());
    }

    @Test
    public void eachSearchBoxOpensSearchAndBackClosesTheScreen() {
        // Each row holds the screen class, its search box id and its back button id, because the
        // ids differ between screens.
        Object[][] screens = {
                {AliCategoryActivity.class, R.id.et_search, R.id.iv_back},
                {GoodsListActivity.class, R.id.search_layout, R.id.goBack},
                {JdCategoryActivity.class, R.id.et_search, R.id.iv_back},
                {PddCategoryActivity.class, R.id.search_layout, R.id.ll_back},
                {TbCategoryActivity.class, R.id.et_search, R.id.iv_back},
                {TqgCategoryActivity.class, R.id.et_search, R.id.iv_back},
                {JhsCategoryActivity.class, R.id.et_search, R.id.iv_back},
                {PhbCategoryActivity.class, R.id.et_search, R.id.iv_back},
                {NormalGoodsListActivity.class, R.id.et_search, R.id.iv_back},
                {CategoryGoodsListActivity.class, R.id.et_search, R.id.iv_back}};
        for (Object[] screen : screens) {
            Activity activity = open(((Class<?>) screen[0]).asSubclass(Activity.class));
            activity.findViewById((Integer) screen[1]).performClick();
            assertEquals(SearchActivity.class.getName(), nextStarted());
            activity.findViewById((Integer) screen[2]).performClick();
            // isFinishing shows that the back button called finish; the activity is not destroyed
            // yet.
            assertTrue(activity.isFinishing());
        }
    }

    /** Destroys the fragment's view and makes it anew, as a fragment manager does for a page out of sight. */
    private static void newView(FragmentManager manager, Fragment fragment) {
        // commitNow runs each transaction at once, so detach destroys the view before attach
        // builds a new one.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        // settle lets the new view's loads answer before the caller reads it.
        settle();
    }

    @Test
    public void categoryTabFillsAgainWhenItsViewIsMadeAnew() {
        guidesSeen("guide_home");
        startApp();
        tapBar(2);
        CategorySubFragment category = fragment(CategorySubFragment.class);
        // The new view must fill itself again without another tap on the tab.
        newView(category.getFragmentManager(), category);
        View view = category.getView();
        waitFor(() -> ((ViewGroup) view.findViewById(R.id.rv_sort_left)).getChildCount() > 0);
        assertEquals(asList("女装", "数码", "食品"), shown(view.findViewById(R.id.rv_sort_left), R.id.tv_left));
        assertEquals(asList("连衣裙", "T恤"), shown(view.findViewById(R.id.rv_sort_right), R.id.tv_small));
    }

    @Test
    public void categoryPageStartsAgainAtItsFirstPageWhenItsViewIsMadeAnew() {
        int before = moreGoods("jd1", 21);
        try {
            PpCategoryActivity pp = open(PpCategoryActivity.class);
            ViewPager pager = pp.findViewById(R.id.view_pager);
            waitFor(() -> pager.getAdapter() != null);
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
            waitFor(() -> ((RecyclerView) page.getView().findViewById(R.id.goods_list)).getAdapter() != null);
            fling(page.getView().findViewById(R.id.goods_list));
            // One fling loads the second page: 21 items.
            assertEquals(21, ((RecyclerView) page.getView().findViewById(R.id.goods_list)).getAdapter().getItemCount());
            // Once the view is remade, the list holds only the first 20, so the page starts over
            // at its first page and does not keep page 2.
            newView(pp.getSupportFragmentManager(), page);
            RecyclerView list = page.getView().findViewById(R.id.goods_list);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(20, list.getAdapter().getItemCount());
        } finally {
            lessGoods(before);
        }
    }

    @Test
    public void bannerTapsOutliveAFailedLookupOrLink() {
        signIn("10001");
        // The t1 menu's bannerUrls are reused for the other two screens.
        String banner = JSON.toJSONString(backend.data.getJSONArray("menus").getJSONObject(3).get("bannerUrls"));
        Activity[] screens = {tbActivity(), open(TqgCategoryActivity.class, new Intent(app, TqgCategoryActivity.class).putExtra("banner", banner)),
                open(JhsCategoryActivity.class, new Intent(app, JhsCategoryActivity.class).putExtra("banner", banner))};
        for (Activity screen : screens) {
            // Each screen's banner is tapped once offline and once with the activities data
            // missing. The null nextStarted shows that neither failure started a screen, and the
            // screen must survive both.
            offline(() -> {
                tapBanner(screen);
                settle();
            });
            without("activities", () -> {
                tapBanner(screen);
                settle();
            });
            assertNull(nextStarted());
        }
    }

    @Test
    public void aFirstPageWithoutDataShowsNoGoods() {
        Intent category = new Intent(app, CategoryGoodsListActivity.class).putExtra("scid", "101").putExtra("cid", "101");
        Activity[] screens = {open(CategoryGoodsListActivity.class, category), open(TqgCategoryActivity.class), open(JhsCategoryActivity.class)};
        // Each screen's handlerData is called directly with a reply instead of going through the
        // looper.
        Handler[] handlers = {((CategoryGoodsListActivity) screens[0]).handlerData, ((TqgCategoryActivity) screens[1]).handlerData,
                ((JhsCategoryActivity) screens[2]).handlerData};
        for (int i = 0; i < screens.length; i++) {
            Message reply = handlers[i].obtainMessage();
            // The reply has status 200 and a pageNo but no goods, and the adapter must be left
            // with zero items.
            reply.obj = "{\"status\":200,\"pageNo\":\"2\"}";
            // handleMessage runs on the test thread, so the count can be checked right after.
            handlers[i].handleMessage(reply);
            assertEquals(0, list(screens[i]).getAdapter().getItemCount());
        }
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        int before = backend.data.getJSONArray("goods").size();
        try {
            for (String cid : new String[]{"tqg", "jhs", "c101", "101", "jd1"}) {
                moreGoods(cid, 21);
            }
            Intent normal = new Intent(app, NormalGoodsListActivity.class).putExtra("categoryId", "c101");
            Intent category = new Intent(app, CategoryGoodsListActivity.class).putExtra("scid", "101").putExtra("cid", "101");
            PpCategoryActivity pp = open(PpCategoryActivity.class);
            ViewPager pager = pp.findViewById(R.id.view_pager);
            waitFor(() -> pager.getAdapter() != null);
            // The first pager page's list joins the five screen lists below.
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
            waitFor(() -> ((RecyclerView) page.getView().findViewById(R.id.goods_list)).getAdapter() != null);
            RecyclerView[] lists = {list(open(TqgCategoryActivity.class)), list(open(JhsCategoryActivity.class)),
                    list(open(NormalGoodsListActivity.class, normal)), list(open(CategoryGoodsListActivity.class, category)),
                    list(open(JdCategoryActivity.class)), page.getView().findViewById(R.id.goods_list)};
            for (RecyclerView list : lists) {
                // For each list, a page fails offline; a fling from the top must then ask for that
                // page again and reach 21.
                offline(() -> fling(list));
                list.scrollToPosition(0);
                settle();
                fling(list);
                // The list's context class names the failing screen.
                assertEquals(list.getContext().getClass().getSimpleName(), 21, list.getAdapter().getItemCount());
            }
        } finally {
            lessGoods(before);
        }
    }

    @Test
    public void listsLoadWithoutTheLevelWhenTheUserLookupFails() {
        signIn("10001");
        // All six screens open while the users data is missing, and each must still fill its list.
        without("users", () -> {
            Intent normal = new Intent(app, NormalGoodsListActivity.class).putExtra("categoryId", "c101");
            Intent category = new Intent(app, CategoryGoodsListActivity.class).putExtra("scid", "101").putExtra("cid", "101");
            Activity[] screens = {open(TqgCategoryActivity.class), open(JhsCategoryActivity.class), tbActivity(),
                    open(NormalGoodsListActivity.class, normal), open(CategoryGoodsListActivity.class, category), open(JdCategoryActivity.class)};
            for (Activity screen : screens) {
                waitFor(() -> list(screen).getAdapter() != null);
                assertTrue(screen.getClass().getSimpleName(), list(screen).getAdapter().getItemCount() > 0);
            }
        });
    }

    @Test
    public void groupBuyWebBannerOpensThePageWithItsFlag() {
        signIn("10001");
        // clone gives a separate map, so setting type to j2 on it leaves the banner in
        // backend.data as it was.
        JSONObject banner = (JSONObject) backend.data.getJSONArray("menus").getJSONObject(3).getJSONArray("bannerUrls").getJSONObject(0).clone();
        banner.put("type", "j2");
        // The brackets make a one-element JSON array, the form the banner extra takes.
        Intent intent = new Intent(app, JhsCategoryActivity.class).putExtra("banner", "[" + banner.toJSONString() + "]");
        tapBanner(open(JhsCategoryActivity.class, intent));
        Activity web = openNext();
        assertEquals(WebActivity.class, web.getClass());
        assertEquals("j2", web.getIntent().getStringExtra("flag"));
        assertEquals("act201", web.getIntent().getStringExtra("activityId"));
    }
}
