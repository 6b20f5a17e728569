/*
 * Drives the circle tab (bar index 3) and the screens it leads to, end to end, against the shared
 * backend data. Most tests mark the first-run guides seen, optionally sign in, start the app and
 * tap the bar. They then wait for the header TabLayout to fill before reading rows from the
 * visible CircleShareFragment's list. Tests that add circles or posts to backend.data undo it in a
 * finally block with remove or trim, so later tests see the seed data. Sharing is checked through
 * the intents that taps start and the toasts they show, since no com.tencent.mm client is
 * installed under Robolectric.
 */
package com.calrivan.aff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.common.PhotoShowDialog;
import com.calrivan.aff.wxapi.CircleSharePictureActivity;
import com.calrivan.aff.wxapi.PddWXEntryActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CircleTest extends AppTest {

    /**
     * Descriptions that locate seed rows. TEE is in the first header circle's first sub-tab, HOME
     * in that circle's second sub-tab, and VIDEO in the third header circle.
     */
    private static final String TEE = "纯棉短袖今日直降，领券再减20元";
    private static final String HOME = "居家好物合集，转发给朋友吧";
    private static final String VIDEO = "三分钟学会分享赚钱";

    /** Signs in (unless userId is null), starts the app and taps 发圈 in the bottom bar. */
    private FaquanFragment circleTab(String userId) {
        // All three guide labels are marked seen up front, so none of the first-run guides is
        // pending during the steps.
        guidesSeen("guide_home", "guide_my", "guide_faquan");
        if (userId != null) {
            signIn(userId);
        }
        startApp();
        tapBar(3);
        // This local helper, unlike AppTest's, only returns a fragment whose user-visible hint is
        // set, so the shown instance is picked.
        FaquanFragment circle = fragment(FaquanFragment.class, MainActivity.instance.getSupportFragmentManager());
        // The header tabs fill only after the circles request answers.
        waitFor(() -> headerTabs(circle).getTabCount() > 0);
        return circle;
    }

    private static <T extends Fragment> T fragment(Class<T> type, android.support.v4.app.FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // Instances whose visible hint is false are skipped; null comes back when none is
            // visible.
            if (type.isInstance(f) && f.getUserVisibleHint()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static TabLayout headerTabs(FaquanFragment circle) {
        return circle.getView().findViewById(R.id.tab_layout);
    }

    /** The page of the circle tab on screen. */
    private static View page(FaquanFragment circle) {
        // Searched in the circle fragment's child manager, so the result changes with the selected
        // header tab. Callers re-read it after each selection instead of keeping an old view.
        return fragment(CircleShareFragment.class, circle.getChildFragmentManager()).getView();
    }

    private static RecyclerView posts(FaquanFragment circle) {
        return page(circle).findViewById(R.id.circle_share_list);
    }

    private static void selectTab(TabLayout tabs, int index) {
        tabs.getTabAt(index).select();
        settle();
    }

    /** The row of the post with this description on the shown page. */
    private static View post(FaquanFragment circle, String des) {
        // findText skips hidden views, so a row matches only once it is laid out and shown. The
        // list is then read again to return the matching child.
        waitFor(() -> findText(posts(circle), des) != null);
        RecyclerView list = posts(circle);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), des) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no post " + des);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent tapShare(View post) {
        post.findViewById(R.id.ll_share_num).performClick();
        settle();
        // Returns the recorded start intent without opening it, or null when the tap started
        // nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void circleTabShowsHeaderCirclesAndPostsOfTheSubTab() {
        guidesSeen("guide_home");
        startApp();
        tapBar(3);
        FaquanFragment circle = fragment(FaquanFragment.class, MainActivity.instance.getSupportFragmentManager());
        waitFor(() -> headerTabs(circle).getTabCount() > 0);
        // Only guide_home was preset here, so opening the tab itself wrote 1 under guide_faquan.
        assertEquals(1, app.getSharedPreferences("NewbieGuide", 0).getInt("guide_faquan", 0));
        TextView title = circle.getView().findViewById(R.id.tv_top_title);
        assertEquals("每日分享 轻松推广", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // The seed data gives three header circles. The first circle's sub-tabs list two posts and
        // one post.
        assertEquals(3, headerTabs(circle).getTabCount());
        assertEquals("推广素材", headerTabs(circle).getTabAt(1).getText().toString());
        post(circle, "拼团抽纸24包，囤货正当时");
        assertEquals(2, posts(circle).getAdapter().getItemCount());
        selectTab(page(circle).findViewById(R.id.tab_layout), 1);
        post(circle, HOME);
        assertEquals(1, posts(circle).getAdapter().getItemCount());
    }

    @Test
    public void myTabEntriesOpenTeachingAndMaterialCircles() {
        guidesSeen("guide_home", "guide_my", "guide_faquan");
        signIn("10001");
        startApp();
        tapBar(4);
        MyFragment my = fragment(MyFragment.class);
        my.getView().findViewById(R.id.new_hand_teaching).performClick();
        settle();
        FaquanFragment circle = fragment(FaquanFragment.class, MainActivity.instance.getSupportFragmentManager());
        // The teaching entry on the my tab switches to the circle tab and selects header tab 2,
        // where VIDEO lives.
        waitFor(() -> headerTabs(circle).getSelectedTabPosition() == 2);
        assertEquals(2, headerTabs(circle).getSelectedTabPosition());
        post(circle, VIDEO);
        tapBar(4);
        // The circle fragment found earlier is reused: the material entry moves its header
        // selection to tab 1.
        my.getView().findViewById(R.id.ll_ditui_wuliao).performClick();
        settle();
        assertEquals(1, headerTabs(circle).getSelectedTabPosition());
    }

    @Test
    public void postShowsItsPartsAndItsImagesOpenViewerOrGoods() {
        // Signed out, so the row's parts are checked with no user.
        FaquanFragment circle = circleTab(null);
        View tee = post(circle, TEE);
        assertEquals("林小满", text(tee, R.id.tv_create_user));
        // Only a non-empty value is asserted, because the time text is formatted by the app.
        assertTrue(text(tee, R.id.tv_create_time).length() > 0);
        assertEquals(View.VISIBLE, tee.findViewById(R.id.iv_supply_type).getVisibility());
        assertEquals("预估赚：¥3.20", text(tee, R.id.tv_commission));
        // A long press on the description copies the full description and shows a toast.
        tee.findViewById(R.id.tv_des).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TEE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制文本", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) tee.findViewById(R.id.rv_img_list)).getChildAt(0).performClick();
        // Tapping an image of this goods post starts the goods detail screen with the post's
        // activityId, instead of opening a viewer.
        Intent goods = shadowOf(app).getNextStartedActivity();
        assertEquals(GoodsDetailsPageActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("2001", goods.getStringExtra("activityId"));

        selectTab(page(circle).findViewById(R.id.tab_layout), 1);
        View home = post(circle, HOME);
        // HOME is not a goods post: it has no supply badge and no commission, and its image opens
        // the photo dialog.
        assertEquals(View.GONE, home.findViewById(R.id.iv_supply_type).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_commission).getVisibility());
        ((ViewGroup) home.findViewById(R.id.rv_img_list)).getChildAt(0).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoShowDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        selectTab(headerTabs(circle), 2);
        View video = post(circle, VIDEO);
        // A video post shows the player in place of the image grid.
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_player).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.rv_img_list).getVisibility());
    }

    @Test
    public void sharingPostsReachesTheWeChatShareScreens() {
        FaquanFragment circle = circleTab("10001");
        // Signed in as 10001, sharing the goods post opens PddWXEntryActivity with that intent.
        Intent goods = tapShare(post(circle, TEE));
        assertEquals(PddWXEntryActivity.class.getName(), goods.getComponent().getClassName());
        PddWXEntryActivity entry = open(PddWXEntryActivity.class, goods);
        View root = entry.getWindow().getDecorView();
        // The fields fill only after a request answers, so the test waits on the title first.
        waitFor(() -> text(root, R.id.tv_title).length() > 0);
        assertEquals("纯棉短袖T恤 男女同款", text(root, R.id.tv_title));
        assertEquals("券后价 ¥39.90", text(root, R.id.tv_discount_price));
        assertEquals("20元券", text(root, R.id.tv_coupon));
        assertEquals("https://s.example/coupon/2001", text(root, R.id.tv_url));
        root.findViewById(R.id.ll_share_session).performClick();
        // No com.tencent.mm client exists here, so the share button ends in this toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        selectTab(page(circle).findViewById(R.id.tab_layout), 1);
        Intent picture = tapShare(post(circle, HOME));
        assertEquals(CircleSharePictureActivity.class.getName(), picture.getComponent().getClassName());
        // Only the path suffix is checked, because the host carries the backend's random port.
        assertTrue(picture.getStringExtra("imageUrl").endsWith("/img/post1-300x300.png"));
        CircleSharePictureActivity share = open(CircleSharePictureActivity.class, picture);
        // Reset so that the toast asserted next comes from this screen, not from the earlier
        // share.
        ShadowToast.reset();
        share.findViewById(R.id.ll_share_timeline).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        selectTab(headerTabs(circle), 2);
        // A video share starts an activity in the com.tencent.mm package directly.
        assertEquals("com.tencent.mm", tapShare(post(circle, VIDEO)).getComponent().getPackageName());
    }

    @Test
    public void signedOutShareGoesToSignIn() {
        FaquanFragment circle = circleTab(null);
        // With no signed-in user, the share tap leads to sign-in.
        assertEquals(SigninActivity.class.getName(), tapShare(post(circle, TEE)).getComponent().getClassName());
    }

    @Test
    public void invitePosterShowsCodeAndQrCodeAndCopiesTheCode() {
        signIn("10001");
        ShareActivity share = open(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("inviteFlag", 1));
        TextView code = share.findViewById(R.id.tv_invite_code);
        waitFor(() -> code.getText().length() > 0);
        assertEquals("邀请码：A10001 | 复制", code.getText().toString());
        ViewPager pager = share.findViewById(R.id.view_pager);
        // Seven posters, with index 3 shown first. The pager's first child is checked for the code
        // text and for a drawn QR image.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        View poster = pager.getChildAt(0);
        assertEquals("邀请码：A10001", text(poster, R.id.tv_invite_code));
        assertTrue(((android.widget.ImageView) poster.findViewById(R.id.iv_qr_code)).getDrawable() != null);
        // Tapping the code line copies only the code, without its label.
        code.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制至剪贴板", ShadowToast.getTextOfLatestToast());
        View root = share.getWindow().getDecorView();
        // Both buttons start an activity in the com.tencent.mm package; each start intent is
        // consumed in turn.
        for (String button : new String[] {"微信好友", "朋友圈"}) {
            findText(root, button).performClick();
            assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        }
    }

    @Test
    public void refreshShowsNewCirclesAndEachTabPagesToItsEnd() {
        FaquanFragment circle = circleTab(null);
        // The lists are changed in place inside the backend's data. The share count is kept so the
        // added posts can be trimmed afterward.
        JSONArray circles = backend.data.getJSONObject("circle").getJSONArray("circleTitleEntityList");
        JSONArray shares = backend.data.getJSONArray("circleShares");
        int before = shares.size();
        try {
            // A fourth header circle, cf4, with no sub-tabs and no posts.
            circles.add(JSONObject.parseObject("{\"circleFirstId\": \"cf4\", \"circleName\": \"空圈\", \"secondTitles\": []}"));
            for (int i = 0; i < 20; i++) {
                // Twenty posts for cf2, the circle of header tab 1. The final total of 21 means
                // that tab holds one seed post besides these.
                shares.add(JSONObject.parseObject("{\"circleFirstId\": \"cf2\", \"resourceType\": 1, \"des\": \"素材" + i
                        + "\", \"createTime\": \"2020-01-01 00:00\"}"));
            }
            // onRefresh reloads the circles; 3 s of looper time lets any delay in the refresh run.
            circle.onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            waitFor(() -> headerTabs(circle).getTabCount() == 4);
            assertEquals(4, headerTabs(circle).getTabCount());

            selectTab(headerTabs(circle), 1);
            RecyclerView list = posts(circle);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
            // Scrolling to the last row loads the second page, from 20 to 21 rows. Later scrolls
            // must add nothing past the end, which the 21 after settling confirms.
            for (int i = 0; i < 3; i++) {
                list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
                waitFor(() -> list.getAdapter().getItemCount() == 21);
            }
            settle();
            assertEquals(21, list.getAdapter().getItemCount());

            selectTab(headerTabs(circle), 3);
            // The empty circle cf4 shows the no-content view.
            waitFor(() -> page(circle).findViewById(R.id.no_content_ground).isShown());
            assertEquals(View.VISIBLE, page(circle).findViewById(R.id.no_content_ground).getVisibility());
        } finally {
            // Index 3 is the circle added above, since the seed data holds three.
            circles.remove(3);
            trim(shares, before);
        }
    }

    @Test
    public void aSubTabPagesToItsEndAfterAnotherSubTabReachedItsEnd() {
        JSONArray shares = backend.data.getJSONArray("circleShares");
        int before = shares.size();
        try {
            // 41 posts in cf1: i from 0 to 17 gives 18 posts in sub-tab cs1, and the remaining 23
            // go to cs2.
            for (int i = 0; i < 41; i++) {
                shares.add(JSONObject.parseObject("{\"circleFirstId\": \"cf1\", \"circleSecondId\": \"cs" + (i < 18 ? 1 : 2)
                        + "\", \"resourceType\": 1, \"des\": \"素材" + i + "\", \"createTime\": \"2020-01-01 00:00\"}"));
            }
            FaquanFragment circle = circleTab(null);
            RecyclerView list = posts(circle);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
            list.smoothScrollToPosition(19);
            settle();
            // The first sub-tab has its 18 added posts plus 2 seed posts, exactly one page of 20.
            // Scrolling to its end therefore loads nothing more and reaches that tab's end.
            assertEquals(20, list.getAdapter().getItemCount());
            selectTab(page(circle).findViewById(R.id.tab_layout), 1);
            waitFor(() -> posts(circle).getAdapter().getItemCount() == 20);
            RecyclerView second = posts(circle);
            // The second sub-tab has 23 added posts plus 1 seed post: a page of 20, then 4 more.
            // The first tab having reached its end must not stop this tab from paging.
            for (int i = 0; i < 2; i++) {
                second.smoothScrollToPosition(second.getAdapter().getItemCount() - 1);
                waitFor(() -> second.getAdapter().getItemCount() == 24);
            }
            assertEquals(24, second.getAdapter().getItemCount());
        } finally {
            trim(shares, before);
        }
    }

    /**
     * Counts registered receivers whose class is named CompleteReceiver, matched by simple name
     * because that class is not referenced here.
     */
    private int downloadReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            n += wrapper.getBroadcastReceiver().getClass().getSimpleName().equals("CompleteReceiver") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void rowsShareWhatTheyHoldAndVideoRowsListenForDownloadsOnce() {
        JSONArray shares = backend.data.getJSONArray("circleShares");
        int before = shares.size();
        try {
            // With 15 text posts, 3 videos served by the backend, 1 post of resourceType 3 and the
            // tab's 1 seed post, the tab holds 20 rows, exactly one page.
            for (int i = 0; i < 15; i++) {
                shares.add(JSONObject.parseObject("{\"circleFirstId\": \"cf2\", \"resourceType\": 1, \"des\": \"文字" + i
                        + "\", \"createTime\": \"2020-01-02 00:" + (10 + i) + "\"}"));
            }
            for (int i = 0; i < 3; i++) {
                shares.add(JSONObject.parseObject("{\"circleFirstId\": \"cf2\", \"resourceType\": 2, \"des\": \"视频" + i
                        + "\", \"videoUrl\": \"" + backend.url() + "/video/teach1.mp4\", \"createTime\": \"2020-01-01 00:1" + i + "\"}"));
            }
            shares.add(JSONObject.parseObject("{\"circleFirstId\": \"cf2\", \"resourceType\": 3, \"des\": \"其他\", \"createTime\": \"2020-01-01 00:00\"}"));
            FaquanFragment circle = circleTab("10001");
            selectTab(headerTabs(circle), 1);
            waitFor(() -> posts(circle).getAdapter() != null && posts(circle).getAdapter().getItemCount() == 20);
            RecyclerView list = posts(circle);
            list.smoothScrollToPosition(19);
            settle();
            int videos = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                // Every video row on screen keeps its share button visible.
                if (list.getChildAt(i).findViewById(R.id.video_player).isShown()) {
                    assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.ll_share_num).getVisibility());
                    videos++;
                }
            }
            assertTrue(videos > 0);
            // The post of resourceType 3 hides its share button.
            assertEquals(View.GONE, post(circle, "其他").findViewById(R.id.ll_share_num).getVisibility());
            // Scrolling away and back rebinds the rows. That must not register more download
            // receivers than the first bind did.
            int receivers = downloadReceivers();
            list.smoothScrollToPosition(0);
            settle();
            list.smoothScrollToPosition(19);
            settle();
            assertEquals(receivers, downloadReceivers());
        } finally {
            trim(shares, before);
        }
    }

    @Test
    public void teachingEntryAfterAFailedLoadOpensTeachingOnceTheCirclesCome() {
        guidesSeen("guide_home", "guide_my", "guide_faquan");
        signIn("10001");
        startApp();
        // Only the tab tap runs with the backend unreachable, so the circles request fails and the
        // header stays empty.
        offline(() -> tapBar(3));
        FaquanFragment circle = fragment(FaquanFragment.class, MainActivity.instance.getSupportFragmentManager());
        assertEquals(0, headerTabs(circle).getTabCount());
        tapBar(4);
        // The teaching entry is tapped while the circle tab has no header tabs.
        fragment(MyFragment.class).getView().findViewById(R.id.new_hand_teaching).performClick();
        settle();
        // Once the refresh brings the three circles, the earlier teaching tap still ends with
        // header tab 2 selected.
        circle.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> headerTabs(circle).getTabCount() == 3);
        assertEquals(2, headerTabs(circle).getSelectedTabPosition());
    }

    @Test
    public void leavingBeforeTheCirclesOrPostsReplyClosesQuietly() {
        guidesSeen("guide_home", "guide_my", "guide_faquan");
        // Not signed in, and built directly rather than through startApp, so the controller can
        // drive the teardown.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        tapBar(3);
        FaquanFragment circle = fragment(FaquanFragment.class, main.get().getSupportFragmentManager());
        waitFor(() -> headerTabs(circle).getTabCount() > 0);
        waitFor(() -> page(circle) != null);
        ((TabLayout) page(circle).findViewById(R.id.tab_layout)).getTabAt(1).select();
        // A sub-tab change and a refresh leave requests in flight. The activity is destroyed
        // before they answer, and the test passes if the late replies throw nothing.
        circle.onRefresh();
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        assertTrue(main.get().isDestroyed());
    }
}
