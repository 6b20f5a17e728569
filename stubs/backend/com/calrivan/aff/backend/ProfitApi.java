// Backend stand-in: the paths of profit, data centre, earnings and withdrawals.
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ProfitApi {

    private static final String[] SUPPLIES = {"tb", "pdd", "jd", "al"};
    private static final String[] ORDINALS = {"first", "second", "third", "forth"};
    private final Backend b;

    ProfitApi(Backend b) {
        this.b = b;
        b.seed("seed-profit.json");
        // Seed orders dated by day of the month monthsAgo back (Backend dates those given daysAgo).
        for (int i = 0; i < b.list("orders").size(); i++) {
            JSONObject order = b.list("orders").getJSONObject(i);
            if (order.containsKey("monthsAgo")) {
                LocalDate day = YearMonth.now().minusMonths(order.getIntValue("monthsAgo")).atDay(order.getIntValue("day"));
                order.put("createTime", day.atTime(12, 0).format(Backend.TIME));
                order.remove("monthsAgo");
                order.remove("day");
            }
        }
        b.on("/queryProfitDetail/v201", this::profitDetail);
        b.on("/query1688TeamData/v200", this::aliTeamData);
        b.on("/queryPDDTeamData/v200", req -> teamData(req, "pdd"));
        b.on("/queryTBTeamData/v200", req -> teamData(req, "tb"));
        b.on("/queryJDTeamData/v200", req -> teamData(req, "jd"));
        b.on("/queryAllSuccessOrder/v105", req -> settleList(req, "al", 0));
        b.on("/queryAllCancelOrder/v105", req -> settleList(req, "al", 1));
        b.on("/queryAllRefundOrder/v105", req -> settleList(req, "al", 2));
        b.on("/queryPddSuccessList", req -> settleList(req, "pdd", 0));
        b.on("/queryPddCancelList", req -> settleList(req, "pdd", 1));
        b.on("/queryPddRefundList", req -> settleList(req, "pdd", 2));
        b.on("/taobao/querySettleOrderList/v200", req -> Backend.ok(settleList(req, "tb", req.getIntValue("settleState"))));
        b.on("/JingDong/querySettleOrderList/v200", req -> Backend.ok(settleList(req, "jd", req.getIntValue("settleState"))));
        b.on("/querySettledDetail/v105", req -> settled(req, "al"));
        b.on("/queryPddSettlementAmount", req -> settled(req, "pdd"));
        b.on("/taobao/queryTBSettlementAmount/v200", req -> Backend.ok(settled(req, "tb")));
        b.on("/JingDong/queryJDSettlementAmount/v200", req -> Backend.ok(settled(req, "jd")));
        b.on("/cashWithDawal/v206", this::withdraw);
        b.on("/queryCashWithDawal/v200", this::withdrawals);
    }

    /** The users below this one in the inviter tree. */
    private Set<String> team(JSONObject user) {
        Set<String> team = new HashSet<>();
        for (JSONObject u : b.team(user)) {
            team.add(u.getString("userId"));
        }
        return team;
    }

    private static LocalDate day(JSONObject order) {
        return LocalDateTime.parse(order.getString("createTime"), Backend.TIME).toLocalDate();
    }

    /** today, yesterday, thisMonth, lastMonth, or a month given as YearMonth. */
    private static boolean in(JSONObject order, Object period) {
        LocalDate day = day(order);
        LocalDate today = LocalDate.now();
        if ("today".equals(period) || "yesterday".equals(period)) {
            return day.equals("today".equals(period) ? today : today.minusDays(1));
        }
        YearMonth month = period instanceof YearMonth ? (YearMonth) period
                : YearMonth.from(today).minusMonths("lastMonth".equals(period) ? 1 : 0);
        return YearMonth.from(day).equals(month);
    }

    /** {count, commission, trade amount} of the not invalid orders of these users on a platform. */
    private double[] sum(Set<String> userIds, String supply, Object period) {
        double[] s = new double[3];
        for (int i = 0; i < b.list("orders").size(); i++) {
            JSONObject o = b.list("orders").getJSONObject(i);
            if (userIds.contains(o.getString("userId")) && supply.equals(o.getString("supply"))
                    && !"3".equals(o.getString("orderState")) && in(o, period)) {
                s[0]++;
                s[1] += o.getDoubleValue("commission");
                s[2] += o.getDoubleValue("tradeAmount");
            }
        }
        return s;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static double ratio(double v, double max) {
        return max == 0 ? 0 : v / max;
    }

    /** {userId, time}: ProfitDto of the user's own and team's orders in the period. */
    private Object profitDetail(JSONObject req) {
        JSONObject user = b.userById(req.getString("userId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        JSONObject dto = new JSONObject();
        double total = 0;
        for (String side : new String[]{"My", "Team"}) {
            Set<String> ids = side.equals("My") ? Collections.singleton(user.getString("userId")) : team(user);
            int orders = 0;
            for (String supply : SUPPLIES) {
                double[] s = sum(ids, supply, req.getString("time"));
                dto.put(supply + side + "Profit", money(s[1]));
                dto.put(supply + side + "Orders", (int) s[0]);
                orders += (int) s[0];
                total += s[1];
            }
            dto.put(side.equals("My") ? "myProfit" : "teamProfit", orders > 0);
        }
        dto.put("profit", money(total));
        return Backend.ok(dto);
    }

    /** Today's and yesterday's orders and commission of user and team together, of the user, of the team. */
    private JSONObject days(JSONObject user, String supply) {
        Set<String> mine = Collections.singleton(user.getString("userId"));
        Set<String> team = team(user);
        Set<String> all = new HashSet<>(team);
        all.add(user.getString("userId"));
        JSONObject dto = new JSONObject();
        String[] sides = {"", "My", "Team"};
        List<Set<String>> groups = Arrays.asList(all, mine, team);
        for (int g = 0; g < 3; g++) {
            double[] today = sum(groups.get(g), supply, "today");
            double[] yesterday = sum(groups.get(g), supply, "yesterday");
            double max = Math.max(today[1], yesterday[1]);
            dto.put("today" + sides[g] + "PayOrders", (int) today[0]);
            dto.put("today" + sides[g] + "Commission", money(today[1]));
            dto.put("today" + sides[g] + "Pro", ratio(today[1], max));
            dto.put("yestoday" + sides[g] + "PayOrders", (int) yesterday[0]);
            dto.put("yestoday" + sides[g] + "Commission", money(yesterday[1]));
            dto.put("yestoday" + sides[g] + "Pro", ratio(yesterday[1], max));
        }
        double[] month = sum(all, supply, "thisMonth");
        dto.put("totalOrders", (int) month[0]);
        dto.put("totalPayment", money(month[1]));
        return dto;
    }

    /** UserDto {mobile}: TeamDataPddDto of the platform; last month settles on the 25th. */
    private Object teamData(JSONObject req, String supply) {
        JSONObject user = b.userByMobile(req.getString("mobile"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        JSONObject dto = days(user, supply);
        Set<String> all = team(user);
        all.add(user.getString("userId"));
        double last = sum(all, supply, "lastMonth")[1];
        double now = sum(all, supply, "thisMonth")[1];
        YearMonth month = YearMonth.now();
        dto.put("lastMonth", String.valueOf(month.minusMonths(1).getMonthValue()));
        dto.put("thisMonth", String.valueOf(month.getMonthValue()));
        dto.put("day", String.valueOf(LocalDate.now().getDayOfMonth()));
        dto.put("lastMonthIncome", money(last));
        dto.put("thisMonthIncome", money(now));
        dto.put("lastMonthPro", ratio(last, Math.max(last, now)));
        dto.put("thisMonthPro", ratio(now, Math.max(last, now)));
        return Backend.ok(dto);
    }

    /** UserDto {mobile}: TeamDataAliDto; the last four months, each settling on the 15th of the next. */
    private Object aliTeamData(JSONObject req) {
        JSONObject user = b.userByMobile(req.getString("mobile"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        JSONObject dto = days(user, "al");
        Set<String> all = team(user);
        all.add(user.getString("userId"));
        double[] amounts = new double[4];
        double max = 0;
        for (int k = 0; k < 4; k++) {
            amounts[k] = sum(all, "al", YearMonth.now().minusMonths(k + 1))[1];
            max = Math.max(max, amounts[k]);
        }
        for (int k = 0; k < 4; k++) {
            YearMonth month = YearMonth.now().minusMonths(k + 1);
            dto.put(ORDINALS[k] + "MonthBegin", String.valueOf(month.getMonthValue()));
            dto.put(ORDINALS[k] + "MonthEnd", String.valueOf(month.plusMonths(1).getMonthValue()));
            dto.put(ORDINALS[k] + "MonthAmountS", money(amounts[k]));
            dto.put(ORDINALS[k] + "MonthPro", ratio(amounts[k], max));
        }
        dto.put("firstDay", LocalDate.now().getDayOfMonth());
        return Backend.ok(dto);
    }

    /** 0 settled, 1 cancelled, 2 refunded, -1 neither. */
    private static int settleState(JSONObject order) {
        if ("2".equals(order.getString("orderState"))) {
            return 0;
        }
        if ("3".equals(order.getString("orderState"))) {
            return order.getBooleanValue("refund") ? 2 : 1;
        }
        return -1;
    }

    /** The user's and team's orders of the platform in this settlement state, newest first. */
    private List<JSONObject> settleOrders(JSONObject user, String supply, int state) {
        Set<String> all = team(user);
        all.add(user.getString("userId"));
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < b.list("orders").size(); i++) {
            JSONObject o = b.list("orders").getJSONObject(i);
            if (all.contains(o.getString("userId")) && supply.equals(o.getString("supply")) && settleState(o) == state) {
                result.add(o);
            }
        }
        result.sort(Comparator.comparing((JSONObject o) -> o.getString("createTime")).reversed());
        return result;
    }

    /** {mobile, pageNo, pageSize}: a page of OrderListDto; settled orders settle on the 15th (1688) or 25th of the next month. */
    private List<Object> settleList(JSONObject req, String supply, int state) {
        JSONObject user = b.userByMobile(req.getString("mobile"));
        List<Object> result = new ArrayList<>();
        if (user == null) {
            return result;
        }
        for (JSONObject o : Backend.page(settleOrders(user, supply, state), req, 20)) {
            JSONObject goods = b.find("goods", "goodsId", o.getString("goodsId"));
            JSONObject dto = new JSONObject();
            dto.put("bizIds", o.getString("id"));
            dto.put("name", o.getString("title"));
            dto.put("createTime", o.getString("createTime"));
            dto.put("imgUrl", goods == null ? null : goods.getString("pictUrl"));
            dto.put("monthTradeAmount", o.getString("tradeAmount"));
            dto.put("monthCommission", o.getString("commission"));
            dto.put("state", o.getString("orderState"));
            if (state == 0) {
                LocalDate settle = YearMonth.from(day(o)).plusMonths(1).atDay("al".equals(supply) ? 15 : 25);
                dto.put("settleTime", settle.atStartOfDay().format(Backend.TIME));
            }
            result.add(dto);
        }
        return result;
    }

    /** UserDto {mobile}: SettledDetailDto of last month's orders of user and team on the platform. */
    private JSONObject settled(JSONObject req, String supply) {
        JSONObject user = b.userByMobile(req.getString("mobile"));
        JSONObject dto = new JSONObject();
        if (user == null) {
            return dto;
        }
        YearMonth month = YearMonth.now().minusMonths(1);
        double[] trade = new double[3];
        double commission = 0;
        for (int state = 0; state < 3; state++) {
            for (JSONObject o : settleOrders(user, supply, state)) {
                if (in(o, month)) {
                    trade[state] += o.getDoubleValue("tradeAmount");
                    commission += state == 0 ? o.getDoubleValue("commission") : 0;
                }
            }
        }
        dto.put("settleMonth", String.valueOf(month.getMonthValue()));
        dto.put("successCommission", money(commission));
        dto.put("successTradeAmount", money(trade[0]));
        dto.put("cancelTradeAmount", money(trade[1]));
        dto.put("refundTradeAmount", money(trade[2]));
        return dto;
    }

    /** {cashAccount, cashName, cashAmount, userId, cashType, captcha}: lowers the balance and adds a record. */
    private Object withdraw(JSONObject req) {
        JSONObject user = b.userById(req.getString("userId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String mobile = user.getString("mobile");
        if (req.getString("captcha") == null || !req.getString("captcha").equals(b.smsCodes.get(mobile))) {
            return Backend.fail("验证码错误");
        }
        BigDecimal amount = new BigDecimal(req.getString("cashAmount")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal balance = new BigDecimal(user.getString("balance"));
        if (amount.signum() <= 0 || amount.compareTo(balance) > 0) {
            return Backend.fail("提现金额超出可提现余额");
        }
        user.put("balance", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
        JSONObject record = new JSONObject();
        record.put("userId", user.getString("userId"));
        record.put("cashAccount", req.getString("cashAccount"));
        record.put("cashName", req.getString("cashName"));
        record.put("cashType", req.getString("cashType"));
        record.put("cashAmount", amount.toPlainString());
        record.put("cashState", "0");
        record.put("createTime", LocalDateTime.now().format(Backend.TIME));
        b.list("withdrawals").add(record);
        b.smsCodes.remove(mobile);
        JSONObject reply = Backend.ok(null);
        reply.put("message", "提现申请已提交");
        return reply;
    }

    /** WithdrawRecordDto {userId, pageNo, pageSize}: the user's withdrawals, newest first. */
    private Object withdrawals(JSONObject req) {
        List<JSONObject> records = new ArrayList<>();
        for (int i = 0; i < b.list("withdrawals").size(); i++) {
            JSONObject r = b.list("withdrawals").getJSONObject(i);
            if (r.getString("userId").equals(req.getString("userId"))) {
                records.add(r);
            }
        }
        records.sort(Comparator.comparing((JSONObject r) -> r.getString("createTime")).reversed());
        return Backend.ok(Backend.page(records, req, 10));
    }
}
