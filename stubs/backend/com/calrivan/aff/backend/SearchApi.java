// Stand-in for the backend's search paths: goods by keyword within a platform, shops by company
// name, shop links, and each user's search history per type (1 goods, 2 shops).
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

class SearchApi {

    private final Backend b;

    SearchApi(Backend b) {
        this.b = b;
        b.seed("seed-search.json");
        // Requests with a keyword are searches; the others (an activity's goods) go to the area serving them.
        Function<JSONObject, Object> goods = b.route("/offer/queryGoods/v200");
        b.on("/offer/queryGoods/v200", req -> req.containsKey("keyword") || goods == null ? searchGoods(req) : goods.apply(req));
        b.on("/QueryAliShop/v108", this::shops);
        b.on("/clickUrl/queryShopClickUrl/v108", this::shopLink);
        b.on("/querySearchHistory/offer/v108", req -> history(req.getString("mobile"), 1));
        b.on("/querySearchHistory/shop/v108", req -> history(req.getString("mobile"), 2));
        b.on("/addSearchHistory/v108", this::addHistory);
        b.on("/deleteSearchHistory/v108", req -> {
            remove(req.getString("mobile"), req.getIntValue("type"), req.getString("history"));
            return Backend.ok(null);
        });
    }

    /**
     * {level?, supply?, keyword, sort, pageNo, pageSize, pageNoStr}: the platform's goods whose title
     * holds the keyword (Taobao takes in Tmall), sorted: 0 as listed, 2 sales, 4 commission, 5/6 price
     * down/up. The reply's pageNo is the next page.
     */
    private Object searchGoods(JSONObject req) {
        String keyword = String.valueOf(req.getOrDefault("keyword", "")).trim().toLowerCase();
        if (keyword.length() > 30) {
            return Backend.fail("搜索内容过长");
        }
        String supply = req.getString("supply");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < b.list("goods").size(); i++) {
            JSONObject g = b.list("goods").getJSONObject(i);
            String s = g.getString("supply");
            if ((supply == null || s.equals(supply) || "tb".equals(supply) && "tm".equals(s))
                    && g.getString("title").toLowerCase().contains(keyword)) {
                found.add(g);
            }
        }
        Comparator<JSONObject> price = Comparator.comparingDouble(g -> g.getDoubleValue("zkFinalPrice"));
        switch (String.valueOf(req.getString("sort"))) {
            case "2":
                found.sort(Comparator.comparingDouble(GoodsApi::sales).reversed());
                break;
            case "4":
                found.sort(Comparator.comparingDouble((JSONObject g) -> g.getDoubleValue("commission")).reversed());
                break;
            case "5":
                found.sort(price.reversed());
                break;
            case "6":
                found.sort(price);
                break;
            default:
        }
        List<Object> page = new ArrayList<>();
        for (JSONObject g : Backend.page(found, req, 20)) {
            page.add(b.timeGoods(g, req.getString("level")));
        }
        JSONObject reply = Backend.ok(page);
        reply.put("pageNo", String.valueOf(Math.max(1, req.getIntValue("pageNo")) + 1));
        return reply;
    }

    /** SearchShopsParamsDto {companyName?, pageNo, pageSize}: the shops whose name holds companyName. */
    private Object shops(JSONObject req) {
        String name = req.getString("companyName");
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < b.list("shops").size(); i++) {
            JSONObject shop = b.list("shops").getJSONObject(i);
            if (name == null || shop.getString("companyName").contains(name.trim())) {
                found.add(shop);
            }
        }
        return Backend.ok(Backend.page(found, req, 20));
    }

    /** ShopDetailDto {mediaId, mediaZoneId, objectValueList:[sellerId]}: the shop's page for those media ids. */
    private Object shopLink(JSONObject req) {
        JSONArray ids = req.getJSONArray("objectValueList");
        JSONObject shop = ids == null || ids.isEmpty() ? null : b.find("shops", "sellerId", ids.getString(0));
        if (shop == null) {
            return Backend.fail("店铺不存在");
        }
        JSONObject data = new JSONObject();
        data.put("shopLink", "https://a.example/shop/" + shop.getString("sellerId") + "?mediaId="
                + req.getString("mediaId") + "&zoneId=" + req.getString("mediaZoneId"));
        return Backend.ok(data);
    }

    /** The user's entries of one type, newest first: a bare array of HistoryDto. */
    private Object history(String mobile, int type) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < b.list("searchHistory").size(); i++) {
            JSONObject h = b.list("searchHistory").getJSONObject(i);
            if (h.getString("mobile").equals(mobile) && h.getIntValue("type") == type) {
                JSONObject dto = new JSONObject();
                dto.put("history", h.getString("history"));
                result.add(dto);
            }
        }
        return result;
    }

    /** {mobile, history, type}: puts the keyword first in the user's history of that type. */
    private Object addHistory(JSONObject req) {
        if (b.userByMobile(req.getString("mobile")) == null) {
            return Backend.fail("用户不存在");
        }
        remove(req.getString("mobile"), req.getIntValue("type"), req.getString("history"));
        JSONObject h = new JSONObject();
        h.put("mobile", req.getString("mobile"));
        h.put("type", req.getIntValue("type"));
        h.put("history", req.getString("history"));
        b.list("searchHistory").add(0, h);
        return Backend.ok(null);
    }

    /** Removes that entry of the user's history of a type, or with no history text all of that type. */
    private void remove(String mobile, int type, String history) {
        JSONArray all = b.list("searchHistory");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject h = all.getJSONObject(i);
            if (h.getString("mobile").equals(mobile) && h.getIntValue("type") == type
                    && (history == null || history.equals(h.getString("history")))) {
                all.remove(i);
            }
        }
    }
}
