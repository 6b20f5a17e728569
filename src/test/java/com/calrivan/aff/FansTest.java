/*
 * Robolectric tests for the team (fans) screens: MyFansActivity, MyFansDetailPageActivity,
 * FansListActivity, MyFansSubCompanyActivity and MyDirectOrIndirectFansActivity. Each test signs
 * in or passes a user id as an extra, opens a screen, waits for its list, then drives tabs, the
 * search box, the level spinner, scrolling or drags, and checks row counts, row texts and the
 * intents that are started. The helpers build on the shared AppTest base (signIn, open, openNext,
 * waitFor, settle, offline, answering, backend). Most helpers detect a finished load by comparing
 * RecyclerView adapter instances, so they expect every load to install a new adapter. A first page
 * holds 20 rows, and reaching the end of the list asks for the next page.
 */
package com.calrivan.aff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FansTest extends AppTest {

    /** Signs in, opens the My tab and taps 我的粉丝. */
    private MyFansActivity openMyFans(String userId) {
        // The user is signed in and the guide keys are set before startApp, so both are in place
        // when the first screen shows.
        signIn(userId);
        guidesSeen("guide_home", "guide_faquan", "guide_my");
        startApp();
        // Index 4 is the fifth bottom-bar entry, which holds MyFragment; the fragment lookup on
        // the next line depends on it.
        tapBar(4);
        fragment(MyFragment.class).getView().findViewById(R.id.ll_my_fans).performClick();
        // openNext returns the activity that the click started, and the cast fails if the click
        // started some other screen.
        return loaded((MyFansActivity) openNext());
    }

    /** MyFansActivity with the extras that the My tab passes. */
    private MyFansActivity myFans(String userId) {
        signIn(userId);
        Intent intent = new Intent(app, MyFansActivity.class);
        // The level is read as a string from the seeded backend user, so the screen gets the same
        // level that the backend data holds.
        intent.putExtra("level", backend.userById(userId).getString("level"));
        intent.putExtra("userId", userId);
        return loaded(open(MyFansActivity.class, intent));
    }

    private static <T extends Activity> T loaded(T activity) {
        // A set adapter is taken to mean that the first load is done. A screen that never sets one
        // leaves this wait unmet.
        waitFor(() -> rows(activity).getAdapter() != null);
        return activity;
    }

    private static RecyclerView rows(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.fans_list);
    }

    private static int count(Activity activity) {
        return rows(activity).getAdapter().getItemCount();
    }

    private static View row(Activity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // ask only for rows on screen; any other row makes this throw a NullPointerException.
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(Activity activity, int position) {
        return text(row(activity, position), R.id.tv_nickname);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String tabText(Activity activity, int id, int i) {
        TabLayout tabs = activity.findViewById(id);
        // Tab titles are shown in a custom view, so the text is read from its tv_title and not
        // from Tab.getText.
        return text(tabs.getTabAt(i).getCustomView(), R.id.tv_title);
    }

    /** Selects a tab of that TabLayout, as a tap on it does, and waits for the list. */
    private static void tab(Activity activity, int id, int i) {
        // The old adapter is kept so that the wait can recognise the reload by a new adapter
        // instance. If the screen refilled the same adapter, the condition would never hold.
        RecyclerView.Adapter<?> before = rows(activity).getAdapter();
        ((TabLayout) activity.findViewById(id)).getTabAt(i).select();
        waitFor(() -> rows(activity).getAdapter() != before);
        // Settling after the adapter swap lets the new rows bind, so that row() and name() find
        // view holders.
        settle();
    }

    private static void search(Activity activity, String keyword) {
        RecyclerView.Adapter<?> before = rows(activity).getAdapter();
        ((EditText) activity.findViewById(R.id.et_search_fans)).setText(keyword);
        activity.findViewById(R.id.tv_search).performClick();
        // Unlike tab(), this does not settle after the swap. Callers read only the count or row 0
        // right after it.
        waitFor(() -> rows(activity).getAdapter() != before);
    }

    /** Scrolls the list to its last row and lets it rest there, which asks for the next page. */
    private static void scrollToEnd(Activity activity) {
        // The wait needs strictly more rows than before, so a page that adds nothing leaves it
        // unmet.
        int before = count(activity);
        // Scrolls to the last index, for example position 19 when the first page holds 20 rows.
        rows(activity).smoothScrollToPosition(before - 1);
        waitFor(() -> count(activity) > before);
    }

    @Test
    public void myTeamShowsTheInviterTotalsTabsAndOpensAFansTeam() {
        MyFansActivity fans = openMyFans("10002");
        assertEquals("林小满", text(fans.getWindow().getDecorView(), R.id.tv_my_invitor_nickname));
        assertEquals("\u624b\u673a\uff1a13800000001", text(fans.getWindow().getDecorView(), R.id.tv_my_invitor_num));
        assertEquals("\u5fae\u4fe1\uff1alxm_10001", text(fans.getWindow().getDecorView(), R.id.tv_my_invitor_wechat_num));
        assertEquals("3", text(fans.getWindow().getDecorView(), R.id.tv_total_fans_num));
        fans.findViewById(R.id.tv_click_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("lxm_10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A tab title is a label, a newline and the count in parentheses. The count 1 here matches
        // the single row in the list.
        assertEquals("\u8fd0\u8425\u5546\n(1)", tabText(fans, R.id.tab_layout, 0));
        assertEquals(1, count(fans));
        assertEquals("陈果", name(fans, 0));
        assertEquals("发展2人", text(row(fans, 0), R.id.tv_fans_num));
        row(fans, 0).performClick();
        // The row click starts the team screen and passes the fan's id as an int extra (10003),
        // not as a string.
        Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MyFansDetailPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10003, next.getIntExtra("userId", -1));
    }

    @Test
    public void aFansTeamFiltersByLevelDrillsDownAndGoesBackLevelByLevel() {
        // myFans only signs in user 10002 and lets the screen load. The team screen is then opened
        // directly with an int userId and a string currentLevel.
        myFans("10002");
        Intent intent = new Intent(app, MyFansDetailPageActivity.class);
        intent.putExtra("userId", 10003);
        intent.putExtra("currentLevel", "2");
        MyFansDetailPageActivity team = loaded(open(MyFansDetailPageActivity.class, intent));
        assertEquals(2, count(team));
        assertEquals("王可", name(team, 0));
        AppCompatSpinner spinner = team.findViewById(R.id.spinner_fans_select);
        // Level "2" gives three spinner choices. Choosing index 2 narrows the team to one row.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("白金", spinner.getAdapter().getItem(2));
        RecyclerView.Adapter<?> before = rows(team).getAdapter();
        spinner.setSelection(2);
        // The wait needs both a new adapter and a count of 1, so a reload that has not yet
        // filtered does not end it early.
        waitFor(() -> rows(team).getAdapter() != before && count(team) == 1);
        assertEquals("赵一", name(team, 0));
        spinner.setSelection(0);
        // Back at choice 0 the wait checks only that the two rows return.
        waitFor(() -> count(team) == 2);
        row(team, 0).performClick();
        MyFansDetailPageActivity deeper = loaded((MyFansDetailPageActivity) openNext());
        assertEquals(1, count(deeper));
        assertEquals("赵一", name(deeper, 0));
        // Back finishes only the deeper screen; the screen under it stays open.
        deeper.findViewById(R.id.ll_back).performClick();
        assertTrue(deeper.isFinishing());
        assertFalse(team.isFinishing());
    }

    @Test
    public void aFansTeamSortsSearchesAndPages() {
        myFans("10001");
        Intent intent = new Intent(app, MyFansDetailPageActivity.class);
        intent.putExtra("userId", 10601);
        // Level "-1" gives four spinner choices, against three for level "2".
        intent.putExtra("currentLevel", "-1");
        MyFansDetailPageActivity team = loaded(open(MyFansDetailPageActivity.class, intent));
        assertEquals(4, ((AppCompatSpinner) team.findViewById(R.id.spinner_fans_select)).getAdapter().getCount());
        assertEquals(20, count(team));
        assertEquals("吴桐", name(team, 0));
        scrollToEnd(team);
        // One more page adds a single row (20 + 1), so this team has 21 members in the default
        // order.
        assertEquals(21, count(team));
        tab(team, R.id.tab_layout, 2);
        // Changing the sort tab reloads from the first page, which brings the count back to 20.
        assertEquals(20, count(team));
        search(team, "13800006031");
        assertEquals(1, count(team));
        assertEquals("金鑫", name(team, 0));
    }

    @Test
    public void aFansTeamStillOpensTheTeamOfARowFoundBySearch() {
        myFans("10651");
        Intent intent = new Intent(app, MyFansDetailPageActivity.class);
        intent.putExtra("userId", 10652);
        intent.putExtra("currentLevel", "4");
        MyFansDetailPageActivity team = loaded(open(MyFansDetailPageActivity.class, intent));
        search(team, "马骁");
        assertEquals(1, count(team));
        // iv_right marks a row that can be opened, and it stays shown on a row found by search.
        assertTrue(row(team, 0).findViewById(R.id.iv_right).isShown());
        row(team, 0).performClick();
        assertEquals("陆遥", name(loaded((MyFansDetailPageActivity) openNext()), 0));
    }

    @Test
    public void myTeamSortsByRegistrationFansAndOrders() {
        MyFansActivity fans = myFans("10001");
        assertEquals("\u8054\u521b\n(3)", tabText(fans, R.id.tab_layout, 0));
        assertEquals("何静", name(fans, 0));
        assertEquals("孙立", name(fans, 1));
        // tab_layout2 holds the sort orders. Its indexes 1 and 2 change which fans come first.
        tab(fans, R.id.tab_layout2, 1);
        assertEquals("孙立", name(fans, 0));
        assertEquals("周一帆", name(fans, 1));
        tab(fans, R.id.tab_layout2, 2);
        assertEquals("周一帆", name(fans, 0));
        assertEquals("本月出单1单", text(row(fans, 0), R.id.tv_order_num));
    }

    @Test
    public void myTeamSearchesTheTabByPhoneOrNickname() {
        MyFansActivity fans = myFans("10001");
        // A full phone number and part of a nickname both match on this tab. A name that is not on
        // this tab gives zero rows and shows the empty view.
        search(fans, "13800006002");
        assertEquals(1, count(fans));
        assertEquals("何静", name(fans, 0));
        search(fans, "孙");
        assertEquals("孙立", name(fans, 0));
        search(fans, "吴桐");
        assertEquals(0, count(fans));
        assertEquals(View.VISIBLE, fans.findViewById(R.id.no_content_ground).getVisibility());
    }

    @Test
    public void myTeamPagesATab() {
        MyFansActivity fans = myFans("10001");
        tab(fans, R.id.tab_layout, 1);
        // The tab reports 22 members. The first page shows 20, and one more page brings in the
        // last 2.
        assertEquals("\u8fd0\u8425\u5546\n(22)", tabText(fans, R.id.tab_layout, 1));
        assertEquals(20, count(fans));
        scrollToEnd(fans);
        assertEquals(22, count(fans));
    }

    @Test
    public void levelTabsFollowTheSignedInLevel() {
        MyFansActivity top = myFans("10001");
        assertEquals(View.GONE, top.findViewById(R.id.ll_top_info).getVisibility());
        // Five escaped labels, each followed by a newline and its count in parentheses: 3, 22, 1,
        // 1 and 0.
        String[] all = {"\u8054\u521b\n(3)", "\u8fd0\u8425\u5546\n(22)", "\u94bb\u77f3VIP\n(1)", "\u767d\u91d1VIP\n(1)", "\u9ec4\u91d1VIP\n(0)"};
        assertEquals(all.length, ((TabLayout) top.findViewById(R.id.tab_layout)).getTabCount());
        for (int i = 0; i < all.length; i++) {
            assertEquals(all[i], tabText(top, R.id.tab_layout, i));
        }
        MyFansActivity diamond = myFans("10003");
        assertEquals(View.VISIBLE, diamond.findViewById(R.id.ll_top_info).getVisibility());
        assertEquals(2, ((TabLayout) diamond.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals("\u767d\u91d1VIP\n(1)", tabText(diamond, R.id.tab_layout, 0));
        assertEquals("\u94bb\u77f3VIP\n(1)", tabText(diamond, R.id.tab_layout, 1));
        assertEquals("赵一", name(diamond, 0));
        MyFansActivity gold = myFans("10005");
        // User 10005's inviter has no WeChat id, so a placeholder text is shown and the copy
        // button is hidden.
        assertEquals("\u6682\u65e0\u5fae\u4fe1\u53f7", text(gold.getWindow().getDecorView(), R.id.tv_my_invitor_wechat_num));
        assertEquals(View.GONE, gold.findViewById(R.id.tv_click_copy).getVisibility());
        assertEquals(0, count(gold));
    }

    private static String firstPhone(FansListActivity list) {
        // getChildAt(0) is the first visible row, which holds the top item before any scrolling.
        ListView rows = list.findViewById(R.id.lv_fans);
        return text(rows.getChildAt(0), R.id.fans_phone);
    }

    private FansListActivity fansList(String userId, String flag) {
        signIn(userId);
        Intent intent = new Intent(app, FansListActivity.class);
        intent.putExtra("flag", flag);
        FansListActivity list = open(FansListActivity.class, intent);
        waitFor(() -> ((ListView) list.findViewById(R.id.lv_fans)).getChildCount() > 1);
        return list;
    }

    private static void sortBy(FansListActivity list, int id, String firstPhone) {
        list.findViewById(id).performClick();
        // The wait polls until the first row's phone number matches, and the assert then checks
        // the same value again.
        waitFor(() -> firstPhone.equals(firstPhone(list)));
        assertEquals(firstPhone, firstPhone(list));
    }

    @Test
    public void fansListSortsDescendingAscendingThenOff() {
        FansListActivity list = fansList("10001", "0");
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_sort).getVisibility());
        assertEquals(3, ((ListView) list.findViewById(R.id.lv_fans)).getAdapter().getCount() - 1);
        assertEquals("13800000002", firstPhone(list));
        // Repeated taps on the sales sort step through descending, ascending and then off, which
        // shows the unsorted first row again, and a fourth tap gives descending again.
        sortBy(list, R.id.ll_sort_sale, "13800006001");
        sortBy(list, R.id.ll_sort_sale, "13800006002");
        sortBy(list, R.id.ll_sort_sale, "13800000002");
        sortBy(list, R.id.ll_sort_sale, "13800006001");
        sortBy(list, R.id.ll_sort_price, "13800000002");
        sortBy(list, R.id.ll_sort_price, "13800006001");
        // The trade amount is shown with two decimals even when it is zero.
        assertEquals("0.00", text(((ListView) list.findViewById(R.id.lv_fans)).getChildAt(0), R.id.tv_total_tradeAmount));
    }

    @Test
    public void fansListOfAllFansHidesSortingFromLevelsThreeAndFour() {
        // With flag "1", user 10003 lists two fans and sees the sort bar. User 10004 sees the sort
        // bar hidden.
        FansListActivity all = fansList("10003", "1");
        assertEquals(2, ((ListView) all.findViewById(R.id.lv_fans)).getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, all.findViewById(R.id.ll_sort).getVisibility());
        FansListActivity platinum = fansList("10004", "1");
        assertEquals("13800000005", firstPhone(platinum));
        assertEquals(View.GONE, platinum.findViewById(R.id.ll_sort).getVisibility());
    }

    @Test
    public void subCompanyShowsDirectFansWithNewFansFiguresOrAUsersTeam() {
        signIn("10001");
        MyFansSubCompanyActivity direct = loaded(open(MyFansSubCompanyActivity.class));
        // Without a userId extra the screen shows the signed-in user's direct fans and the
        // new-fans figure.
        assertEquals("3人", text(direct.getWindow().getDecorView(), R.id.tv_total_fan_count));
        assertEquals("新增粉丝（1人）", text(direct.getWindow().getDecorView(), R.id.tv_today_fans));
        assertEquals(3, count(direct));
        Intent intent = new Intent(app, MyFansSubCompanyActivity.class);
        // Here the userId is a string extra, unlike the int extra on the detail page. The screen
        // then shows the team title and hides the header.
        intent.putExtra("userId", "10002");
        MyFansSubCompanyActivity team = loaded(open(MyFansSubCompanyActivity.class, intent));
        assertEquals("团队成员", text(team.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(View.GONE, team.findViewById(R.id.ll_top_info).getVisibility());
        assertEquals(2, count(team));
        assertEquals("王可", name(team, 0));
    }

    /**
     * No sign-in happens here. The screen takes user 10001 from the string extra and the list kind
     * from fansType.
     */
    private MyDirectOrIndirectFansActivity directOrIndirect(String fansType) {
        Intent intent = new Intent(app, MyDirectOrIndirectFansActivity.class);
        intent.putExtra("userId", "10001");
        intent.putExtra("fansType", fansType);
        return loaded(open(MyDirectOrIndirectFansActivity.class, intent));
    }

    @Test
    public void directOrIndirectFansListSearchAndPage() {
        MyDirectOrIndirectFansActivity direct = directOrIndirect("direct");
        assertEquals("直属粉丝", text(direct.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(3, count(direct));
        MyDirectOrIndirectFansActivity indirect = directOrIndirect("indirect");
        assertEquals("间接粉丝", text(indirect.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(20, count(indirect));
        // The failed page keeps 20 rows. The next scroll still pages, and 4 more rows bring the
        // total to 24.
        failedPage(indirect);
        scrollToEnd(indirect);
        assertEquals(24, count(indirect));
        search(indirect, "赵");
        assertEquals(1, count(indirect));
        assertEquals("赵一", name(indirect, 0));
        // A phone-number prefix matches many fans. The result pages like the full list: 20 rows,
        // then 21.
        search(indirect, "13800006");
        assertEquals(20, count(indirect));
        scrollToEnd(indirect);
        assertEquals(21, count(indirect));
    }

    @Test
    public void directOrIndirectEmptyKeywordToasts() {
        MyDirectOrIndirectFansActivity direct = directOrIndirect("direct");
        ((EditText) direct.findViewById(R.id.et_search_fans)).setText("  ");
        direct.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入手机号或昵称", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(3, count(direct));
    }

    /** Scrolls to the last row while the backend is unreachable, so that the next page fails, and back to the top. */
    private static void failedPage(Activity activity) {
        // offline runs the block while the backend cannot be reached, so the page request made by
        // the scroll fails.
        offline(() -> {
            rows(activity).smoothScrollToPosition(count(activity) - 1);
            settle();
        });
        assertEquals(20, count(activity));
        // Going back to the top makes the next scrollToEnd scroll again and raise a fresh
        // end-of-list request.
        rows(activity).scrollToPosition(0);
        settle();
    }

    /** Drags the list up by a finger's move, as a person does. */
    private static void drag(Activity activity) {
        View list = rows(activity);
        long now = SystemClock.uptimeMillis();
        // Down at y=300, a move to y=200 after 50 ms, then up: a quick upward drag of 100 pixels.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        settle();
    }

    @Test
    public void myTeamPagesOnAfterAFailedPageAndThroughSearchResults() {
        MyFansActivity fans = myFans("10001");
        tab(fans, R.id.tab_layout, 1);
        // After a failed page on tab 1, paging still goes on and brings the last 2 rows (20 + 2 =
        // 22).
        failedPage(fans);
        scrollToEnd(fans);
        assertEquals(22, count(fans));
        search(fans, "13800006");
        assertEquals(20, count(fans));
        scrollToEnd(fans);
        assertEquals(21, count(fans));
    }

    @Test
    public void aFansTeamPagesSearchResultsAndQueriesNoMoreOnLaterLevelChoices() {
        myFans("10001");
        Intent intent = new Intent(app, MyFansDetailPageActivity.class);
        intent.putExtra("userId", 10601);
        intent.putExtra("currentLevel", "-1");
        MyFansDetailPageActivity team = loaded(open(MyFansDetailPageActivity.class, intent));
        failedPage(team);
        scrollToEnd(team);
        assertEquals(21, count(team));
        search(team, "138000060");
        assertEquals(20, count(team));
        scrollToEnd(team);
        assertEquals(21, count(team));
        AppCompatSpinner spinner = team.findViewById(R.id.spinner_fans_select);
        List<Long> firstPagesPerChoice = new ArrayList<>();
        // Choices 1, 2 and 1 are selected while every request gets an empty answer. answering
        // returns the request bodies that were sent, and the pageNo 1 requests are counted for
        // each choice.
        for (int i : new int[] {1, 2, 1}) {
            List<String> requests = answering("{\"status\":200,\"data\":[]}", () -> {
                spinner.setSelection(i);
                settle();
            });
            // The \b after 1 keeps pageNo 10, 11 and so on from matching.
            firstPagesPerChoice.add(requests.stream().filter(r -> r.matches(".*\"pageNo\":1\\b.*")).count());
        }
        // The list equals three copies of its first entry only when every choice sent as many
        // first-page requests as the first one.
        assertEquals(Collections.nCopies(3, firstPagesPerChoice.get(0)), firstPagesPerChoice);
    }

    @Test
    public void subCompanyDraggedBeforeTheUserIsKnownOrAnsweredWithoutDataStaysOpen() {
        signIn("10001");
        // The screen opens while offline, so no user data has loaded yet. A drag then must not
        // finish it.
        offline(() -> {
            MyFansSubCompanyActivity unknown = open(MyFansSubCompanyActivity.class);
            drag(unknown);
            assertFalse(unknown.isFinishing());
        });
        MyFansSubCompanyActivity direct = loaded(open(MyFansSubCompanyActivity.class));
        // An answer with status 200 and no data field must leave the 3 loaded rows in place.
        answering("{\"status\":200}", () -> drag(direct));
        assertEquals(3, count(direct));
    }

    @Test
    public void subCompanyTeamPagesOnAfterAFailedPageAndKeepsItsRowsAfterOneWithoutData() {
        signIn("10001");
        Intent intent = new Intent(app, MyFansSubCompanyActivity.class);
        intent.putExtra("userId", "10001");
        MyFansSubCompanyActivity team = loaded(open(MyFansSubCompanyActivity.class, intent));
        answering("{\"status\":200}", () -> {
            // Scrolling to position 19, the last of the first 20 rows, asks for a page that comes
            // back without data, and the count stays 20.
            rows(team).smoothScrollToPosition(19);
            settle();
        });
        assertEquals(20, count(team));
        // A new screen on the same intent shows that a failed page does not stop later paging: 20
        // + 4 = 24.
        MyFansSubCompanyActivity again = loaded(open(MyFansSubCompanyActivity.class, intent));
        failedPage(again);
        scrollToEnd(again);
        assertEquals(24, count(again));
    }
}
