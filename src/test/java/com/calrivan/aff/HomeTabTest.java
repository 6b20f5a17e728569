/*
 * Covers the home tab of MainActivity under Robolectric: the feed sections, flash-sale time tabs,
 * banner and menu routing per user, pull to refresh, the first-run guide, the daily ad, the update
 * dialog and the clipboard search prompt. Each test sets its state first with guidesSeen, signIn
 * or the "userInfo" preferences, then calls startApp and polls server-filled views with waitFor.
 * The private helpers find the HomeFragment, a flash-sale slot's list and banner pages, and read
 * started intents. next and assertStarted take intents from Robolectric's queue in order, so each
 * tap's intent must be read before the next tap. Tests that change backend.data put it back in a
 * finally block.
 */
package com.calrivan.aff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.wxapi.BindingWechatActivity;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTabTest extends AppTest {

    /**
     * Waits until every section has its server data and its images: a bitmap behind the menu grid,
     * a 750-pixel-wide picture in iv_home1 and a non-empty recommendation list. Only then do the
     * counts below hold.
     */
    @Test
    public void signedOutFeedShowsEverySection() {
        guidesSeen("guide_home");
        View home = home(startApp()).getView();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout);
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.bottomGrid);
        ImageView home1 = (ImageView) home.findViewById(R.id.iv_home1);
        waitFor(() -> tabs.getTabCount() > 0 && menu.getBackground() instanceof BitmapDrawable
                && bitmapWidth(home1) == 750 && count(home, R.id.recycler_view_home4) > 0);
        assertEquals(3, bannerPager(home).getAdapter().getCount());
        assertEquals(10, menu.getChildCount());
        assertNotNull(findText(menu, "精选货源"));
        assertEquals(360, ((BitmapDrawable) menu.getBackground()).getBitmap().getWidth());
        assertEquals(3, count(home, R.id.recycler_view_home2));
        assertEquals(3, count(home, R.id.recycler_view_home3));
        assertEquals("为你推荐", ((TextView) home.findViewById(R.id.tv_home4)).getText().toString());
        assertEquals(4, count(home, R.id.recycler_view_home4));
        // Five time slots: two past, one running and two ahead. The running slot at index 2 starts
        // selected, and each tab shows a whole hour such as 10:00.
        String[] states = {"已开抢", "已开抢", "抢购中", "即将开场", "即将开场"};
        assertEquals(states.length, tabs.getTabCount());
        for (int i = 0; i < states.length; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            assertTrue(((TextView) tab.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:00"));
            assertEquals(states[i], ((TextView) tab.findViewById(R.id.tv_now)).getText().toString());
        }
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void signedInFeedAsksForTheUserAndSendsTheLevel() {
        guidesSeen("guide_home");
        signIn("10001");
        HomeFragment fragment = home(startApp());
        // Waits for the goods section to fill before tapping, since a tap before then has no row
        // to hit. The commission strings depend on the signed-in user's level.
        RecyclerView goods = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view_home2);
        waitFor(() -> goods.getChildCount() > 0);
        goods.getChildAt(0).performClick();
        // Goods 2001 earns 3.20 of commission, of which level "1" gets 90%.
        assertEquals("预估赚¥2.88", next().getStringExtra("commissionAmount"));
        RecyclerView slot = slot(fragment, "ta3");
        assertEquals("预估赚¥1.35", ((TextView) slot.getChildAt(0).findViewById(R.id.tv_commission_amount)).getText().toString());
    }

    /**
     * A stored id with no user behind it is removed from the preferences, and the feed still loads
     * every time tab as for a signed-out visitor.
     */
    @Test
    public void unknownUserIdIsClearedAndHomeLoadsAsSignedOut() {
        guidesSeen("guide_home");
        app.getSharedPreferences("userInfo", 0).edit().putString("userId", "99999").commit();
        TabLayout tabs = (TabLayout) home(startApp()).getView().findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() > 0);
        assertFalse(app.getSharedPreferences("userInfo", 0).contains("userId"));
        assertEquals(backend.data.getJSONArray("timeActivities").size(), tabs.getTabCount());
    }

    /**
     * While the users data is withheld the user lookup fails, and every time tab must still load.
     */
    @Test
    public void signedInHomeLoadsWhenTheUserLookupFails() {
        guidesSeen("guide_home");
        signIn("10001");
        without("users", () -> {
            TabLayout tabs = (TabLayout) home(startApp()).getView().findViewById(R.id.tab_layout);
            waitFor(() -> tabs.getTabCount() > 0);
            assertEquals(backend.data.getJSONArray("timeActivities").size(), tabs.getTabCount());
        });
    }

    /**
     * Collapses the bar without animation. The tab strip's top must then sit at or below the
     * toolbar's bottom edge, so the tabs stay visible under it.
     */
    @Test
    public void timeTabsStayBelowTheToolbarWhenTheBarCollapses() {
        guidesSeen("guide_home");
        View home = home(startApp()).getView();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() > 0);
        ((AppBarLayout) home.findViewById(R.id.app_bar)).setExpanded(false, false);
        settle();
        View toolbar = home.findViewById(R.id.toolbar);
        int[] tab = new int[2];
        int[] bar = new int[2];
        tabs.getLocationOnScreen(tab);
        toolbar.getLocationOnScreen(bar);
        assertTrue(tab[1] >= bar[1] + toolbar.getHeight());
    }

    /**
     * Slot ta3 has started, so its first goods opens a detail page for activity 3001. Slot ta4 has
     * not, so a tap only shows a toast and starts nothing.
     */
    @Test
    public void flashSaleSlotsOpenStartedGoodsAndPageOnScroll() {
        guidesSeen("guide_home");
        HomeFragment fragment = home(startApp());
        slot(fragment, "ta3").getChildAt(0).performClick();
        Intent detail = next();
        assertEquals(GoodsDetailsPageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra("activityId"));
        slot(fragment, "ta4").getChildAt(0).performClick();
        assertEquals("活动未开始", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // The TabLayout's first child is the strip that holds the tab views, and its fifth child
        // is the ta5 slot. That slot shows 20 goods, and scrolling to the last one loads 5 more.
        TabLayout tabs = (TabLayout) fragment.getView().findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(4).performClick();
        RecyclerView list = slot(fragment, "ta5");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(20, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshReloadsTheSections() {
        guidesSeen("guide_home");
        View home = home(startApp()).getView();
        TextView title = (TextView) home.findViewById(R.id.tv_home4);
        waitFor(() -> title.getText().length() > 0);
        // Changes the server data behind one section title and one menu name. The refresh has to
        // fetch them again to show the new text, and the finally block puts both back.
        JSONObject home4 = backend.data.getJSONArray("activities").getJSONObject(6);
        JSONObject menu = backend.data.getJSONArray("menus").getJSONObject(0);
        home4.put("title", "猜你喜欢");
        menu.put("name", "厂家直供");
        try {
            View swipe = home.findViewById(R.id.swipe_container);
            long t = SystemClock.uptimeMillis();
            // A full down, move and up gesture from y 300 to 1200 in 40-pixel steps, so
            // SwipeRefreshLayout handles it as a user pull and starts refreshing.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
            for (int y = 320; y <= 1200; y += 40) {
                swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, y, 0));
            }
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 1200, 0));
            assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
            endSpinnerAnimation((ViewGroup) swipe);
            waitFor(() -> "猜你喜欢".contentEquals(title.getText()) && findText(home, "厂家直供") != null);
            assertEquals("猜你喜欢", title.getText().toString());
            assertNotNull(findText(home, "厂家直供"));
            assertFalse(((SwipeRefreshLayout) swipe).isRefreshing());
        } finally {
            home4.put("title", "为你推荐");
            menu.put("name", "精选货源");
        }
    }

    /**
     * Banner pages, the iv_home1 image and the more link route by each activity's flag. Signed
     * out, banner 0 and the two section taps open category lists, while banner 1 asks for sign-in
     * with no returnFlag.
     */
    @Test
    public void bannerSectionAndMoreTapsFollowTheFlag() {
        guidesSeen("guide_home");
        View home = home(startApp()).getView();
        waitFor(() -> bannerPager(home).getAdapter().getCount() == 3
                && ((TextView) home.findViewById(R.id.tv_home4)).getText().length() > 0);
        tapBanner(home, 0);
        assertStarted(NormalGoodsListActivity.class, "categoryId", "c101");
        home.findViewById(R.id.iv_home1).performClick();
        assertStarted(NormalGoodsListActivity.class, "categoryId", "c102");
        home.findViewById(R.id.tv_home4_more).performClick();
        assertStarted(NormalGoodsListActivity.class, "categoryId", "c105");
        tapBanner(home, 1);
        assertStarted(SigninActivity.class, "returnFlag", null);

        // Signed in as 10001, banner 1 opens its web page with id, link and title, and banner 2
        // opens its own link.
        signIn("10001");
        tapBanner(home, 1);
        Intent web = assertStarted(WebActivity.class, "flag", "t2");
        assertEquals("act201", web.getStringExtra("activityId"));
        assertEquals("https://act.example/brand", web.getStringExtra("clickUrl"));
        assertEquals("商品活动", web.getStringExtra("title"));
        tapBanner(home, 2);
        assertStarted(WebActivity.class, "clickUrl", "https://act.example/group");

        // Users 10004, 10301 and 10302 are each sent to a different step first: Taobao binding
        // with a toast, sign-in or WeChat binding. The last two pass returnFlag "GoodsDetail".
        signIn("10004");
        tapBanner(home, 2);
        assertStarted(TabbaoBingActivity.class, "returnFlag", null);
        assertEquals("请进行淘宝渠道认证", ShadowToast.getTextOfLatestToast());
        signIn("10301");
        tapBanner(home, 1);
        assertStarted(SigninActivity.class, "returnFlag", "GoodsDetail");
        signIn("10302");
        tapBanner(home, 1);
        assertStarted(BindingWechatActivity.class, "returnFlag", "GoodsDetail");
    }

    /**
     * Signed out, entries 4 and 8 lead to SigninActivity. Signed in, they lead to a web page and
     * to ShareActivity, and user 10006 gets InvitePersonActivity from entry 8.
     */
    @Test
    public void menuEntriesOpenTheirScreens() {
        guidesSeen("guide_home");
        ViewGroup menu = (ViewGroup) home(startApp()).getView().findViewById(R.id.bottomGrid);
        Class<?>[] screens = {AliCategoryActivity.class, JdCategoryActivity.class, PddCategoryActivity.class,
                TbCategoryActivity.class, SigninActivity.class, TqgCategoryActivity.class, JhsCategoryActivity.class,
                PhbCategoryActivity.class, SigninActivity.class, GoodsListActivity.class};
        // Each tap's intent is taken by next() before the following tap, so the queue never holds
        // an intent from an earlier entry.
        for (int i = 0; i < screens.length; i++) {
            tapMenu(menu, i);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        tapMenu(menu, 1);
        assertTrue(next().getStringExtra("banner").contains("jdbanner"));
        tapMenu(menu, 3);
        assertStarted(TbCategoryActivity.class, "activityId", "c107");
        tapMenu(menu, 9);
        assertStarted(GoodsListActivity.class, "categoryId", "c108");

        signIn("10001");
        tapMenu(menu, 4);
        assertStarted(WebActivity.class, "activityId", "act401");
        tapMenu(menu, 8);
        assertStarted(ShareActivity.class, "flag", null);
        signIn("10006");
        tapMenu(menu, 8);
        assertStarted(InvitePersonActivity.class, "flag", null);
    }

    @Test
    public void firstRunGuideThenTheAdOfTheDay() {
        // No guidesSeen call here, so the guide runs. It is the last child added to the decor
        // view, and each tap moves to its next page.
        MainActivity main = startApp();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        String[] pages = {"点这里查看消息", "搜索商品领取优惠券", "这里是各个平台的商品分类", "限时抢购的场次", "发圈素材在这里"};
        for (String page : pages) {
            assertNotNull(findText(guide, page));
            guide.performClick();
            settle();
        }
        // After the fifth page the guide is removed from the window. The ad dialog then appears
        // and stores today's date in adTimes.
        assertNull(guide.getParent());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(today(), app.getSharedPreferences("userInfo", 0).getString("adTimes", ""));
        // Tapping the ad image closes the dialog and opens its category list.
        ad.findViewById(R.id.iv_bg).performClick();
        assertFalse(ad.isShowing());
        assertStarted(NormalGoodsListActivity.class, "categoryId", "c106");
    }

    /**
     * "0000" can never equal today's MMdd, because months run from 01, so the ad shows. Closing it
     * stores today, and the second start adds no new dialog, so the latest dialog is still the
     * same object.
     */
    @Test
    public void adShowsAtMostOncePerCalendarDay() {
        guidesSeen("guide_home");
        app.getSharedPreferences("userInfo", 0).edit().putString("adTimes", "0000").commit();
        startApp();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(ad.findViewById(R.id.iv_bg));
        ad.findViewById(R.id.iv_close).performClick();
        assertEquals(today(), app.getSharedPreferences("userInfo", 0).getString("adTimes", ""));
        startApp();
        settle();
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    /**
     * Feeds version replies straight to the handler: code "1" adds no alert and code "2" does. The
     * alert title shows versionName, and its message joins versionDes and versionSize with a
     * newline.
     */
    @Test
    public void updateDialogOnlyForAHigherVersionCode() {
        guidesSeen("guide_home");
        HomeFragment fragment = home(startApp());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        version(fragment, "1");
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        version(fragment, "2");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, update);
        assertTrue(shadowOf(update).getTitle().toString().contains("2.0"));
        assertEquals("修复问题\n13M", shadowOf(update).getMessage().toString());
    }

    /**
     * Clipboard text on start brings up a dialog quoting it. Its positive button searches for that
     * text and clears MyApplication.isClipboardDialogShow.
     */
    @Test
    public void copiedTextOffersASearch() {
        clipboard().setPrimaryClip(ClipData.newPlainText("goods", "夏季碎花连衣裙"));
        startApp();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "夏季碎花连衣裙"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertStarted(SearchGoodsListActivity.class, "keyword", "夏季碎花连衣裙");
        assertFalse(MyApplication.isClipboardDialogShow);
    }

    /**
     * Rejected cases: five Latin letters, ten digits and a 100-letter string. Six Chinese
     * characters are accepted.
     */
    @Test
    public void clipboardSkipsShortLongAndNumericText() {
        guidesSeen("guide_home");
        HomeFragment fragment = home(startApp());
        assertFalse(offered(fragment, "abcde"));
        assertFalse(offered(fragment, "1234567890"));
        // new char[100] holds 100 NUL characters, and replacing them gives a string of 100 'a'.
        assertFalse(offered(fragment, new String(new char[100]).replace('\0', 'a')));
        assertTrue(offered(fragment, "连衣裙夏季款"));
    }

    @Test
    public void searchFieldAndMessageIcon() {
        guidesSeen("guide_home");
        View home = home(startApp()).getView();
        home.findViewById(R.id.et_search).performClick();
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
        home.findViewById(R.id.ll_message).performClick();
        assertEquals(MessageActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * With every request failing, the app must still start, and the menu grid stays empty.
     */
    @Test
    public void homeOutlivesFailedRequests() {
        guidesSeen("guide_home");
        offline(() -> {
            View home = home(startApp()).getView();
            assertEquals(0, ((ViewGroup) home.findViewById(R.id.bottomGrid)).getChildCount());
        });
    }

    /**
     * A banner tap first looks up the activity. Neither a failed request nor a missing activity
     * may start any screen.
     */
    @Test
    public void bannerTapOutlivesAFailedLookupOrLink() {
        guidesSeen("guide_home");
        signIn("10001");
        View home = home(startApp()).getView();
        waitFor(() -> bannerPager(home).getAdapter().getCount() == 3);
        offline(() -> {
            tapBanner(home, 1);
            settle();
        });
        without("activities", () -> {
            tapBanner(home, 1);
            settle();
        });
        assertNull(nextStarted());
    }

    @Test
    public void aFailedFlashSalePageIsAskedForAgain() {
        guidesSeen("guide_home");
        HomeFragment fragment = home(startApp());
        TabLayout tabs = (TabLayout) fragment.getView().findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(4).performClick();
        RecyclerView list = slot(fragment, "ta5");
        waitFor(() -> list.getAdapter() != null);
        // The page request at the end of the list fails here. Scrolling back to the top and down
        // again asks for it anew, and this time it loads 5 more goods.
        offline(() -> {
            list.smoothScrollToPosition(19);
            settle();
        });
        list.scrollToPosition(0);
        settle();
        list.smoothScrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    /**
     * Finds the home tab among MainActivity's fragments; the test fails if there is none.
     */
    private static HomeFragment home(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        throw new AssertionError("no home tab");
    }

    /** The goods list of one flash-sale slot, once its first page is shown. */
    private static RecyclerView slot(HomeFragment home, String activityId) {
        // A one-element array lets the lambda hand its result out. The quoted id is matched inside
        // the "params" argument, so "ta3" cannot match a longer id that begins with it. Fragments
        // without a view yet are skipped, and the wait lasts until the list shows rows.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f.getView() != null && f.getArguments().getString("params").contains("\"" + activityId + "\"")) {
                    list[0] = (RecyclerView) f.getView().findViewById(R.id.time_goods_list);
                }
            }
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    private static ViewPager bannerPager(View home) {
        // The carousel's first child is its ViewPager.
        return (ViewPager) ((ViewGroup) home.findViewById(R.id.carousel_banner)).getChildAt(0);
    }

    /** Swipes the banner to a page and taps that page. */
    private static void tapBanner(View home, int position) {
        // Switching pages without animation and then measuring and laying out again places the
        // page views. The ViewPager puts each page at its index times its width, so with a width
        // of 1080, page 2 has its left edge at 2160.
        ViewPager pager = bannerPager(home);
        pager.setCurrentItem(position, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no banner page " + position);
    }

    /**
     * Robolectric draws no frames, so the spinner's settle animation never reports its end, where
     * the layout calls its refresh listener; report it as the last frame would.
     */
    private static void endSpinnerAnimation(ViewGroup swipe) {
        // onAnimationEnd is a protected View method, so it is called by reflection. The spinner is
        // matched by the simple class name of SwipeRefreshLayout's inner view.
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                    end.invoke(swipe.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void tapMenu(ViewGroup menu, int position) {
        // The clickable view is ll_menu inside each grid cell, not the cell itself.
        menu.getChildAt(position).findViewById(R.id.ll_menu).performClick();
    }

    private static int count(View home, int id) {
        RecyclerView list = (RecyclerView) home.findViewById(id);
        // Zero while the adapter is unset, so waitFor can poll this before the reply arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static int bitmapWidth(ImageView view) {
        // Zero while the image has no bitmap yet, which keeps the wait polling.
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** The next activity started, waiting for the server's replies. */
    private Intent next() {
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent each poll finds. The assert gives a
        // clear message if the wait ends with none.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no activity was started", next[0]);
        return next[0];
    }

    private Intent assertStarted(Class<?> type, String extra, String value) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The expected value can be null, which asserts that the extra is absent.
        assertEquals(value, intent.getStringExtra(extra));
        return intent;
    }

    private static String today() {
        // Today's date in MMdd, the form the app stores in adTimes.
        return new SimpleDateFormat("MMdd").format(new Date());
    }

    private static void version(HomeFragment home, String code) {
        Message msg = home.handlerAppVersion.obtainMessage();
        // Builds the reply JSON as the handler's message object and calls handleMessage directly,
        // so the dialog is decided synchronously without posting.
        msg.obj = "{\"versionCode\":\"" + code + "\",\"versionName\":\"2.0\",\"versionDes\":\"修复问题\","
                + "\"versionUrl\":\"https://dl.example/app.apk\",\"versionSize\":\"13M\"}";
        home.handlerAppVersion.handleMessage(msg);
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
    }

    /** Puts the text on the clipboard and lets the home tab check it; true when it offered a search. */
    private boolean offered(HomeFragment home, String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("text", text));
        // Dialog identity tells the result: if clipDialog leaves the latest dialog unchanged, no
        // search was offered. An offered dialog is dismissed so the next check starts from a
        // closed dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        home.clipDialog();
        Dialog after = ShadowDialog.getLatestDialog();
        if (after == before) {
            return false;
        }
        assertNotNull(findText(after.getWindow().getDecorView(), text));
        after.dismiss();
        settle();
        return true;
    }
}
