/*
 * Robolectric tests for the web, help, app-info and message screens, each run against the backend
 * that AppTest fakes. Each test opens an activity through AppTest's open, then waits with waitFor
 * until an asynchronous reply has filled the views or closed the screen. The small helpers read a
 * TextView's text, the last URL a WebView loaded, a fragment's message list and single adapter
 * rows. opened delivers a push broadcast straight to MyReceiver and returns whatever activity that
 * receiver started, or null.
 */
package com.calrivan.aff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivan.aff.jpush.MyReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InfoTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String url(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
    }

    /**
     * Builds the intent from the three extras, then waits until the page either closes itself or
     * loads a URL. Both ends are needed because a refused user is sent elsewhere and no URL is
     * ever loaded.
     */
    private WebActivity web(String flag, String activityId, String title) {
        Intent intent = new Intent(app, WebActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("activityId", activityId);
        intent.putExtra("title", title);
        WebActivity web = open(WebActivity.class, intent);
        waitFor(() -> web.isFinishing() || url(web, R.id.webView) != null);
        return web;
    }

    @Test
    public void activityPageLoadsTheChannelLinkOrSendsToSignInOrChannel() {
        // When signed out the page closes at once and starts sign-in. The later settle and null
        // check prove that no second screen follows once pending work has run.
        WebActivity signedOut = web("t1", "c102", "新人专享");
        assertTrue(signedOut.isFinishing());
        assertEquals(SigninActivity.class.getName(), nextStarted());
        settle();
        assertNull(nextStarted());

        signIn("10001");
        WebActivity web = web("a1", "c101", "活动");
        // Flag a1 turns the signed-in user id into a pid of the form m10001. Flag t2 gives
        // mm_10001_1_1 and shows the title extra as the heading instead of the activity's own
        // name.
        assertEquals("https://act.example/summer?pid=m10001", url(web, R.id.webView));
        assertEquals("夏日清凉节", text(web, R.id.textView1));
        WebActivity taobao = web("t2", "act201", "商品活动");
        assertEquals("https://s.example/brand?pid=mm_10001_1_1", url(taobao, R.id.webView));
        assertEquals("商品活动", text(taobao, R.id.textView1));

        // User 10004 has not completed channel authorisation, so the same request closes the page,
        // opens the binding screen and shows a toast.
        signIn("10004");
        assertTrue(web("t1", "c102", "新人专享").isFinishing());
        assertEquals(TabbaoBingActivity.class.getName(), nextStarted());
        assertEquals("请进行淘宝渠道认证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpPagesShowTheirPageAndTitle() {
        // Each entry holds the type extra, the expected heading and the page name. A null type
        // falls back to the question page, and every page is loaded from the same server on port
        // 82.
        String[][] pages = {{null, "常见问题", "question"}, {"promotionRule", "推广规则", "promotion_rule"},
                {"returnCashRule", "返现规则", "cash_rule"}};
        for (String[] page : pages) {
            Activity problems = open(CommonProblemsActivity.class,
                    new Intent(app, CommonProblemsActivity.class).putExtra("type", page[0]));
            assertEquals(page[1], text(problems, R.id.textView));
            assertEquals("https://www.app-server.example:82/" + page[2] + ".html", url(problems, R.id.web_view));
        }
        assertTrue(text(open(AgreementActivity.class), R.id.agreement).startsWith("本协议为您与星河商城"));
        Activity rule = open(GoodsReturnCashRuleActivity.class);
        rule.findViewById(R.id.ll_back).performClick();
        assertTrue(rule.isFinishing());

        Activity notice = open(NoticeActivity.class);
        waitFor(() -> text(notice, R.id.noticeTitle).length() > 0);
        assertEquals("系统升级公告", text(notice, R.id.noticeTitle));
        assertEquals("12月20日凌晨系统升级，期间暂停提现。", text(notice, R.id.noticeDes));

        Activity explain = open(ExplainActivity.class);
        int[] ids = {R.id.denglu, R.id.zhuce, R.id.shouye_fenlei, R.id.xuanhuo_one, R.id.shangpin_list,
                R.id.shangpin_detail, R.id.jinhuo, R.id.sousuo, R.id.shangpin_list_qujian};
        for (int id : ids) {
            ImageView image = explain.findViewById(id);
            // The nine guide images arrive asynchronously, so each one is polled until a
            // 300-pixel-wide bitmap is present rather than checked right away.
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 300);
            assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void appInfoShowsAndCopiesTheContactsOrClosesOnError() {
        Activity info = open(AppInfoActivity.class);
        // The QQ number is the last field filled, so once it is present the version, description
        // and WeChat id can be read safely.
        waitFor(() -> text(info, R.id.qq).length() > 0);
        assertEquals("aff1.0", text(info, R.id.version));
        assertEquals("省钱购物，分享赚钱", text(info, R.id.describes));
        assertEquals("aff_service", text(info, R.id.we_chart));
        info.findViewById(R.id.we_chart_bottom).performClick();
        // Both copy buttons write to the same system clipboard, so each copy replaces the previous
        // text, and each is checked right after its own click.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("aff_service", clipboard.getText().toString());
        assertEquals("复制微信号成功", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.qq_bottom).performClick();
        assertEquals("800800123", clipboard.getText().toString());
        assertEquals("复制QQ号成功", ShadowToast.getTextOfLatestToast());

        // With the appInfo reply taken away, the screen shows a generic error toast and finishes
        // instead of staying blank.
        without("appInfo", () -> {
            Activity failed = open(AppInfoActivity.class);
            waitFor(failed::isFinishing);
            assertTrue(failed.isFinishing());
            assertEquals("系统发生异常！", ShadowToast.getTextOfLatestToast());
        });
    }

    private static Fragment tab(MessageActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // Reaching here means the activity holds no fragment of the requested type, and the error
        // names that type so the failure is easy to trace.
        throw new AssertionError(type.getName());
    }

    private static ListView list(Fragment tab) {
        return tab.getView().findViewById(R.id.message_list);
    }

    private static String row(ListView list, int index, int id) {
        // Passing a null convertView makes the adapter inflate a new row. This reads any position,
        // including ones scrolled off screen.
        return ((TextView) list.getAdapter().getView(index, null, list).findViewById(id)).getText().toString();
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the second-to-last position puts the end of the list in view. The idle-state
        // call then makes the list's own scroll listener behave as if a real scroll had stopped,
        // which requests the next page.
        list.setSelection(list.getCount() - 2);
        settle();
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void messagesListSystemAndOwnOrderMessagesPageByPage() {
        signIn("10001");
        MessageActivity activity = open(MessageActivity.class);
        ListView system = list(tab(activity, MessageSystemFragment.class));
        waitFor(() -> system.getCount() > 1);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        // The first page gives 21 rows, and one scroll to the end adds three more to reach 24. The
        // second scroll finds nothing new, so the count stays at 24.
        assertEquals(21, system.getCount());
        assertEquals("活动", row(system, 0, R.id.message_type));
        assertEquals("双十二活动", row(system, 0, R.id.message_title));
        assertEquals("通知", row(system, 1, R.id.message_type));
        assertEquals("消息内容2", row(system, 1, R.id.content_no_image));
        scrollToEnd(system);
        waitFor(() -> system.getCount() == 24);
        assertEquals(24, system.getCount());
        assertEquals("系统消息23", row(system, 22, R.id.message_title));
        scrollToEnd(system);
        settle();
        assertEquals(24, system.getCount());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle();
        ListView orders = list(tab(activity, MessageOrderFragment.class));
        waitFor(() -> orders.getCount() > 1);
        assertEquals(2, orders.getCount());
        assertEquals("订单", row(orders, 0, R.id.message_type));
        assertEquals("订单o1已付款", row(orders, 0, R.id.content_no_image));
    }

    private Intent opened(String extra) {
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        push.putExtra("cn.jpush.android.EXTRA", extra);
        new MyReceiver().onReceive(app, push);
        // Returns null when the receiver started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedPushOpensMessagesOnTheTabOfItsType() {
        signIn("10001");
        // Type 0 opens nothing, and a missing extra still opens messages. Type 3 opens the order
        // tab at index 1. It must carry FLAG_ACTIVITY_NEW_TASK because it is started from the
        // application context, not from an activity.
        assertNull(opened("{\"type\":\"0\"}"));
        assertEquals(MessageActivity.class.getName(), opened(null).getComponent().getClassName());
        Intent order = opened("{\"type\":\"3\"}");
        assertEquals(MessageActivity.class.getName(), order.getComponent().getClassName());
        assertTrue((order.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(1, ((ViewPager) open(MessageActivity.class, order).findViewById(R.id.view_pager)).getCurrentItem());
        Intent activity = opened("{\"type\":\"1\"}");
        // Type 1 is passed on as the type extra, and the messages screen keeps the system tab at
        // index 0 for it.
        assertEquals("1", activity.getStringExtra("type"));
        assertEquals(0, ((ViewPager) open(MessageActivity.class, activity).findViewById(R.id.view_pager)).getCurrentItem());
    }
}
