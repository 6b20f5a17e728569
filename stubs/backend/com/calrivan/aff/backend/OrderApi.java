// Backend stand-in: the paths of orders: a user's or their team's orders by platform, state and
// period, and a user's orders of one platform by settle state.
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class OrderApi {

    private static final String[] STATES = {"已付款", "已收货", "已结算", "已失效"};
    private final Backend b;

    OrderApi(Backend b) {
        this.b = b;
        b.seed("seed-orders.json");
        b.on("/queryMyOrder/v201", req -> myOrders(req, false));
        b.on("/queryMyTeamOrder/v201", req -> myOrders(req, true));
        b.on("/queryOrderById", req -> platformOrders(req, "al"));
        b.on("/queryPddTradeList", req -> platformOrders(req, "pdd"));
        b.on("/taobao/queryTBOrderById/v200", req -> platformOrders(req, "tb"));
        b.on("/JingDong/queryJDOrderById/v200", req -> platformOrders(req, "jd"));
    }

    /**
     * {userId, supply, orderState: "" all or 0 paid / 1 received / 2 settled / 3 invalid,
     * searchDate?: 1 today, 2 yesterday, 3 this month, 4 last month, pageNo, pageSize}: the user's
     * orders, or those of everyone below the user in the invite tree, newest first.
     */
    private Object myOrders(JSONObject req, boolean team) {
        JSONObject user = b.userById(req.getString("userId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        List<JSONObject> members = members(user, team);
        String state = req.getString("orderState");
        String date = req.getString("searchDate");
        LocalDate today = LocalDate.now();
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < b.list("orders").size(); i++) {
            JSONObject order = b.list("orders").getJSONObject(i);
            JSONObject buyer = b.userById(order.getString("userId"));
            LocalDate day = LocalDateTime.parse(order.getString("createTime"), Backend.TIME).toLocalDate();
            if ((team ? members.indexOf(buyer) > 0 : user == buyer) && order.getString("supply").equals(req.getString("supply"))
                    && (state == null || state.isEmpty() || state.equals(order.getString("orderState")))
                    && (date == null || "1".equals(date) && day.equals(today)
                    || "2".equals(date) && day.equals(today.minusDays(1))
                    || "3".equals(date) && YearMonth.from(day).equals(YearMonth.from(today))
                    || "4".equals(date) && YearMonth.from(day).equals(YearMonth.from(today).minusMonths(1)))) {
                result.add(order);
            }
        }
        return Backend.ok(dtos(result, req));
    }

    /** The user, followed by everyone below the user in the invite tree when team is set. */
    private List<JSONObject> members(JSONObject user, boolean team) {
        List<JSONObject> members = new ArrayList<>();
        members.add(user);
        if (team) {
            members.addAll(b.team(user));
        }
        return members;
    }

    /**
     * {mobile, orderType?: "team" for the team's orders, else the user's own, settleState?: absent
     * all, 1 settled, 0 paid or received, 2 invalid, pageNo, pageSize}: the orders of the user of
     * that mobile, or of everyone below that user, on one platform, newest first.
     */
    private Object platformOrders(JSONObject req, String supply) {
        JSONObject user = b.userByMobile(req.getString("mobile"));
        boolean team = "team".equals(req.getString("orderType"));
        List<JSONObject> members = user == null ? new ArrayList<>() : members(user, team);
        List<String> states = Arrays.asList(req.get("settleState") == null ? new String[]{"0", "1", "2", "3"}
                : req.getIntValue("settleState") == 1 ? new String[]{"2"}
                : req.getIntValue("settleState") == 0 ? new String[]{"0", "1"} : new String[]{"3"});
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; user != null && i < b.list("orders").size(); i++) {
            JSONObject order = b.list("orders").getJSONObject(i);
            int at = members.indexOf(b.userById(order.getString("userId")));
            if ((team ? at > 0 : at == 0) && supply.equals(order.getString("supply"))
                    && states.contains(order.getString("orderState"))) {
                result.add(order);
            }
        }
        return Backend.ok(dtos(result, req));
    }

    /** The page that the request asks for, as OrderDto, with the goods' picture and links and the buyer. */
    private List<Object> dtos(List<JSONObject> orders, JSONObject req) {
        orders.sort(Comparator.comparing((JSONObject o) -> o.getString("createTime")).reversed());
        List<Object> result = new ArrayList<>();
        for (JSONObject order : Backend.page(orders, req, 20)) {
            JSONObject goods = b.find("goods", "goodsId", order.getString("goodsId"));
            JSONObject buyer = b.userById(order.getString("userId"));
            JSONObject dto = new JSONObject();
            dto.put("bizId", order.getString("id"));
            dto.put("name", order.getString("title"));
            dto.put("tradeAmount", order.getString("tradeAmount"));
            dto.put("tradeNumber", 1);
            dto.put("commission", order.getString("commission"));
            dto.put("createTime", order.getString("createTime"));
            dto.put("orderState", STATES[order.getIntValue("orderState")]);
            dto.put("supply", order.getString("supply"));
            dto.put("goodsId", order.getString("goodsId"));
            if (goods != null) {
                dto.put("imgUrl", goods.getString("pictUrl"));
                dto.put("clickUrl", goods.getString("clickUrl"));
                dto.put("couponShareUrl", goods.getString("couponShareUrl"));
            }
            if (buyer != null) {
                dto.put("nickname", buyer.getString("nickname"));
                dto.put("portrait", buyer.getString("portrait"));
                dto.put("orderPrivacyFlag", "1".equals(buyer.getString("orderPrivacyFlag")) ? "1" : "2");
            }
            result.add(dto);
        }
        return result;
    }
}
