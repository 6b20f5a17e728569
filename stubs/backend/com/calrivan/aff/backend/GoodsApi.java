// Backend stand-in: the paths of the goods-by-platform and category screens. A goods item is listed
// under its "cid": a platform category, a Taobao sub-category, an activity, or "tqg"/"jhs".
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class GoodsApi {

    private final Backend b;

    GoodsApi(Backend b) {
        this.b = b;
        b.seed("seed-goods.json");
        JSONObject banners = b.data.getJSONObject("menuBanners");
        for (String menuId : banners.keySet()) {
            b.find("menus", "categoryId", menuId).put("bannerUrls", banners.getJSONArray(menuId));
        }
        b.on("/queryCategoryList", req -> {
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < b.list("aliCategories").size(); i++) {
                JSONObject category = Backend.copy(b.list("aliCategories").getJSONObject(i));
                category.remove("children");
                result.add(category);
            }
            return result;
        });
        b.on("/queryAliCategoryList", req -> {
            JSONObject parent = b.find("aliCategories", "id", req.getString("id"));
            return parent == null ? new JSONArray() : parent.getJSONArray("children");
        });
        b.on("/offer/queryOfferList/v200", this::offers);
        b.on("/getJdCategory/v200", req -> Backend.ok(b.list("jdCategories")));
        b.on("/JingDong/getJdGoodsByCategoryId/v200", req -> Backend.ok(page(select(req.getString("cid1"), "jd"), order(req.getString("sort")), req)));
        b.on("/queryPddCategory/v108", req -> b.list("pddCategories"));
        b.on("/queryPddGoods/v200", this::pddGoods);
        b.on("/queryPddGoods/v108", this::pddGoods);
        b.on("/queryPddGoodsRole/v108", req -> {
            JSONObject user = b.userByMobile(req.getString("mobile"));
            return Backend.ok(user != null && user.getString("pddPid") != null && !user.getString("pddPid").trim().isEmpty());
        });
        b.on("/taobao/queryGoodsById", req -> Backend.ok(page(select(req.getString("activityId"), null), null, req)));
        b.on("/TaoQiangGou/queryGoods/v200", req -> cursorPage(select("tqg", null), order(req.getString("sort")), req));
        b.on("/JuHuaSuan/queryGoods/v200", req -> cursorPage(select("jhs", null), order(req.getString("sort")), req));
        b.on("/PaiHangBang/queryGoods/v200", req -> cursorPage(select(null, null), order("2"), req));
        b.on("/queryGoodsByCategoryId/v206", req -> cursorPage(select(req.getString("scid"), null), order(req.getString("sort")), req));
        b.on("/offer/queryGoods/v200", req -> cursorPage(select(req.getString("categoryId"), req.getString("supply")), order(req.getString("sort")), req));
    }

    /** The goods listed under cid (any when null) from that platform (any when null), in seed order. */
    private List<JSONObject> select(String cid, String supply) {
        return filter(g -> (cid == null || cid.equals(g.getString("cid")))
                && (supply == null || supply.equals(g.getString("supply"))));
    }

    private List<JSONObject> filter(Predicate<JSONObject> test) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < b.list("goods").size(); i++) {
            if (test.test(b.list("goods").getJSONObject(i))) {
                result.add(b.list("goods").getJSONObject(i));
            }
        }
        return result;
    }

    /** The request's page of the goods, sorted first when an order is given. */
    private List<Object> page(List<JSONObject> goods, Comparator<JSONObject> order, JSONObject req) {
        if (order != null) {
            goods.sort(order);
        }
        List<Object> result = new ArrayList<>();
        for (JSONObject g : Backend.page(goods, req, 20)) {
            result.add(b.timeGoods(g, req.getString("level")));
        }
        return result;
    }

    /** The order of a sort code: 0 as listed, 2 sales, 4 commission, 5/6 price down/up. */
    private static Comparator<JSONObject> order(String sort) {
        switch (String.valueOf(sort)) {
            case "2":
                return Comparator.comparingDouble(GoodsApi::sales).reversed();
            case "4":
                return Comparator.comparingDouble((JSONObject g) -> g.getDoubleValue("commission")).reversed();
            case "5":
                return Comparator.comparingDouble(GoodsApi::price).reversed();
            case "6":
                return Comparator.comparingDouble(GoodsApi::price);
            default:
                return null;
        }
    }

    /** A page with the cursor of the next page in "pageNo", as the paged lists send it back. */
    private Object cursorPage(List<JSONObject> goods, Comparator<JSONObject> order, JSONObject req) {
        JSONObject reply = Backend.ok(page(goods, order, req));
        reply.put("pageNo", String.valueOf(Math.max(1, req.getIntValue("pageNo")) + 1));
        return reply;
    }

    /**
     * SearchGoodsParamsDto {categoryId?, feedInfo?, sortField "saleQuantity|price|tkCnt^asc|desc"?,
     * filterMinPrice?, filterMaxPrice? (blank: no bound), pageNo, pageSize}.
     */
    private Object offers(JSONObject req) {
        String categoryId = req.getString("categoryId");
        String feedInfo = req.getString("feedInfo");
        String min = req.getString("filterMinPrice");
        String max = req.getString("filterMaxPrice");
        List<JSONObject> goods = filter(g -> (categoryId == null || categoryId.equals(g.getString("cid")))
                && (feedInfo == null || g.getString("title").contains(feedInfo))
                && (min == null || min.isEmpty() || price(g) >= Double.parseDouble(min))
                && (max == null || max.isEmpty() || price(g) <= Double.parseDouble(max)));
        String sortField = req.getString("sortField");
        Comparator<JSONObject> order = null;
        if (sortField != null) {
            String[] field = sortField.split("\\^");
            order = field[0].equals("price") ? Comparator.comparingDouble(GoodsApi::price)
                    : field[0].equals("tkCnt") ? Comparator.comparingDouble((JSONObject g) -> g.getDoubleValue("tkCnt"))
                    : Comparator.comparingDouble(GoodsApi::sales);
            order = field[1].equals("desc") ? order.reversed() : order;
        }
        return Backend.ok(page(goods, order, req));
    }

    /**
     * PddGoodsSearchDto {opt_id | keyword, page, page_size, sort_type 0 | 3/4 price down/up | 5/6 sales
     * down/up, with_coupon}: the PDD goods of that category, or whose title holds the keyword.
     */
    private Object pddGoods(JSONObject req) {
        String optId = req.getString("opt_id");
        String keyword = req.getString("keyword");
        boolean withCoupon = req.getBooleanValue("with_coupon");
        List<JSONObject> goods = filter(g -> "pdd".equals(g.getString("supply"))
                && (optId == null || optId.equals(g.getString("cid")))
                && (keyword == null || g.getString("title").contains(keyword))
                && (!withCoupon || g.getString("couponAmount") != null && !g.getString("couponAmount").isEmpty()));
        Comparator<JSONObject> sales = Comparator.comparingDouble(GoodsApi::sales);
        Comparator<JSONObject> price = Comparator.comparingDouble(GoodsApi::price);
        int sortType = req.getIntValue("sort_type");
        Comparator<JSONObject> order = sortType == 3 ? price.reversed() : sortType == 4 ? price
                : sortType == 5 ? sales.reversed() : sortType == 6 ? sales : null;
        JSONObject paging = new JSONObject();
        paging.put("pageNo", req.getIntValue("page"));
        paging.put("pageSize", req.getIntValue("page_size"));
        return Backend.ok(page(goods, order, paging));
    }

    private static double price(JSONObject g) {
        return g.getDoubleValue(g.getBooleanValue("discount") ? "zkFinalPrice" : "reservePrice");
    }

    /** Sales as a number; "2万+" counts 20000. */
    static double sales(JSONObject g) {
        String volume = g.getString("volume") == null ? "0" : g.getString("volume").replace("+", "");
        return volume.endsWith("万") ? Double.parseDouble(volume.replace("万", "")) * 10000 : Double.parseDouble(volume);
    }
}
