// Backend stand-in: the paths of goods detail, favourites and buying.
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class DetailApi {

    private static final String[] DETAIL_FIELDS = {"goodsId", "supply", "title", "volume", "reservePrice",
            "zkFinalPrice", "couponAmount", "discount", "clickUrl", "couponShareUrl"};

    private final Backend b;

    DetailApi(Backend b) {
        this.b = b;
        b.seed("seed-detail.json");
        b.on("/queryGoodsDetail/v200", this::goodsDetail);
        b.on("/addCollect/v200", this::addCollect);
        b.on("/removeUserCollect/v200", this::removeCollect);
        b.on("/queryUserCollect/v200", this::userCollect);
        b.on("/clickUrl/queryActiveClickUrl/v108", this::clickUrl);
    }

    /** GoodsDetailsPageDto {userId, supply, objectValueList:[goodsId], level}: the page of that goods for that user. */
    private Object goodsDetail(JSONObject req) {
        JSONObject goods = goods(firstId(req), req.getString("supply"));
        if (goods == null) {
            return Backend.fail("商品已下架");
        }
        JSONObject dto = new JSONObject();
        for (String field : DETAIL_FIELDS) {
            dto.put(field, goods.get(field));
        }
        JSONObject detail = b.find("goodsDetails", "goodsId", goods.getString("goodsId"));
        List<Object> banners = new ArrayList<>();
        banners.add(goods.getString("pictUrl"));
        dto.put("bannerList", detail == null ? banners : detail.getJSONArray("bannerList"));
        dto.put("goodsItemList", detail == null ? new ArrayList<>() : detail.getJSONArray("goodsItemList"));
        dto.put("des", detail == null ? null : detail.getString("des"));
        dto.put("useTerm", detail == null ? null : detail.getString("useTerm"));
        double amount = goods.getDoubleValue("commission") * rate(req.getString("level"));
        dto.put("commissionAmount", String.format("自购省,¥%.2f", amount));
        dto.put("shareCommision", String.format("分享赚,¥%.2f", amount));
        dto.put("returnToCash", String.format("下单返现¥%.2f", amount));
        dto.put("collectFlag", collect(req.getString("userId"), goods.getString("goodsId"), goods.getString("supply")) != null);
        return Backend.ok(dto);
    }

    /** {userId, goodsId, supply, pictUrl, title, volume, reservePrice, zkFinalPrice}: kept, newest first. */
    private Object addCollect(JSONObject req) {
        if (b.userById(req.getString("userId")) == null) {
            return Backend.fail("用户不存在");
        }
        if (collect(req.getString("userId"), req.getString("goodsId"), req.getString("supply")) != null) {
            return Backend.fail("已收藏");
        }
        b.list("collects").add(0, req);
        return Backend.ok(null);
    }

    /** {collectList:[{goodsId, userId, supply}]}. */
    private Object removeCollect(JSONObject req) {
        JSONArray list = req.getJSONArray("collectList");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject c = list.getJSONObject(i);
            b.list("collects").remove(collect(c.getString("userId"), c.getString("goodsId"), c.getString("supply")));
        }
        return Backend.ok(null);
    }

    /** {userId, pageNo, pageSize}: CollectGoodsDto of the user's favourites; goods gone from the shop are lowerShelf. */
    private Object userCollect(JSONObject req) {
        JSONObject user = b.userById(req.getString("userId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < b.list("collects").size(); i++) {
            JSONObject c = b.list("collects").getJSONObject(i);
            if (!user.getString("userId").equals(c.getString("userId"))) {
                continue;
            }
            JSONObject goods = goods(c.getString("goodsId"), c.getString("supply"));
            JSONObject dto = goods == null ? Backend.copy(c) : b.timeGoods(goods, user.getString("level"));
            dto.remove("userId");
            dto.put("discount", goods != null && goods.getBooleanValue("discount"));
            dto.put("lowerShelf", goods == null);
            result.add(dto);
        }
        return Backend.ok(Backend.page(result, req, 20));
    }

    /** GoodsDetailDto {objectValueList:[goodsId], mediaId, mediaZoneId, pddPid, flag}: {goodsLink} with the user's pid. */
    private Object clickUrl(JSONObject req) {
        JSONObject goods = b.find("goods", "goodsId", firstId(req));
        if (goods == null) {
            return Backend.fail("商品不存在");
        }
        String pid = String.valueOf(req.getString("flag")).startsWith("p") ? req.getString("pddPid") : req.getString("mediaId");
        JSONObject data = new JSONObject();
        data.put("goodsLink", goods.getString("clickUrl") + "?pid=" + pid);
        return Backend.ok(data);
    }

    private static String firstId(JSONObject req) {
        JSONArray ids = req.getJSONArray("objectValueList");
        return ids == null || ids.isEmpty() ? null : ids.getString(0);
    }

    /** The goods of that id, and of that supply when one is given. */
    private JSONObject goods(String goodsId, String supply) {
        JSONObject goods = b.find("goods", "goodsId", goodsId);
        return goods == null || (supply != null && !supply.equals(goods.getString("supply"))) ? null : goods;
    }

    private JSONObject collect(String userId, String goodsId, String supply) {
        for (int i = 0; i < b.list("collects").size(); i++) {
            JSONObject c = b.list("collects").getJSONObject(i);
            if (c.getString("userId").equals(userId) && c.getString("goodsId").equals(goodsId)
                    && c.getString("supply").equals(supply)) {
                return c;
            }
        }
        return null;
    }

    /** The commission share of that level; an unknown or missing level counts as the lowest. */
    private double rate(String level) {
        JSONObject rates = b.data.getJSONObject("rates");
        return rates.containsKey(level) ? rates.getDoubleValue(level) : rates.getDoubleValue(b.data.getJSONArray("levelOrder").getString(0));
    }
}
