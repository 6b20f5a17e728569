/*
 * Checks the profit screens against the fake backend: the My tab's profit report, the four
 * data-centre pages, the earning details list with its tabs and pull gestures, and the withdraw
 * form with its code dialog and record list. Screens are opened through the My tab or directly
 * with extras. Each test waits on a shown text before asserting, because figures arrive
 * asynchronously. Several tests run actions inside offline to check that failed requests leave
 * lists and balances unchanged and close the refresh and load-more states. Some tests change
 * backend user or order data to set up their case.
 */
package com.calrivan.aff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.component.CustomListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfitTest extends AppTest {

    private static String text(Activity a, int id) {
        // Reads through the activity's decor view so that any view in the window can be found by
        // id.
        return MyTabTest.text(a.getWindow().getDecorView(), id);
    }

    private Intent tap(View view) {
        view.performClick();
        settle();
        // Returns the intent started by the tap, or null if none was started; reading it also
        // removes it from the queue.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Drags the layout dy pixels (down when positive) from its middle and lets go, as a person pulls it. */
    private static void pull(View layout, int dy) {
        // Every event shares the same timestamp t, so the gesture is delivered in a single
        // instant.
        long t = SystemClock.uptimeMillis();
        int y = layout.getHeight() / 2;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps, e.g. dy 400 moves 40 px per step to y + 400. A negative dy drags
            // upward, which the refresh layout treats as load more; a positive dy pulls down to
            // refresh.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** The My tab's 收益报表 entry, opened, with its fragment loaded. */
    private ProfitActivity report(String userId) {
        MyTabTest.myTab(this, userId).getView().findViewById(R.id.ll_profit_form).performClick();
        ProfitActivity report = (ProfitActivity) openNext();
        // The activity's fragment inflates the card later, so the method waits until the view
        // exists before returning.
        waitFor(() -> report.findViewById(R.id.my_profit_card) != null);
        return report;
    }

    @Test
    public void profitReportOfTheDay() {
        ProfitActivity report = report("20001");
        // The withdrawable amount is the user's backend balance with a ¥ prefix.
        assertEquals("¥" + backend.userById("20001").getString("balance"), text(report, R.id.tv_withdraw_amount));
        // Today: own tb 4.00 and pdd 1.80, the team's tb 3.20 and 1688 2.20.
        assertEquals("11.20", text(report, R.id.tv_income));
        assertEquals(View.VISIBLE, report.findViewById(R.id.my_profit_card).getVisibility());
        assertEquals("4.00", text(report, R.id.mytbProfit));
        assertEquals("1", text(report, R.id.pdd_order_nums));
        assertEquals("0", text(report, R.id.jd_order_nums));
        assertEquals("3.20", text(report, R.id.teamtbProfit));
        assertEquals("2.20", text(report, R.id.teamalProfit));
        assertEquals("1", text(report, R.id.team_al_num));

        TabLayout tabs = report.findViewById(R.id.tab_layout);
        tabs.getTabAt(3).select();
        // Tab 3 switches the report to last month, as the lastMonth time extra below shows. On the
        // first day of a month the wait ends without requiring 12.10.
        waitFor(() -> "12.10".equals(text(report, R.id.tv_income)) || LocalDate.now().getDayOfMonth() == 1);
        // Entries in the report open the order list with an orderType and the report's current
        // time extra.
        Intent orders = tap(report.findViewById(R.id.ll_team_jd_order));
        assertEquals(MyOrTeamOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("teamJd", orders.getStringExtra("orderType"));
        assertEquals("lastMonth", orders.getStringExtra("time"));
        assertEquals("myTb", tap(report.findViewById(R.id.ll_my_tb_order2)).getStringExtra("orderType"));
    }

    @Test
    public void personalCardHiddenWithoutPersonalProfit() {
        ProfitActivity report = report("20000");
        // User 20000 has no own profit today, so the personal card is gone while the team figures
        // still show.
        assertEquals(View.GONE, report.findViewById(R.id.my_profit_card).getVisibility());
        // The team's orders of today: tb 4.00 and 3.20, pdd 1.80.
        assertEquals("7.20", text(report, R.id.teamtbProfit));
        assertEquals("1", text(report, R.id.team_pdd_num));
    }

    @Test
    public void dataCentrePages() {
        signIn("20001");
        AdministrationActivity centre = open(AdministrationActivity.class);
        ViewPager pager = centre.findViewById(R.id.myViewPager);
        LinearLayout dots = centre.findViewById(R.id.ll_indicator);
        // Pages and indicator dots are built one for one, four of each.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        View ali = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        waitFor(() -> MyTabTest.text(ali, R.id.tv_today_orders).length() > 0);
        // 1688 today: the team's order of 2.20, none of the user's own.
        assertEquals("1（笔）", MyTabTest.text(ali, R.id.tv_today_orders));
        assertEquals("¥2.20（元）", MyTabTest.text(ali, R.id.tv_today_commission));
        assertEquals("0（笔）", MyTabTest.text(ali, R.id.tv_my_today_orders));
        int day = LocalDate.now().getDayOfMonth();
        // The title names last month's number, e.g. 月份/ preceded by 3 when run in April.
        assertEquals(YearMonth.now().minusMonths(1).getMonthValue() + "月份/", MyTabTest.text(ali, R.id.firstStartMonthTitle));
        // Before the 15th it counts down, e.g. day 10 gives 5天后结算; from the 15th on it shows 已结算.
        assertEquals(day < 15 ? (15 - day) + "天后结算" : "已结算", MyTabTest.text(ali, R.id.firstEndMonthTitle));
        assertEquals("预估收入¥1.20", MyTabTest.text(ali, R.id.tv_first_month));

        pager.setCurrentItem(1);
        settle();
        // Moving to page 1 gives its dot the on drawable and the others the off drawable.
        assertEquals(R.drawable.data_indicator_on, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.data_indicator_off, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        View pdd = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        waitFor(() -> MyTabTest.text(pdd, R.id.tv_my_today_orders).length() > 0);
        assertEquals("拼多多预估收入", MyTabTest.text(pdd, R.id.tv_income_title));
        // PDD today: the user's own order of 1.80, none of the team's.
        assertEquals("0（笔）", MyTabTest.text(pdd, R.id.tv_today_orders));
        assertEquals("1（笔）", MyTabTest.text(pdd, R.id.tv_my_today_orders));
        assertEquals("¥1.80（元）", MyTabTest.text(pdd, R.id.tv_my_today_commission));
        // The pdd page counts down to the 25th instead of the 15th.
        assertEquals(day < 25 ? (25 - day) + "天后结算" : "已结算", MyTabTest.text(pdd, R.id.lastMonthDay));
        Intent income = tap(pdd.findViewById(R.id.incomeLayout));
        assertEquals(EarningDetailsActivity.class.getName(), income.getComponent().getClassName());
        // Page index 1 passes flag 2 to both the income and the order-list screens.
        assertEquals("2", income.getStringExtra("flag"));
        Intent orders = tap(pdd.findViewById(R.id.personalTitleBack3));
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("2", orders.getStringExtra("flag"));
    }

    private static int rows(EarningDetailsActivity earnings) {
        // Counts the adapter's items, not laid-out rows, so no layout pass is needed.
        return ((RecyclerView) earnings.findViewById(R.id.rv_order_list)).getAdapter().getItemCount();
    }

    @Test
    public void earningsOf1688ByTab() {
        signIn("20001");
        AdministrationActivity centre = open(AdministrationActivity.class);
        ViewPager pager = centre.findViewById(R.id.myViewPager);
        ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.incomeLayout).performClick();
        EarningDetailsActivity earnings = (EarningDetailsActivity) openNext();
        waitFor(() -> text(earnings, R.id.tv_success_commission).length() > 0);
        // Last month on 1688: settled 19.90 (commission 1.20), a refund of 19.90 by the team.
        assertEquals(YearMonth.now().minusMonths(1).getMonthValue() + "月份结算收入:", text(earnings, R.id.success_income));
        assertEquals("1.20", text(earnings, R.id.tv_success_commission));
        assertEquals("19.90", text(earnings, R.id.tv_success));
        assertEquals("0.00", text(earnings, R.id.tv_cancel));
        assertEquals("19.90", text(earnings, R.id.tv_refund));
        assertEquals(1, rows(earnings));
        // Each check-box tab reloads the list. The refund tab keeps the one team refund, the
        // cancel tab has none and shows the empty view, and the success tab hides it again.
        earnings.findViewById(R.id.cb_refund).performClick();
        settle();
        assertEquals(1, rows(earnings));
        earnings.findViewById(R.id.cb_cancel).performClick();
        waitFor(() -> earnings.findViewById(R.id.no_content_ground).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(earnings));
        earnings.findViewById(R.id.cb_success).performClick();
        settle();
        assertEquals(View.GONE, earnings.findViewById(R.id.no_content_ground).getVisibility());
        SmartRefreshLayout refresh = earnings.findViewById(R.id.refreshLayout);
        // An upward pull asks for more. With every row already loaded, the screen reports that all
        // rows are loaded.
        pull(refresh, -400);
        settle();
        assertEquals("已经全部加载完毕了", ShadowToast.getTextOfLatestToast());
        // A new al order by user 20002 is added to the backend. A downward pull refreshes from the
        // first page, so the list then holds 2 rows.
        backend.data.getJSONArray("orders").add(JSONObject.parseObject("{\"id\":\"p99\",\"userId\":\"20002\",\"supply\":\"al\","
                + "\"goodsId\":\"5001\",\"title\":\"收纳箱\",\"tradeAmount\":\"45.00\",\"commission\":\"2.20\",\"orderState\":\"2\","
                + "\"createTime\":\"2019-01-01 10:00:00\"}"));
        pull(refresh, 400);
        settle();
        assertEquals(2, rows(earnings));
    }

    @Test
    public void earningsOfJdUnderTheWrappedPaths() {
        signIn("20001");
        // Flag 4 opens the jd earnings directly, without going through the data centre.
        EarningDetailsActivity earnings = open(EarningDetailsActivity.class,
                new Intent(app, EarningDetailsActivity.class).putExtra("flag", "4"));
        waitFor(() -> text(earnings, R.id.tv_success_commission).length() > 0);
        assertEquals("3.50", text(earnings, R.id.tv_success_commission));
        assertEquals("99.00", text(earnings, R.id.tv_refund));
        earnings.findViewById(R.id.cb_refund).performClick();
        settle();
        RecyclerView list = earnings.findViewById(R.id.rv_order_list);
        // The list gets an explicit measure and layout of 720 by 1200, so the layout manager binds
        // row 0. Without this, findViewByPosition has no view to return.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1200);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("声波电动牙刷", MyTabTest.text(row, R.id.tv_goods_name));
        assertEquals("退货退款", MyTabTest.text(row, R.id.tv_status));
    }

    /** The My tab's 提现 entry, opened, with the balance loaded. */
    private WithdrawActivity withdraw() {
        // The balance is set before the screen opens, so the loaded figure is ¥150.00.
        backend.userById("20001").put("balance", "150.00");
        MyTabTest.myTab(this, "20001").getView().findViewById(R.id.tv_withdraw).performClick();
        WithdrawActivity withdraw = (WithdrawActivity) openNext();
        // More than three characters means an amount has been written into the text.
        waitFor(() -> text(withdraw, R.id.tv_income).length() > 3);
        return withdraw;
    }

    private static void fill(Activity a, String account, String name, String amount) {
        ((EditText) a.findViewById(R.id.et_withdraw_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_withdraw_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_withdraw_amount)).setText(amount);
        // Taps withdraw now after filling. The amount checks run here, and the code dialog opens
        // only when they pass.
        a.findViewById(R.id.tv_withdraw_now).performClick();
        settle();
    }

    /** Fills the form and confirms with the code sent to the user's mobile, or with the given one. */
    private void withdrawWithCode(WithdrawActivity withdraw, String amount, String code) {
        fill(withdraw, "shenzq@mail.example", "沈知秋", amount);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the user's mobile number masked.
        assertEquals("139****0001", ((EditText) dialog.findViewById(R.id.mobile)).getText().toString());
        dialog.findViewById(R.id.btn_captcha).performClick();
        // The code is generated by the backend only after the captcha button is tapped, so the
        // test waits for it before reading it.
        waitFor(() -> backend.smsCode("13900020001") != null);
        ((EditText) dialog.findViewById(R.id.captcha)).setText(code == null ? backend.smsCode("13900020001") : code);
        dialog.findViewById(R.id.btn_ok).performClick();
        settle();
    }

    @Test
    public void withdrawLowersTheBalanceAndListsTheRecord() {
        WithdrawActivity withdraw = withdraw();
        String balance = backend.userById("20001").getString("balance");
        assertEquals("¥" + balance, text(withdraw, R.id.tv_income));
        // The settled 120.00 and unsettled 30.00 add up to the 150.00 balance.
        assertEquals("已结算：120.00", text(withdraw, R.id.tv_settled));
        assertEquals("未结算：30.00", text(withdraw, R.id.tv_un_settled));
        assertEquals("支付宝", text(withdraw, R.id.tv_withdraw_account));
        withdrawWithCode(withdraw, "10", null);
        waitFor(() -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        // A successful submission clears the amount field.
        assertEquals("", text(withdraw, R.id.et_withdraw_amount));
        // BigDecimal keeps the two decimal places: 150.00 minus 10 gives 140.00, matching the
        // format the screen shows.
        String lower = new java.math.BigDecimal(balance).subtract(java.math.BigDecimal.TEN).toPlainString();
        waitFor(() -> ("¥" + lower).equals(text(withdraw, R.id.tv_income)));
        assertEquals("¥" + lower, text(withdraw, R.id.tv_income));

        withdraw.findViewById(R.id.tv_withdraw_record).performClick();
        Activity records = openNext();
        CustomListView list = records.findViewById(R.id.withdraw_record_list);
        waitFor(() -> list.getAdapter() != null);
        // The first page holds 10 records, with footers excluded. The newest, the 10.00 request
        // just made, is shown first as pending with a masked account.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("+10.00", MyTabTest.text(row, R.id.tv_withdraw_amount));
        assertEquals("提现中...", MyTabTest.text(row, R.id.tv_withdraw_status));
        assertEquals(0xFFEA6819, ((TextView) row.findViewById(R.id.tv_withdraw_status)).getCurrentTextColor());
        assertEquals("账户：she****mple", MyTabTest.text(row, R.id.tv_account));
        ((WithdrawRecordListActivity) records).loadMore();
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > 10);
        // Loading more adds the user's remaining 2 records, so 12 rows in all.
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
        records.onBackPressed();

        // The info entry opens the cash rule page in a web view.
        withdraw.findViewById(R.id.tv_withdraw_info).performClick();
        Activity rules = openNext();
        assertEquals("https://www.app-server.example:82/cash_rule.html",
                shadowOf((WebView) rules.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void emptyRecordList() {
        signIn("20002");
        WithdrawRecordListActivity records = open(WithdrawRecordListActivity.class);
        // User 20002 has no withdrawals, so the first load shows the empty background.
        waitFor(() -> records.findViewById(R.id.no_content_ground).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, records.findViewById(R.id.no_content_ground).getVisibility());
    }

    @Test
    public void withdrawalChecks() {
        WithdrawActivity withdraw = withdraw();
        JSONObject user = backend.userById("20001");
        String balance = user.getString("balance");
        // The last dialog is kept so the check below can prove that none of the three refused
        // amounts opened a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        fill(withdraw, "shenzq@mail.example", "沈知秋", "");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        fill(withdraw, "shenzq@mail.example", "沈知秋", "0");
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        fill(withdraw, "shenzq@mail.example", "沈知秋", "100000");
        assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        // The entered code always differs from the one sent: 000001 when the backend sent 000000,
        // otherwise 000000.
        withdrawWithCode(withdraw, "1", "000000".equals(backend.smsCode("13900020001")) ? "000001" : "000000");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code the account field is cleared and the backend balance stays as it was.
        assertEquals("", text(withdraw, R.id.et_withdraw_account));
        assertEquals(balance, user.getString("balance"));

        // The balance fell since the screen loaded: the backend refuses what the screen allowed.
        user.put("balance", "0.50");
        withdrawWithCode(withdraw, "1", null);
        waitFor(() -> "提现金额超出可提现余额".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.50", user.getString("balance"));
    }

    private static int rows(CustomListView list) {
        // Footer rows are excluded so that only records are counted.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void recordsOpenedAgainPageFromTheFirstPage() {
        signIn("20001");
        WithdrawRecordListActivity first = open(WithdrawRecordListActivity.class);
        CustomListView firstList = first.findViewById(R.id.withdraw_record_list);
        waitFor(() -> firstList.getAdapter() != null);
        first.loadMore();
        waitFor(() -> rows(firstList) > 10);
        // Opened again (as after a restore) without the back paths: its load-more asks for page 2.
        WithdrawRecordListActivity again = open(WithdrawRecordListActivity.class);
        CustomListView list = again.findViewById(R.id.withdraw_record_list);
        waitFor(() -> list.getAdapter() != null);
        again.loadMore();
        waitFor(() -> rows(list) > 10);
        // The reopened screen starts from the first page, so the same two pages give the same
        // count as the first screen.
        assertEquals(rows(firstList), rows(list));
    }

    private static float offset(SmartRefreshLayout refresh) {
        // The first child's vertical translation is how far the content is pulled; 0 means no
        // refresh or load state is left open.
        return refresh.getChildAt(0).getTranslationY();
    }

    @Test
    public void earningsEndRefreshAndLoadMoreWhenRequestsFail() {
        signIn("20001");
        // Opened while offline, the page's pulls in both directions fail. Each failure must still
        // end the refresh or load so the content returns to 0.
        offline(() -> {
            EarningDetailsActivity pdd = open(EarningDetailsActivity.class,
                    new Intent(app, EarningDetailsActivity.class).putExtra("flag", "2"));
            SmartRefreshLayout refresh = pdd.findViewById(R.id.refreshLayout);
            pull(refresh, 400);
            settle();
            pull(refresh, -400);
            settle();
            assertEquals(0f, offset(refresh), 0f);
        });
        EarningDetailsActivity jd = open(EarningDetailsActivity.class,
                new Intent(app, EarningDetailsActivity.class).putExtra("flag", "4"));
        waitFor(() -> text(jd, R.id.tv_success_commission).length() > 0);
        SmartRefreshLayout refresh = jd.findViewById(R.id.refreshLayout);
        // Here the page has loaded first, and only the pulls fail, each in its own offline block.
        offline(() -> {
            pull(refresh, 400);
            settle();
        });
        assertEquals(0f, offset(refresh), 0f);
        offline(() -> {
            pull(refresh, -400);
            settle();
        });
        assertEquals(0f, offset(refresh), 0f);
    }

    @Test
    public void withdrawWithoutRepliesNeitherCrashesNorPasses() {
        signIn("20001");
        // Offline, the balance never arrives, so amount 10 gets the same refusal as an amount
        // above the balance.
        offline(() -> fill(open(WithdrawActivity.class), "shenzq@mail.example", "沈知秋", "10"));
        assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());
        WithdrawActivity withdraw = open(WithdrawActivity.class);
        waitFor(() -> text(withdraw, R.id.tv_income).length() > 3);
        String balance = backend.userById("20001").getString("balance");
        fill(withdraw, "shenzq@mail.example", "沈知秋", "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.captcha)).setText("123456");
        offline(() -> {
            dialog.findViewById(R.id.btn_ok).performClick();
            settle();
        });
        // With no reply the shown balance must stay unchanged.
        assertEquals("¥" + balance, text(withdraw, R.id.tv_income));
    }

    private static void scrollToEnd(CustomListView list) {
        // count − 2 is the last record before the footer; the idle callback is then fired directly
        // to trigger load more.
        list.setSelection(list.getCount() - 2);
        settle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    @Test
    public void recordsLoadMoreAgainAfterAFailedPage() {
        signIn("20001");
        WithdrawRecordListActivity records = open(WithdrawRecordListActivity.class);
        CustomListView list = records.findViewById(R.id.withdraw_record_list);
        waitFor(() -> list.getAdapter() != null);
        offline(() -> scrollToEnd(list));
        // A failed page hides the footer so that a later scroll to the end can ask again.
        assertEquals(View.GONE, list.findViewById(R.id.footView).getVisibility());
        scrollToEnd(list);
        waitFor(() -> rows(list) > 10);
        // Two pages of 10 are capped at the number of withdrawals the backend holds for user
        // 20001.
        assertEquals(Math.min(20, records(backend.data.getJSONArray("withdrawals"))), rows(list));
    }

    private static int records(com.alibaba.fastjson.JSONArray withdrawals) {
        int n = 0;
        for (int i = 0; i < withdrawals.size(); i++) {
            // Counts only withdrawals whose userId is 20001.
            n += "20001".equals(withdrawals.getJSONObject(i).getString("userId")) ? 1 : 0;
        }
        return n;
    }
}
