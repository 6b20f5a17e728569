/*
 * Robolectric tests for the goods detail screen, the favourites list, the buy and share routes
 * chosen by supply channel, and the plain web pages. A detail screen is opened either by tapping a
 * card of a home list or directly with the supply, activityId and title extras. loaded waits until
 * the title shows or the screen is finishing. tap clicks a view and polls for the intent that the
 * click started. favourite reads the backend's shared "collects" data, so the tests check what the
 * backend stored rather than only the screen. Tests that change backend.data restore it in a
 * finally block, because the other tests share that data.
 */
package com.calrivan.aff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GoodsDetailTest extends AppTest {

    /** Signs in (unless userId is null), starts the app and taps that card of a home list. */
    private GoodsDetailsPageActivity fromHomeCard(String userId, int list, int position) {
        // A null userId leaves the app signed out.
        if (userId != null) {
            signIn(userId);
        }
        guidesSeen("guide_home");
        // list selects which home RecyclerView to use. The wait lasts until the card at that
        // position is laid out, so that its itemView can be clicked.
        RecyclerView cards = startApp().findViewById(list);
        waitFor(() -> cards.findViewHolderForAdapterPosition(position) != null);
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        return loaded((GoodsDetailsPageActivity) openNext());
    }

    /** The detail screen as a goods card starts it. */
    private GoodsDetailsPageActivity detail(String goodsId, String supply) {
        return loaded(open(GoodsDetailsPageActivity.class, new Intent(app, GoodsDetailsPageActivity.class)
                .putExtra("supply", supply).putExtra("activityId", goodsId).putExtra("title", "商品详情")));
    }

    private static GoodsDetailsPageActivity loaded(GoodsDetailsPageActivity detail) {
        // The wait also ends when the screen is finishing, so a goods that closes the screen does
        // not hold it until it gives up.
        waitFor(() -> text(detail, R.id.tv_goods_detail_title).length() > 0 || detail.isFinishing());
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the intent that the tap then started (null when none). */
    private Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent[] next = new Intent[1];
        // Up to four settle rounds, stopping at the first started intent. getNextStartedActivity
        // takes that intent off the queue, so each tap sees only what it started.
        for (int i = 0; i < 4 && next[0] == null; i++) {
            settle();
            next[0] = shadowOf(app).getNextStartedActivity();
        }
        return next[0];
    }

    private static boolean favourite(String userId, String goodsId) {
        // Scans every stored favourite and compares userId and goodsId as strings. The result is
        // true if any entry matches both.
        return backend.data.getJSONArray("collects").stream().map(o -> (JSONObject) o)
                .anyMatch(c -> userId.equals(c.getString("userId")) && goodsId.equals(c.getString("goodsId")));
    }

    private static void opened(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static void toasted(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardShowsTheGoodsDetail() {
        GoodsDetailsPageActivity detail = fromHomeCard("10001", R.id.recycler_view_home2, 0);
        assertEquals("纯棉短袖T恤 男女同款", text(detail, R.id.tv_goods_detail_title));
        assertEquals("39.90", text(detail, R.id.tv_current_price));
        assertEquals("¥59.00", text(detail, R.id.tv_old_price));
        assertEquals("20元优惠券", text(detail, R.id.tv_youhuiquan_detail));
        assertEquals("使用期限：领取后7天内有效", text(detail, R.id.tv_youhuiquan_use_term));
        assertEquals("1520人购买", text(detail, R.id.tv_goods_buy_number));
        // The label and the amount are separate views, so they are joined before the comparison.
        assertEquals("自购省¥2.88", text(detail, R.id.tv_goumaisheng_word) + text(detail, R.id.tv_goumaisheng_price));
        assertEquals("分享赚¥2.88", text(detail, R.id.tv_share_zhuan_word) + text(detail, R.id.tv_share_zhuan_price));
        assertEquals("下单返现¥2.88", text(detail, R.id.tv_return_to_cash));
        assertEquals("200g精梳棉，透气不闷汗，多色可选。", text(detail, R.id.tv_goods_describe));
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.lv_goods_details_picture)).getAdapter().getItemCount());
        ViewGroup banner = detail.findViewById(R.id.goods_details_banner);
        // The banner's first child is its ViewPager, with one page per banner image (2 here).
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals("收藏", text(detail, R.id.tv_collect));
    }

    @Test
    public void detailWithoutCouponOrDescriptionAndAlreadyFavourite() {
        signIn("10001");
        GoodsDetailsPageActivity saved = detail("2002", "tb");
        assertEquals("已收藏", text(saved, R.id.tv_collect));
        assertEquals(0xffff4e00, ((TextView) saved.findViewById(R.id.tv_collect)).getCurrentTextColor());
        // Without a description, the description view is hidden and the picture list is empty.
        assertFalse(saved.findViewById(R.id.tv_goods_describe).isShown());
        assertEquals(0, ((RecyclerView) saved.findViewById(R.id.lv_goods_details_picture)).getAdapter().getItemCount());
        GoodsDetailsPageActivity plain = detail("2004", "tm");
        assertEquals("此商品暂时没有优惠券", text(plain, R.id.tv_youhuiquan_detail));
        assertEquals("99.00", text(plain, R.id.tv_current_price));
        assertFalse(plain.findViewById(R.id.tv_youhuiquan_use_term).isShown());
    }

    @Test
    public void unknownGoodsToastsAndCloses() {
        // An unknown id (9999) finishes the screen with a toast. A known id with a supply that
        // does not match (2001 as "jd") also finishes it.
        GoodsDetailsPageActivity detail = detail("9999", "tb");
        assertTrue(detail.isFinishing());
        toasted("商品已下架");
        assertTrue(detail("2001", "jd").isFinishing());
    }

    @Test
    public void favouriteOnAndOff() {
        GoodsDetailsPageActivity detail = fromHomeCard("10001", R.id.recycler_view_home2, 0);
        TextView label = detail.findViewById(R.id.tv_collect);
        // Tapping favourite starts no screen, so tap returns null. The label, its colour and the
        // backend entry then change.
        assertNull(tap(detail, R.id.ll_collect));
        waitFor(() -> "已收藏".contentEquals(label.getText()));
        assertEquals("已收藏", label.getText().toString());
        assertEquals(0xfffa5252, label.getCurrentTextColor());
        assertTrue(favourite("10001", "2001"));
        tap(detail, R.id.ll_collect);
        waitFor(() -> "收藏".contentEquals(label.getText()));
        assertEquals("收藏", label.getText().toString());
        // Removing the favourite brings back the default label colour 0x8a000000 and deletes the
        // backend entry.
        assertEquals(0x8a000000, label.getCurrentTextColor());
        assertFalse(favourite("10001", "2001"));
    }

    @Test
    public void favouriteSignedOutOrUnboundGoesToThatStep() {
        // Signed out, the tap goes to sign-in. openStep "1" goes to mobile binding and "2" goes to
        // WeChat binding. commit writes each value before the tap reads it.
        opened(SigninActivity.class, tap(detail("2001", "tb"), R.id.ll_collect));
        signIn("10001");
        app.getSharedPreferences("userInfo", 0).edit().putString("openStep", "1").commit();
        opened(BindMobileActivity.class, tap(detail("2001", "tb"), R.id.ll_collect));
        app.getSharedPreferences("userInfo", 0).edit().putString("openStep", "2").commit();
        opened(com.calrivan.aff.wxapi.BindingWechatActivity.class, tap(detail("2001", "tb"), R.id.ll_collect));
        // None of these redirected taps stores a favourite.
        assertFalse(favourite("10001", "2001"));
    }

    @Test
    public void favouritesFromMyTabDeleteTheChosen() {
        signIn("10002");
        guidesSeen("guide_home", "guide_my");
        startApp();
        tapBar(4);
        // ll_collect on the My tab opens the favourites list.
        fragment(MyFragment.class).getView().findViewById(R.id.ll_collect).performClick();
        GoodsCollectListPageActivity list = (GoodsCollectListPageActivity) openNext();
        RecyclerView rows = list.findViewById(R.id.rv_collect_goods_list);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(findText(rows.getChildAt(0), "无线蓝牙耳机") != null);
        // The third favourite shows the off-shelf marker.
        assertTrue(rows.getChildAt(2).findViewById(R.id.ll_goods_lowershelf).isShown());
        // Selects the first row (goods 2003). The delete warning counts 1 item, and after the
        // confirmation only 2 rows remain while goods 3002 is still a favourite.
        rows.getChildAt(0).findViewById(R.id.checkbox_select_one).performClick();
        tap(list, R.id.tv_delete_collect);
        assertEquals("确定要删除这1件宝贝吗？", text(list, R.id.tv_delete_collect_warn));
        tap(list, R.id.ll_sure_delete);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertFalse(favourite("10002", "2003"));
        assertTrue(favourite("10002", "3002"));
    }

    @Test
    public void favouritesPageOnAtTheEndOrShowTheEmptyView() {
        signIn("10003");
        RecyclerView rows = open(GoodsCollectListPageActivity.class).findViewById(R.id.rv_collect_goods_list);
        waitFor(() -> rows.getAdapter() != null);
        // A first page of 20. Dragging at the end loads one more row (21). User 10005 has no
        // favourites and sees the empty view.
        assertEquals(20, rows.getAdapter().getItemCount());
        dragAtTheEnd(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 21);
        assertEquals(21, rows.getAdapter().getItemCount());
        signIn("10005");
        assertTrue(open(GoodsCollectListPageActivity.class).findViewById(R.id.no_content_ground).isShown());
    }

    @Test
    public void buyFromCardOpensTheLinkThroughTheChannel() {
        // Card 0 of recycler_view_home4 is a "jd" goods. Buying opens WebActivity with the supply,
        // the goods id and the click link.
        Intent web = tap(fromHomeCard("10001", R.id.recycler_view_home4, 0), R.id.ll_goumai_zhuan);
        opened(WebActivity.class, web);
        assertEquals("jd", web.getStringExtra("supply"));
        assertEquals("4001", web.getStringExtra("activityId"));
        assertEquals("https://j.example/item/4001", web.getStringExtra("clickUrl"));
    }

    @Test
    public void buyOpensTheLinkBySupply() {
        signIn("10001");
        // "tb" and "tm" goods toast when the needed app is missing and start nothing. "al" and
        // "pdd" open WebActivity.
        assertNull(tap(detail("2001", "tb"), R.id.ll_goumai_zhuan));
        toasted("client not installed");
        ShadowToast.reset();
        assertNull(tap(detail("2004", "tm"), R.id.youhuiquan));
        toasted("client not installed");
        Intent web = tap(detail("5001", "al"), R.id.ll_goumai_zhuan);
        opened(WebActivity.class, web);
        assertEquals("al", web.getStringExtra("supply"));
        opened(WebActivity.class, tap(detail("3001", "pdd"), R.id.ll_goumai_zhuan));
        PackageInfo pdd = new PackageInfo();
        pdd.packageName = "com.xunmeng.pinduoduo";
        pdd.applicationInfo = new ApplicationInfo();
        pdd.applicationInfo.packageName = pdd.packageName;
        // Registers the package that the "pdd" route looks for. The buy then fires ACTION_VIEW on
        // the goods link, which carries the user's pid.
        shadowOf(app.getPackageManager()).installPackage(pdd);
        Intent view = tap(detail("3001", "pdd"), R.id.ll_goumai_zhuan);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://p.example/goods/3001?pid=p10001", view.getDataString());
    }

    @Test
    public void buyWithoutChannelIdAsksForIt() {
        signIn("10004");
        // User 10004 has no channel ids. "jd" and "al" toast and start nothing, while "tb" opens
        // the channel binding screen with its own toast.
        assertNull(tap(detail("4001", "jd"), R.id.ll_goumai_zhuan));
        toasted("未签约，请联系管理员进行后台开通！");
        opened(TabbaoBingActivity.class, tap(detail("2001", "tb"), R.id.ll_goumai_zhuan));
        toasted("请进行淘宝渠道认证");
        assertNull(tap(detail("5001", "al"), R.id.ll_goumai_zhuan));
        toasted("未签约，请联系管理员进行后台开通！");
    }

    @Test
    public void shareFromCardOpensTheShareScreen() {
        // Card 0 of recycler_view_home3 is "pdd" goods 3001. Sharing opens PddWXEntryActivity with
        // the user, the goods and both links.
        Intent share = tap(fromHomeCard("10001", R.id.recycler_view_home3, 0), R.id.ll_share_zhuan);
        opened(com.calrivan.aff.wxapi.PddWXEntryActivity.class, share);
        assertEquals("10001", share.getStringExtra("userId"));
        assertEquals("pdd", share.getStringExtra("supply"));
        assertEquals("3001", share.getStringExtra("goodsId"));
        assertEquals("https://p.example/goods/3001", share.getStringExtra("clickUrl"));
        assertEquals("https://p.example/coupon/3001", share.getStringExtra("couponShareUrl"));
    }

    @Test
    public void shareAndBuySignedOutOrWithoutChannelId() {
        // Signed out, share and buy both go to sign-in. User 10002 lacks a "pdd" id and gets a
        // toast, and user 10003 lacks a "tb" id and is sent to bind one.
        opened(SigninActivity.class, tap(detail("3001", "pdd"), R.id.ll_share_zhuan));
        opened(SigninActivity.class, tap(detail("3001", "pdd"), R.id.ll_goumai_zhuan));
        signIn("10002");
        assertNull(tap(detail("3001", "pdd"), R.id.ll_share_zhuan));
        toasted("未签约，请联系管理员进行后台开通！");
        signIn("10003");
        opened(TabbaoBingActivity.class, tap(detail("2001", "tb"), R.id.ll_share_zhuan));
        toasted("请进行淘宝渠道认证");
    }

    @Test
    public void unroutedScreensLoadTheirPage() {
        WebView bookmarks = open(CollectActivity.class).findViewById(R.id.webView);
        waitFor(() -> bookmarks.getUrl() != null);
        // CollectActivity loads its fixed page whether or not anyone is signed in.
        assertEquals("https://m.shop.example/bookmark.html", bookmarks.getUrl());
        signIn("10001");
        GoodsDetailActivity goods = open(GoodsDetailActivity.class, new Intent(app, GoodsDetailActivity.class)
                .putExtra("goodsId", "3001").putExtra("flag", "p1"));
        // The page loads the link, then scripts that hide its banners; the link is kept as currentUrl.
        waitFor(() -> ReflectionHelpers.getField(goods, "currentUrl") != null);
        // The field is read by reflection because the screen keeps the link only in currentUrl.
        assertEquals("https://p.example/goods/3001?pid=p10001", ReflectionHelpers.getField(goods, "currentUrl"));
        assertEquals("拼多多商品详情", text(goods, R.id.textView8));
        signIn("10002");
        // For user 10002, goods 5001 without a flag gives a toast and sends the user to
        // MainActivity.
        open(GoodsDetailActivity.class, new Intent(app, GoodsDetailActivity.class).putExtra("goodsId", "5001"));
        toasted("请签约，并联系管理员进行后台开通");
        opened(MainActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** Drags the list up from its last row, as a person does at the end of a page. */
    private static void dragAtTheEnd(RecyclerView rows) {
        // Scrolls to the last row first, so the drag happens at the end of the loaded page.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle();
        long now = SystemClock.uptimeMillis();
        // Down at y=400, four moves of 30 pixels each (370, 340, 310, 280) 100 ms apart, then up
        // at y=280 after 500 ms.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 4; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_MOVE, 100, 400 - i * 30, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 100, 280, 0));
        settle();
    }

    @Test
    public void favouritesPageRetriesAFailedPageAndPagesAgainAfterADelete() {
        signIn("10003");
        JSONArray collects = backend.data.getJSONArray("collects");
        // A copy of the seed entries is kept so that the finally block can put them back for the
        // other tests.
        List<Object> seed = new ArrayList<>(collects);
        try {
            collects.add(JSONObject.parseObject("{\"userId\":\"10003\",\"goodsId\":\"9111\",\"supply\":\"pdd\",\"title\":\"折叠伞\"}"));
            collects.add(JSONObject.parseObject("{\"userId\":\"10003\",\"goodsId\":\"9112\",\"supply\":\"pdd\",\"title\":\"帆布袋\"}"));
            GoodsCollectListPageActivity list = open(GoodsCollectListPageActivity.class);
            RecyclerView rows = list.findViewById(R.id.rv_collect_goods_list);
            waitFor(() -> rows.getAdapter() != null);
            assertEquals(20, rows.getAdapter().getItemCount());
            // An offline drag keeps 20 rows. A later drag still loads the remaining 3.
            offline(() -> dragAtTheEnd(rows));
            assertEquals(20, rows.getAdapter().getItemCount());
            dragAtTheEnd(rows);
            waitFor(() -> rows.getAdapter().getItemCount() == 23);
            assertEquals(23, rows.getAdapter().getItemCount());
            // This drag at the very end finds no further page before the delete.
            dragAtTheEnd(rows);
            rows.getChildAt(0).findViewById(R.id.checkbox_select_one).performClick();
            tap(list, R.id.tv_delete_collect);
            tap(list, R.id.ll_sure_delete);
            // After the delete the list reloads its first page (20). A drag then loads the 2 that
            // are left, 22 in all.
            waitFor(() -> rows.getAdapter().getItemCount() == 20);
            dragAtTheEnd(rows);
            waitFor(() -> rows.getAdapter().getItemCount() == 22);
            assertEquals(22, rows.getAdapter().getItemCount());
        } finally {
            collects.clear();
            collects.addAll(seed);
        }
    }

    @Test
    public void detailTapsSurviveFailedRequests() {
        signIn("10001");
        Intent intent = new Intent(app, GoodsDetailsPageActivity.class).putExtra("supply", "tb").putExtra("activityId", "2001");
        // The one-element array lets the lambda hand the opened screen out.
        GoodsDetailsPageActivity[] detail = new GoodsDetailsPageActivity[1];
        offline(() -> {
            detail[0] = open(GoodsDetailsPageActivity.class, intent);
            // With the backend unreachable, taps on product detail, buy and share start nothing,
            // and the screen stays open.
            detail[0].findViewById(R.id.ll_product_detail).performClick();
            assertNull(tap(detail[0], R.id.ll_goumai_zhuan));
            assertNull(tap(detail[0], R.id.ll_share_zhuan));
        });
        assertFalse(detail[0].isFinishing());
        // A buy tap inside without("goods", …) also starts nothing.
        without("goods", () -> assertNull(tap(detail[0], R.id.ll_goumai_zhuan)));
        // The favourite tap starts nothing, leaves the label as it was and stores nothing.
        assertNull(tap(detail[0], R.id.ll_collect));
        assertEquals("收藏", text(detail[0], R.id.tv_collect));
        assertFalse(favourite("10001", "2001"));
    }

    /** The page's WebView once its client is set. */
    private static WebView page(Activity activity) {
        WebView web = activity.findViewById(R.id.webView);
        // Waits for the WebViewClient because the checks call its shouldOverrideUrlLoading
        // directly.
        waitFor(() -> shadowOf(web).getWebViewClient() != null);
        return web;
    }

    /** The page keeps http content out, opens an ordinary link whose address holds "tel" and leaves other keys to the system. */
    private void ordinaryLinkAndKeys(Activity activity, WebView web) {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://hotel.example/rooms"));
        assertNull(nextStarted());
        // onKeyDown returns false for volume up, so the system still handles that key.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void bookmarkPageWithoutEntriesOrWithLinks() {
        // put returns the previous value, which the finally block puts back. Opening with an empty
        // list must not crash.
        Object webUrls = backend.data.put("webUrls", new JSONArray());
        try {
            open(CollectActivity.class);
        } finally {
            backend.data.put("webUrls", webUrls);
        }
        CollectActivity bookmarks = open(CollectActivity.class);
        WebView web = page(bookmarks);
        ordinaryLinkAndKeys(bookmarks, web);
    }

    @Test
    public void goodsWebPageOpensLinksAndSurvivesFailedRequests() {
        signIn("10001");
        Intent intent = new Intent(app, GoodsDetailActivity.class).putExtra("goodsId", "3001").putExtra("flag", "p1");
        // Openings that are offline and inside without("goods", …) must not crash. A normal
        // opening follows for the link checks.
        offline(() -> open(GoodsDetailActivity.class, intent));
        without("goods", () -> open(GoodsDetailActivity.class, intent));
        GoodsDetailActivity goods = open(GoodsDetailActivity.class, intent);
        WebView web = page(goods);
        ordinaryLinkAndKeys(goods, web);
        // A tel: link is taken over and starts ACTION_DIAL with the same number.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        // With checkActivities(true), starting an intent that no activity resolves throws. The
        // app-scheme link must still be taken over without the screen finishing.
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pinduoduo://com.xunmeng.pinduoduo/goods.html?goods_id=3001"));
        assertFalse(goods.isFinishing());
    }

    @Test
    public void buyWebPageOpensLinksAndSurvivesFailedRequests() {
        signIn("10001");
        Intent intent = new Intent(app, WebActivity.class).putExtra("supply", "al").putExtra("activityId", "5001")
                .putExtra("title", "商品详情");
        // Like the goods page, the buy page must open offline and inside without("goods", …)
        // before the link checks on a normal opening.
        offline(() -> open(WebActivity.class, intent));
        without("goods", () -> open(WebActivity.class, intent));
        WebActivity buy = open(WebActivity.class, intent);
        ordinaryLinkAndKeys(buy, page(buy));
    }
}
