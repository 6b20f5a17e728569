/*
 * Drives the screens reached from the Home menu grid under Robolectric, checking them against the
 * JSON held in backend.data. openMenu starts the app, taps the menu entry of a given type and
 * returns the activity that tap starts. shown, titles and drawable read back what lists and images
 * display, and fling scrolls a list so it asks for its next page. moreGoods grows the shared goods
 * array for the paging tests, and lessGoods cuts it back in a finally block so later tests see the
 * original data. The tests assert title order after sort taps, the colors and icons of sort
 * headers, and the extras of the detail or web intents that taps start.
 */
package com.calrivan.aff;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The 1688, 1688 goods, JD and PDD screens opened from the Home menu grid. */
public class GoodsScreensTest extends AppTest {

    /** Starts the app, taps the Home menu entry of that type and opens the screen it starts. */
    static Activity openMenu(AppTest test, String type) {
        // Runs before startApp. The first-run test in HomeTabTest skips this call and gets a guide
        // overlay as the top child of the decor view.
        test.guidesSeen("guide_home");
        MainActivity main = test.startApp();
        String name = null;
        // Scans every menu entry. If several share the type, the last one's name wins. If none
        // match, name stays null.
        for (Object o : backend.data.getJSONArray("menus")) {
            if (type.equals(((JSONObject) o).getString("type"))) {
                name = ((JSONObject) o).getString("name");
            }
        }
        View root = main.getWindow().getDecorView();
        // A copy of name that is effectively final, so the lambda and the lookup below can capture
        // it; name itself is assigned inside the loop.
        String label = name;
        // The menu grid fills from a server reply, so this polls until the entry's text is shown.
        // The click then goes to the text's parent rather than to the text view.
        waitFor(() -> findText(root, label) != null);
        ((View) findText(root, label).getParent()).performClick();
        // Hands back the activity the click started; callers cast it to the screen they expect for
        // that type.
        return test.openNext();
    }

