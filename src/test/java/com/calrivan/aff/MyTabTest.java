/*
 * Robolectric tests for the bottom bar's 我的 tab, which shows a user's profile, balances, profit
 * tiles and entry points, using users the fake backend already knows. myTab marks the guides as
 * seen, signs in, starts the app, switches to the fifth bar entry and waits for the figures from
 * the backend. Other test classes can reuse it. tap clicks a view, runs pending work and returns
 * the next started intent, or null. The tests check figures, navigation per user level, hiding by
 * level, clipboard handling and recovery from failed replies.
 */
package com.calrivan.aff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyTabTest extends AppTest {

    /** Signs in, starts the app and taps 我的 in the bottom bar. */
    static MyFragment myTab(AppTest test, String userId) {
        // The guides are marked seen first so their overlays do not cover the tab and take the
        // taps.
        test.guidesSeen("guide_home", "guide_my");
        test.signIn(userId);
        test.startApp();
        tapBar(4);
        MyFragment my = fragment(MyFragment.class);
        View root = my.getView();
        // The fragment is returned only after the withdraw amount and today's profit are
        // non-empty. Tests can then read every figure without waiting again.
        waitFor(() -> text(root, R.id.tv_withdraw_amount).length() > 0 && text(root, R.id.tv_today_profit).length() > 0);
        return my;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the entry and returns the intent it started (null when none). */
    private Intent tap(View root, int id) {
        root.findViewById(id).performClick();
        // Settling first lets click handlers that wait on asynchronous work start their activity
        // before the queue is read.
        settle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void opens(View root, int id, Class<?> type) {
        assertEquals(type.getName(), tap(root, id).getComponent().getClassName());
    }

    @Test
    public void profileAndFiguresFromTheBackend() {
        MyFragment my = myTab(this, "20001");
        View root = my.getView();
        assertEquals("沈知秋", text(root, R.id.tv_name));
        assertEquals("钻石会员", text(root, R.id.tv_levelname));
        assertEquals("邀请码：P20001 | 复制", text(root, R.id.tv_name2));
        assertEquals("P20000", text(root, R.id.my_invite_person_code));
        assertEquals("¥1580.60", text(root, R.id.tv_income));
        assertEquals("¥150.00", text(root, R.id.tv_withdraw_amount));
        assertEquals("88.00", text(root, R.id.tv_total_economical));
        assertEquals("未认证", text(root, R.id.my_tb_state));
        // Own orders not invalid: today tb 4.00 + pdd 1.80; yesterday jd 3.50 + al 2.20.
        assertEquals("5.80", text(root, R.id.tv_today_profit));
        assertEquals("5.70", text(root, R.id.tv_yestoday_profit));
        // On the first day of a month, yesterday falls in last month, so its 5.70 is added to the
        // 6.20 from last month's other orders: 6.20 + 5.70 = 11.90.
        assertEquals(LocalDate.now().getDayOfMonth() == 1 ? "11.90" : "6.20", text(root, R.id.tv_last_month_profit));
        // The "mine" banner: its t2 flag asks for the link, which no Taobao app opens, so its web page.
        Intent banner = tap(root, R.id.iv_my_activity);
        assertEquals(WebActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("https://act.example/vip", banner.getStringExtra("clickUrl"));

        View portrait = root.findViewById(R.id.iv_portrait);
        int width = portrait.getWidth();
        ((NestedScrollView) root.findViewById(R.id.scroll_view)).scrollTo(0, 2 * my.getResources().getDimensionPixelSize(R.dimen.my_scroll_base_height));
        settle();
        assertEquals(width / 2, portrait.getLayoutParams().width);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ll_tv_name2).getVisibility());

        // The backend record is changed in place. onRefresh must fetch again, so the new nickname
        // and ¥99.00 balance appear without reopening the tab.
        backend.userById("20001").put("nickname", "沈秋");
        backend.userById("20001").put("balance", "99.00");
        my.onRefresh();
        waitFor(() -> "沈秋".equals(text(root, R.id.tv_name)));
        assertEquals("¥99.00", text(root, R.id.tv_withdraw_amount));
    }

    @Test
    public void copyingTheInviteCodeSkipsTheClipboardDialog() {
        View root = myTab(this, "20002").getView();
        tap(root, R.id.tv_name2);
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("P20002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copied code is also kept in MyApplication.fromLocalCopyContent. The flag is reset
        // before restarting so the false assertion proves the restart saw its own copy and showed
        // no clipboard dialog.
        assertEquals("P20002", MyApplication.fromLocalCopyContent);
        MyApplication.isClipboardDialogShow = false;
        startApp();
        assertFalse(MyApplication.isClipboardDialogShow);
    }

    @Test
    public void entriesOpenTheirScreens() {
        View root = myTab(this, "20001").getView();
        opens(root, R.id.ll_setting, SettingActivity.class);
        opens(root, R.id.iv_setting, SettingActivity.class);
        opens(root, R.id.iv_message, MessageActivity.class);
        opens(root, R.id.ll_app_info, AppInfoActivity.class);
        opens(root, R.id.ll_collect, GoodsCollectListPageActivity.class);
        // The order and profit entries share one order screen and differ only by extras: orderType
        // my, then time today, yesterday or lastMonth for the three tiles.
        assertEquals("my", tap(root, R.id.ll_my_order).getStringExtra("orderType"));
        String[] times = {"today", "yesterday", "lastMonth"};
        int[] tiles = {R.id.ll_today_profit, R.id.ll_yestoday_profit, R.id.ll_last_month_profit};
        for (int i = 0; i < 3; i++) {
            Intent tile = tap(root, tiles[i]);
            assertEquals(MyOrTeamOrderActivity.class.getName(), tile.getComponent().getClassName());
            assertEquals(times[i], tile.getStringExtra("time"));
        }
        Intent fans = tap(root, R.id.ll_my_fans);
        assertEquals(MyFansActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals("2", fans.getStringExtra("level"));
        assertEquals("20001", fans.getStringExtra("userId"));
        assertEquals("promotionRule", tap(root, R.id.ll_promotion_rule).getStringExtra("type"));
        Intent problems = tap(root, R.id.ll_common_problem);
        assertEquals(CommonProblemsActivity.class.getName(), problems.getComponent().getClassName());
        assertNull(problems.getStringExtra("type"));
        opens(root, R.id.tv_withdraw, WithdrawActivity.class);
        Intent invite = tap(root, R.id.action_invite);
        assertEquals(ShareActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("P20001", invite.getStringExtra("inviteCode"));
        Intent report = tap(root, R.id.ll_profit_form);
        assertEquals(ProfitActivity.class.getName(), report.getComponent().getClassName());
        // The report receives the balance text with a ¥ sign in front, as shown on the tab.
        assertEquals("¥" + backend.userById("20001").getString("balance"), report.getStringExtra("withdrawAmount"));
        opens(root, R.id.ll_admin, ProfitActivity.class);
        tap(root, R.id.ll_my_invitor_num);
        // User 20001 already has an inviter, so this entry only shows a toast.
        assertEquals("您已经有邀请人了", ShadowToast.getTextOfLatestToast());
        // 新手教学 and 地推物料 switch to the circle tab and its third or second sub-tab.
        int[] entries = {R.id.new_hand_teaching, R.id.ll_ditui_wuliao};
        for (int i = 0; i < 2; i++) {
            // These entries start no activity. They switch the bottom bar to index 3 and select
            // sub-tab 2 for i = 0 and sub-tab 1 for i = 1. tapBar(4) returns to 我的 before the next
            // entry is tapped.
            assertNull(tap(root, entries[i]));
            assertEquals(3, MainActivity.bottomBar.currentCheckedIndex);
            TabLayout circles = (TabLayout) fragment(FaquanFragment.class).getView().findViewById(R.id.tab_layout);
            int sub = 2 - i;
            waitFor(() -> circles.getTabCount() > 2 && circles.getSelectedTabPosition() == sub);
            assertEquals(sub, circles.getSelectedTabPosition());
            tapBar(4);
        }
    }

    @Test
    public void level5IsSentToInvitePerson() {
        // User 10006 is sent to the invite screen from every profit, order, fan and inviter entry.
        // The withdraw button, invite action and invite code are hidden.
        View root = myTab(this, "10006").getView();
        for (int id : new int[]{R.id.ll_today_profit, R.id.ll_yestoday_profit, R.id.ll_last_month_profit,
                R.id.ll_my_order, R.id.ll_profit_form, R.id.ll_admin, R.id.ll_my_fans, R.id.ll_my_invitor_num}) {
            opens(root, id, InvitePersonActivity.class);
        }
        assertEquals(View.GONE, root.findViewById(R.id.tv_withdraw).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.action_invite).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tv_name2).getVisibility());
    }

    @Test
    public void level1HasNoWithdrawNorInviter() {
        // User 10001 has the withdraw button and the inviter entry hidden, and shows as 已认证.
        View root = myTab(this, "10001").getView();
        assertEquals(View.GONE, root.findViewById(R.id.tv_withdraw).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_my_invitor_num).getVisibility());
        assertEquals("已认证", text(root, R.id.my_tb_state));
    }

    @Test
    public void commonProblemsKeepHttpContentOutAndOtherKeysToTheSystem() {
        CommonProblemsActivity problems = open(CommonProblemsActivity.class);
        WebView web = problems.findViewById(R.id.web_view);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A false return for a volume key means the activity does not consume it and the system
        // handles it.
        assertFalse(problems.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void failedRepliesAndTheCodeRedirectLeaveTheTabWorking() {
        MyFragment my = myTab(this, "20001");
        View root = my.getView();
        // The banner's user lookup answers nothing; then the lookup answers and the link request fails.
        offline(() -> assertNull(tap(root, R.id.iv_my_activity)));
        without("activities", () -> assertNull(tap(root, R.id.iv_my_activity)));
        // The invite poster's code is tapped before any code came.
        Intent invite = tap(root, R.id.action_invite);
        offline(() -> open(ShareActivity.class, invite).findViewById(R.id.tv_invite_code).performClick());
        // The empty clipboard shows that tapping the code with no code loaded copies nothing.
        assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        // Taobao authorisation: the first page redirects with a code and no token yet.
        WebView web = root.findViewById(R.id.webView1);
        my.openByUrl("https://oauth.m.taobao.com/authorize?response_type=code&state=123", web);
        // The redirect is delivered by calling onPageFinished directly. The check only requires
        // that the second web view has been given a client afterwards.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:12345/error?code=c1&state=123");
        assertNotNull(shadowOf((WebView) root.findViewById(R.id.webView2)).getWebViewClient());
    }
}
