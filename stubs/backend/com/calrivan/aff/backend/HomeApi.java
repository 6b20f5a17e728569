// Stand-in for the backend's home-page paths: images, activities, menu, flash-sale slots, version,
// activity links.
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

class HomeApi {

    private final Backend b;

    HomeApi(Backend b) {
        this.b = b;
        b.seed("seed-home.json");
        b.on("/queryHomeImg/v108", req -> b.list("homeImages"));
        b.on("/activity/queryActivityImg/v200", this::activities);
        b.on("/queryHomeCategory/V200", req -> Backend.ok(b.list("menus")));
        b.on("/getTimeActivity", req -> Backend.ok(timeActivities()));
        b.on("/getTimeActivityGoods", this::timeActivityGoods);
        b.on("/getAppCurrentVersion/v105", req -> {
            JSONObject version = b.data.getJSONObject("versions").getJSONObject(req.getString("appType"));
            return version == null ? new JSONObject() : version;
        });
        b.on("/clickUrl/queryActiveClickUrl/v200", this::clickUrl);
        b.on("/activityList", this::activityList);
    }

    /** {showPage, level?, pid?}: the activities shown on that page, with their goods. */
    private Object activities(JSONObject req) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < b.list("activities").size(); i++) {
            JSONObject a = b.list("activities").getJSONObject(i);
            if (a.getString("showPage").equals(req.getString("showPage"))) {
                JSONObject dto = Backend.copy(a);
                dto.remove("showPage");
                dto.remove("goods");
                if (a.containsKey("goods")) {
                    dto.put("homeGoodsDtoList", b.goodsOf(a.getJSONArray("goods"), req.getString("level")));
                }
                result.add(dto);
            }
        }
        return Backend.ok(result);
    }

    /** Slots start hourOffset hours from this hour; the current one is the last that has begun. */
    private List<Object> timeActivities() {
        LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        JSONArray slots = b.list("timeActivities");
        int now = -1;
        for (int i = 0; i < slots.size(); i++) {
            if (slots.getJSONObject(i).getIntValue("hourOffset") <= 0) {
                now = i;
            }
        }
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            JSONObject s = slots.getJSONObject(i);
            JSONObject dto = new JSONObject();
            dto.put("id", s.getIntValue("id"));
            dto.put("activityId", s.getString("activityId"));
            dto.put("time", hour.plusHours(s.getIntValue("hourOffset")).format(DateTimeFormatter.ofPattern("HH:mm")));
            dto.put("type", s.getIntValue("type"));
            dto.put("now", i == now);
            result.add(dto);
        }
        return result;
    }

    /** TimeGoodsParamsDto {activityId, level, type, pid, pageNo, pageSize}. */
    private Object timeActivityGoods(JSONObject req) {
        JSONObject slot = b.find("timeActivities", "activityId", req.getString("activityId"));
        if (slot == null) {
            return Backend.ok(new ArrayList<>());
        }
        return Backend.ok(Backend.page(b.goodsOf(slot.getJSONArray("goods"), req.getString("level")), req, 20));
    }

    /**
     * GoodsDetailDto {objectValueList:[id], flag | supply, the user's channel ids, ...}: the link of
     * that goods item, activity or menu entry, carrying the user's id for its channel.
     */
    private Object clickUrl(JSONObject req) {
        JSONArray ids = req.getJSONArray("objectValueList");
        String id = ids == null || ids.isEmpty() ? null : ids.getString(0);
        String supply = req.getString("supply");
        String link;
        String title;
        if (supply != null && !supply.trim().isEmpty()) {
            JSONObject goods = b.find("goods", "goodsId", id);
            if (goods == null) {
                return Backend.fail("商品不存在");
            }
            link = goods.getString("clickUrl");
            title = goods.getString("title");
        } else {
            supply = req.getString("flag");
            JSONObject activity = b.find("activities", "activityId", id);
            JSONObject menu = b.find("menus", "categoryId", id);
            if (activity != null) {
                link = activity.getString("linkUrl") != null ? activity.getString("linkUrl") : activity.getString("webUrl");
                title = activity.getString("title");
            } else if (menu != null) {
                link = menu.getString("linkUrl");
                title = menu.getString("name");
            } else {
                return Backend.fail("活动不存在");
            }
        }
        String pid = supply == null ? null : supply.startsWith("t") ? req.getString("tbPid")
                : supply.startsWith("p") ? req.getString("pddPid") : supply.startsWith("j") ? req.getString("jdPid")
                : supply.startsWith("a") ? req.getString("mediaId") : null;
        if (pid != null && !pid.isEmpty()) {
            link = link + (link.contains("?") ? "&" : "?") + "pid=" + pid;
        }
        JSONObject data = new JSONObject();
        data.put("link", link);
        data.put("appLink", link);
        data.put("title", title);
        return Backend.ok(data);
    }

    /** ActivityListMoreDto {pageNo, pageSize}: a bare array of ActivityListDto with goods. */
    private Object activityList(JSONObject req) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < b.list("activities").size(); i++) {
            JSONObject a = b.list("activities").getJSONObject(i);
            if (!a.containsKey("goods")) {
                continue;
            }
            JSONObject dto = Backend.copy(a);
            dto.remove("showPage");
            dto.remove("goods");
            dto.put("imgUrl", a.getString("bannerUrl"));
            JSONArray goodsList = new JSONArray();
            for (Object o : b.goodsOf(a.getJSONArray("goods"), null)) {
                JSONObject g = (JSONObject) o;
                JSONObject item = new JSONObject();
                item.put("offerId", g.getString("goodsId"));
                item.put("imgUrl", g.getString("pictUrl"));
                item.put("title", g.getString("title"));
                item.put("price", g.getString("zkFinalPrice"));
                item.put("saleQuantity", g.getString("volume"));
                item.put("flag", g.getString("supply"));
                goodsList.add(item);
            }
            dto.put("goodsList", goodsList);
            result.add(dto);
        }
        return Backend.page(result, req, 10);
    }
}