    /** The texts of the view with this id in each shown row of the list. */
    protected static List<String> shown(View list, int id) {
        // Only the children attached to the list are read, so a recycling list yields its visible
        // rows, not every adapter item. Rows without a view of that id are skipped, so the result
        // can be shorter than the child count.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            TextView text = ((ViewGroup) list).getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Goods titles in on-screen order, which most assertions compare as whole lists.
     */
    protected static List<String> titles(View list) {
        return shown(list, R.id.tv_goods_title);
    }

    /** Flings the list to its end, as a person does to see more. */
    protected static void fling(View list) {
        // RecyclerView.fling takes x and y velocities, while AbsListView.fling takes only a
        // vertical one. Both get 20000 pixels per second downward.
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).fling(0, 20000);
        } else {
            ((AbsListView) list).fling(20000);
        }
        // Lets the fling and the page load it starts take effect before the caller counts rows.
        settle();
    }

    /** Adds copies of the first goods of cid until cid holds total; returns the goods count before, for lessGoods. */
    static int moreGoods(String cid, int total) {
        // Changes the shared array in place. Callers must pass the returned size to lessGoods in a
        // finally block, or the added goods stay for every later test.
        JSONArray goods = backend.data.getJSONArray("goods");
        int before = goods.size();
        JSONObject first = null;
        int n = 0;
        for (Object o : goods) {
            if (cid.equals(((JSONObject) o).getString("cid"))) {
                // The first goods of cid becomes the template for the copies, and n counts how
                // many cid already has. If cid has none and total is above zero, the clone below
                // has no template, so callers pick a cid that exists.
                first = first == null ? (JSONObject) o : first;
                n++;
            }
        }
        // Example: a cid holding 3 goods with total 43 runs n from 3 to 42 and appends 40 copies
        // titled "a101 3" to "a101 42". Each goodsId is 9000 plus the array size at that moment,
        // and the size grows by one per add, so no two copies share an id. A cid already at or
        // above total gets nothing.
        for (; n < total; n++) {
            JSONObject more = (JSONObject) first.clone();
            more.put("goodsId", 9000 + goods.size());
            more.put("title", cid + " " + n);
            goods.add(more);
        }
        return before;
    }

    /**
     * The copies were appended at the end, so trimming back to the size moreGoods returned removes
     * exactly them.
     */
    static void lessGoods(int before) {
        trim(backend.data.getJSONArray("goods"), before);
    }

    /**
     * Reads, through the Robolectric shadow, the resource id the image's drawable was loaded from,
     * so icons compare against R.mipmap and R.drawable constants.
     */
    protected static int drawable(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Uses the category pair whose left list marks the chosen entry with a visible R.id.view. The
     * right list's first row holds a grid of that entry's children. A refresh moves the mark back
     * to the first entry.
     */
    @Test
    public void aliCategoriesShowTheSelectedOnesChildrenAndOpenItsGoods() {
        AliCategoryActivity ali = (AliCategoryActivity) openMenu(this, "a1");
        RecyclerView left = ali.findViewById(R.id.rv_sort_left);
        View right = ali.findViewById(R.id.rv_sort_right);
        assertEquals(asList("服装", "家居"), shown(left, R.id.tv_left));
        assertEquals(asList("T恤", "外套"), shown(((ViewGroup) right).getChildAt(0).findViewById(R.id.gridView), R.id.tv_small));
        // Choosing the second category swaps the grid to its children and moves the marker to that
        // row.
        left.getChildAt(1).performClick();
        settle();
        assertEquals(View.VISIBLE, left.getChildAt(1).findViewById(R.id.view).getVisibility());
        assertEquals(asList("收纳", "厨具"), shown(((ViewGroup) right).getChildAt(0).findViewById(R.id.gridView), R.id.tv_small));
        ali.onRefresh();
        settle();
        settle();
        assertEquals(View.VISIBLE, left.getChildAt(0).findViewById(R.id.view).getVisibility());
        assertEquals(View.INVISIBLE, left.getChildAt(1).findViewById(R.id.view).getVisibility());
        GridView grid = ((ViewGroup) right).getChildAt(0).findViewById(R.id.gridView);
        assertEquals(asList("T恤", "外套"), shown(grid, R.id.tv_small));
        // A grid tap opens GoodsListActivity for that child category. Its rows start detail pages
        // carrying supply "al".
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity goods = openNext();
        assertEquals(GoodsListActivity.class, goods.getClass());
        assertEquals("1688商品", ((TextView) goods.findViewById(R.id.textView8)).getText().toString());
        assertEquals(asList("纯棉圆领T恤 批发", "速干运动T恤", "印花短袖T恤 童装"), titles(goods.findViewById(R.id.iv_goods_list)));
        goods.findViewById(R.id.iv_goods_list).findViewById(R.id.ll_goods).performClick();
        // The detail activity is only recorded, not run; getNextStartedActivity returns the latest
        // start intent and removes it from the queue.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(GoodsDetailsPageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6101", detail.getStringExtra("activityId"));
        assertEquals("al", detail.getStringExtra("supply"));
    }

    /**
     * Builds the intent a category tap would send and opens GoodsListActivity on it directly.
     * Category "a101" has three offers in the backend data. The flag picks the header: "p1" shows
     * 拼多多.
     */
    private GoodsListActivity offers(String flag) {
        Intent intent = new Intent(app, GoodsListActivity.class);
        intent.putExtra("categoryId", "a101");
        intent.putExtra("flag", flag);
        return open(GoodsListActivity.class, intent);
    }

    /**
     * The first sale tap and the second give reversed orders and keep tv_sale highlighted. Tapping
     * count turns sale gray with the sort_default icon, so only one header sorts at a time.
     */
    @Test
    public void offerSortHeadersEachCycleDescendingAscendingAndOff() {
        GoodsListActivity goods = offers("p1");
        assertEquals("拼多多", ((TextView) goods.findViewById(R.id.textView8)).getText().toString());
        View list = goods.findViewById(R.id.iv_goods_list);
        View sale = goods.findViewById(R.id.ll_sort_sale);
        TextView tvSale = goods.findViewById(R.id.tv_sale);
        sale.performClick();
        settle();
        assertEquals(asList("纯棉圆领T恤 批发", "印花短袖T恤 童装", "速干运动T恤"), titles(list));
        sale.performClick();
        settle();
        assertEquals(asList("速干运动T恤", "印花短袖T恤 童装", "纯棉圆领T恤 批发"), titles(list));
        assertEquals(goods.getResources().getColor(R.color.colorPrimary), tvSale.getCurrentTextColor());
        goods.findViewById(R.id.ll_sort_count).performClick();
        settle();
        assertEquals(asList("速干运动T恤", "纯棉圆领T恤 批发", "印花短袖T恤 童装"), titles(list));
        assertEquals(Color.GRAY, tvSale.getCurrentTextColor());
        assertEquals(R.mipmap.sort_default, drawable(goods.findViewById(R.id.iv_sale)));
        // The third price tap restores the list order the Ali test shows when nothing is sorted,
        // and grays the price header.
        goods.findViewById(R.id.ll_sort_price).performClick();
        settle();
        assertEquals(asList("速干运动T恤", "纯棉圆领T恤 批发", "印花短袖T恤 童装"), titles(list));
        assertEquals(Color.GRAY, ((TextView) goods.findViewById(R.id.tv_count)).getCurrentTextColor());
        goods.findViewById(R.id.ll_sort_price).performClick();
        settle();
        assertEquals(asList("印花短袖T恤 童装", "纯棉圆领T恤 批发", "速干运动T恤"), titles(list));
        goods.findViewById(R.id.ll_sort_price).performClick();
        settle();
        assertEquals(asList("纯棉圆领T恤 批发", "速干运动T恤", "印花短袖T恤 童装"), titles(list));
        assertEquals(Color.GRAY, ((TextView) goods.findViewById(R.id.tv_price)).getCurrentTextColor());
    }

    /**
     * The range popup applies low and high bounds. Here 10 to 15 leaves one offer and highlights
     * tv_section. Reset empties the fields, and searching with no bounds brings back all three and
     * grays the header again.
     */
    @Test
    public void priceRangeFiltersOffersAndResetClearsIt() {
        GoodsListActivity goods = offers("a1");
        goods.findViewById(R.id.ll_sort_section).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View range = popup.getContentView();
        ((EditText) range.findViewById(R.id.et_low)).setText("10");
        ((EditText) range.findViewById(R.id.et_high)).setText("15");
        range.findViewById(R.id.btn_search).performClick();
        settle();
        // A search tap also closes the popup.
        assertTrue(!popup.isShowing());
        assertEquals(asList("纯棉圆领T恤 批发"), titles(goods.findViewById(R.id.iv_goods_list)));
        TextView section = goods.findViewById(R.id.tv_section);
        assertEquals(goods.getResources().getColor(R.color.colorPrimary), section.getCurrentTextColor());
        goods.findViewById(R.id.ll_sort_section).performClick();
        // The popup reopens on the same content view, so range still refers to its fields.
        range.findViewById(R.id.btn_reset).performClick();
        assertEquals("", ((EditText) range.findViewById(R.id.et_low)).getText().toString());
        range.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals(3, titles(goods.findViewById(R.id.iv_goods_list)).size());
        assertEquals(Color.GRAY, section.getCurrentTextColor());
    }

    /**
     * Category tabs come from the server, and the second sort row's tab 3 sorts by price with its
     * own arrow image in a custom view.
     */
    @Test
    public void jdTabsListTheirGoodsSortedAndTheBannerOpensItsPage() {
        JdCategoryActivity jd = (JdCategoryActivity) openMenu(this, "j1");
        TabLayout tabs = jd.findViewById(R.id.tab_layout);
        assertEquals("手机数码", tabs.getTabAt(0).getText().toString());
        assertEquals("家用电器", tabs.getTabAt(1).getText().toString());
        View list = jd.findViewById(R.id.goods_list);
        assertEquals(asList("蓝牙降噪耳机", "智能运动手环", "机械键盘 青轴"), titles(list));
        TabLayout sorts = jd.findViewById(R.id.tab_layout2);
        sorts.getTabAt(3).select();
        settle();
        View price = sorts.getTabAt(3).getCustomView();
        assertEquals(R.drawable.sort_descend, drawable(price.findViewById(R.id.iv_sort)));
        assertEquals(asList("机械键盘 青轴", "蓝牙降噪耳机", "智能运动手环"), titles(list));
        // Selecting the already-selected tab again counts as a reselect, which flips the price
        // order from descending to ascending.
        sorts.getTabAt(3).select();
        settle();
        assertEquals(R.drawable.sort_ascend, drawable(price.findViewById(R.id.iv_sort)));
        assertEquals(asList("智能运动手环", "蓝牙降噪耳机", "机械键盘 青轴"), titles(list));
        // A new category reloads the list for it and keeps the ascending price order.
        tabs.getTabAt(1).select();
        settle();
        assertEquals(asList("电热水壶 1.7L"), titles(list));
        ((ViewGroup) ((ViewGroup) jd.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
        // The banner's first child holds its pages. The tapped first page starts WebActivity with
        // that activity's flag, id and link instead of a goods screen.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("j2", web.getStringExtra("flag"));
        assertEquals("act202", web.getStringExtra("activityId"));
        assertEquals("https://act.example/j", web.getStringExtra("clickUrl"));
    }

    /**
     * The chosen strip entry is drawn in #E02E24 and the others in #333333. Choosing another entry
     * moves the color and reloads the coupon goods of that category.
     */
    @Test
    public void pddStripMarksTheChosenCategoryAndListsItsCouponGoods() {
        PddCategoryActivity pdd = (PddCategoryActivity) openMenu(this, "p1");
        GridView strip = pdd.findViewById(R.id.grid);
        assertEquals(asList("食品", "百货", "女装"), shown(strip, R.id.name));
        assertEquals(Color.parseColor("#E02E24"), ((TextView) strip.getChildAt(0).findViewById(R.id.name)).getCurrentTextColor());
        View list = pdd.findViewById(R.id.pdd_goods_list);
        assertEquals(asList("手撕面包 1kg", "坚果炒货 500g"), titles(list));
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        settle();
        assertEquals(Color.parseColor("#E02E24"), ((TextView) strip.getChildAt(1).findViewById(R.id.name)).getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), ((TextView) strip.getChildAt(0).findViewById(R.id.name)).getCurrentTextColor());
        assertEquals(asList("抽纸 18包"), titles(list));
        ((ViewGroup) list).getChildAt(0).findViewById(R.id.pdd_goods).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("6304", detail.getStringExtra("activityId"));
        assertEquals("pdd", detail.getStringExtra("supply"));
    }

    /**
     * Opened directly, the screen starts on coupon goods only. The first discount tap switches to
     * 全部 with the off icon and shows all three goods, and the next tap returns to 含券.
     */
    @Test
    public void pddSortsStartAscendingThenToggleAndANewCategoryResetsThem() {
        PddCategoryActivity pdd = open(PddCategoryActivity.class);
        View list = pdd.findViewById(R.id.pdd_goods_list);
        pdd.findViewById(R.id.ll_discount_has).performClick();
        settle();
        assertEquals("全部", ((TextView) pdd.findViewById(R.id.tv_discount)).getText().toString());
        assertEquals(R.mipmap.off, drawable(pdd.findViewById(R.id.iv_count)));
        assertEquals(asList("手撕面包 1kg", "坚果炒货 500g", "辣条零食礼包"), titles(list));
        // Sale sorting starts ascending with sort_asc, and the second tap flips to descending with
        // sort_desc.
        pdd.findViewById(R.id.ll_sort_sale).performClick();
        settle();
        assertEquals(asList("坚果炒货 500g", "辣条零食礼包", "手撕面包 1kg"), titles(list));
        assertEquals(R.mipmap.sort_asc, drawable(pdd.findViewById(R.id.iv_sale)));
        pdd.findViewById(R.id.ll_sort_sale).performClick();
        settle();
        assertEquals(asList("手撕面包 1kg", "辣条零食礼包", "坚果炒货 500g"), titles(list));
        assertEquals(R.mipmap.sort_desc, drawable(pdd.findViewById(R.id.iv_sale)));
        // Tapping price resets the sale icon to sort_default, so only the last header tapped
        // sorts.
        pdd.findViewById(R.id.ll_sort_price).performClick();
        settle();
        assertEquals(asList("辣条零食礼包", "手撕面包 1kg", "坚果炒货 500g"), titles(list));
        assertEquals(R.mipmap.sort_default, drawable(pdd.findViewById(R.id.iv_sale)));
        pdd.findViewById(R.id.ll_sort_price).performClick();
        settle();
        pdd.findViewById(R.id.ll_discount_has).performClick();
        settle();
        assertEquals("含券", ((TextView) pdd.findViewById(R.id.tv_discount)).getText().toString());
        assertEquals(asList("坚果炒货 500g", "手撕面包 1kg"), titles(list));
        GridView strip = pdd.findViewById(R.id.grid);
        // Choosing a category clears every sort: tv_all turns pdd_red, price turns gray, and the
        // goods come back in their default order.
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        settle();
        assertEquals(asList("手撕面包 1kg", "坚果炒货 500g"), titles(list));
        assertEquals(pdd.getResources().getColor(R.color.pdd_red), ((TextView) pdd.findViewById(R.id.tv_all)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) pdd.findViewById(R.id.tv_price)).getCurrentTextColor());
    }

    /**
     * With every request failing, category tabs never arrive. A sort tab selected then must leave
     * the screen running with no category tab.
     */
    @Test
    public void jdSortTapBeforeAnyCategoryTabIsHeld() {
        signIn("10001");
        offline(() -> {
            JdCategoryActivity jd = open(JdCategoryActivity.class);
            ((TabLayout) jd.findViewById(R.id.tab_layout2)).getTabAt(2).select();
            settle();
            assertEquals(0, ((TabLayout) jd.findViewById(R.id.tab_layout)).getTabCount());
        });
    }

    /**
     * When a ListView has header or footer views it wraps the adapter in a HeaderViewListAdapter.
     * Counting the wrapped adapter keeps those extra rows out of the total.
     */
    private static int offerCount(GoodsListActivity goods) {
        ListAdapter adapter = ((ListView) goods.findViewById(R.id.iv_goods_list)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    /**
     * With 43 offers, one fling takes each screen from its first page to 40 rows. Flinging the
     * second screen first shows that it does not advance the first screen's paging.
     */
    @Test
    public void eachOfferListPagesOnItsOwn() {
        int before = moreGoods("a101", 43);
        try {
            GoodsListActivity first = offers("a1");
            GoodsListActivity second = offers("a1");
            fling(second.findViewById(R.id.iv_goods_list));
            assertEquals(40, offerCount(second));
            fling(first.findViewById(R.id.iv_goods_list));
            assertEquals(40, offerCount(first));
        } finally {
            lessGoods(before);
        }
    }

    /**
     * The first screen is opened while requests fail, which runs its failure path once. With 21
     * offers a second screen shows its first 20, and a fling with requests failing must leave
     * those 20 rows in place.
     */
    @Test
    public void offerListOutlivesFailedRequests() {
        offline(() -> offers("a1"));
        int before = moreGoods("a101", 21);
        try {
            GoodsListActivity goods = offers("a1");
            offline(() -> fling(goods.findViewById(R.id.iv_goods_list)));
            assertEquals(20, offerCount(goods));
        } finally {
            lessGoods(before);
        }
    }
}
