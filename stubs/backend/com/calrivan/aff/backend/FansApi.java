// Backend stand-in: the paths of fans and teams, served from the tree that the users' invite codes
// form (a user's inviteCode is the ownInviteCode of the one who invited them).
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class FansApi {

    private final Backend b;

    FansApi(Backend b) {
        this.b = b;
        b.seed("seed-fans.json");
        for (int i = 0; i < b.list("users").size(); i++) {
            JSONObject user = b.list("users").getJSONObject(i);
            if (user.containsKey("daysAgo")) {
                user.put("cTime", LocalDateTime.now().minusDays(user.getIntValue("daysAgo"))
                        .format(Backend.TIME));
                user.remove("daysAgo");
            }
        }
        b.on("/queryMyTeam/v203", this::myTeam);
        b.on("/queryFansBylevel/v201", this::fansByLevel);
        b.on("/queryDirectlyFans/v200", this::directFansWithFigures);
        b.on("/queryInDirectlyFans/v200", this::indirectFans);
        b.on("/queryDirectlyFans/v201", req -> fansOf(req, false));
        b.on("/queryInDirectlyFans/v201", this::indirectFans);
        b.on("/queryListFansInfo/v103", req -> fansDetails(req, false));
        b.on("/queryPddAllFans", req -> fansDetails(req, true));
    }

    private List<JSONObject> indirect(JSONObject user) {
        List<JSONObject> result = b.team(user);
        result.removeAll(b.direct(user));
        return result;
    }

    /** Fans whose sign-up day lies in [from, to]. */
    private static int added(List<JSONObject> users, LocalDate from, LocalDate to) {
        int n = 0;
        for (JSONObject u : users) {
            String time = u.getString("cTime");
            if (time != null && !LocalDate.parse(time.substring(0, 10)).isBefore(from)
                    && !LocalDate.parse(time.substring(0, 10)).isAfter(to)) {
                n++;
            }
        }
        return n;
    }

    /** The user's orders placed this month. */
    private int monthOrders(JSONObject user) {
        int n = 0;
        for (int i = 0; i < b.list("orders").size(); i++) {
            JSONObject order = b.list("orders").getJSONObject(i);
            if (user.getString("userId").equals(order.getString("userId"))
                    && String.valueOf(order.getString("createTime")).startsWith(YearMonth.now().toString())) {
                n++;
            }
        }
        return n;
    }

    /** A fan as a FansDto. */
    private JSONObject fansDto(JSONObject u) {
        JSONObject dto = new JSONObject();
        dto.put("userId", u.getIntValue("userId"));
        dto.put("mobile", u.getString("mobile"));
        dto.put("level", u.getString("level"));
        dto.put("levelName", b.userDto(u).getString("levelName"));
        dto.put("nickname", u.getString("nickname"));
        dto.put("portrait", u.getString("portrait"));
        dto.put("createTime", u.getString("cTime"));
        dto.put("merchantCity", u.getString("merchantCity"));
        dto.put("totalFansNum", b.team(u).size());
        dto.put("totalOrderNum", monthOrders(u));
        return dto;
    }

    /** The page that the request asks for, of the fans that its keyword (part of mobile or nickname) matches. */
    private List<Object> page(List<JSONObject> fans, JSONObject req) {
        String keyword = req.getString("keyword");
        List<Object> result = new ArrayList<>();
        for (JSONObject u : fans) {
            if (keyword == null || keyword.isEmpty() || u.getString("mobile").contains(keyword)
                    || String.valueOf(u.getString("nickname")).contains(keyword)) {
                result.add(fansDto(u));
            }
        }
        return Backend.page(result, req, 20);
    }

    /** {userId, pageNo, pageSize}: the inviter's card, the team's totals and its count per level code. */
    private Object myTeam(JSONObject req) {
        JSONObject user = b.userById(req.getString("userId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        List<JSONObject> team = b.team(user);
        JSONObject data = new JSONObject();
        JSONObject higher = b.find("users", "ownInviteCode", user.getString("inviteCode"));
        if (higher != null) {
            data.put("higherName", higher.getString("nickname"));
            data.put("higherMobile", higher.getString("mobile"));
            data.put("higherWXNumber", higher.getString("wxNumber"));
            data.put("higherPortrait", higher.getString("portrait"));
        }
        LocalDate today = LocalDate.now();
        data.put("toatalFans", String.valueOf(team.size()));
        data.put("todayAddFansNum", String.valueOf(added(team, today, today)));
        data.put("yestodayAddFans", String.valueOf(added(team, today.minusDays(1), today.minusDays(1))));
        data.put("totalDirectlyFans", String.valueOf(b.direct(user).size()));
        data.put("totalInDirectlyFans", String.valueOf(team.size() - b.direct(user).size()));
        // Each count goes with the level code that its tab sends to /queryFansBylevel/v201.
        String[] codes = {"-1", "2", "3", "4", "5"};
        String[] keys = {"branchOfficeNum", "levelTwoNum", "levelThreeNum", "levelFourNum", "levelFiveNum"};
        for (int i = 0; i < codes.length; i++) {
            int n = 0;
            for (JSONObject u : team) {
                n += codes[i].equals(u.getString("level")) ? 1 : 0;
            }
            data.put(keys[i], String.valueOf(n));
        }
        return Backend.ok(data);
    }

    /**
     * {userId, pageNo, pageSize, keyword, sortRule, level?}: the user's team, of that level when
     * one is given, sorted by createTime, fansNum or orderNum, Asc or Desc.
     */
    private Object fansByLevel(JSONObject req) {
        JSONObject user = b.userById(req.getString("userId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        List<JSONObject> fans = new ArrayList<>();
        for (JSONObject u : b.team(user)) {
            if (req.getString("level") == null || req.getString("level").equals(u.getString("level"))) {
                fans.add(u);
            }
        }
        String rule = String.valueOf(req.getString("sortRule"));
        Comparator<JSONObject> order = rule.startsWith("fansNum") ? Comparator.comparingInt(u -> b.team(u).size())
                : rule.startsWith("orderNum") ? Comparator.comparingInt(this::monthOrders)
                : Comparator.comparing(u -> u.getString("cTime") == null ? "" : u.getString("cTime"));
        fans.sort(rule.endsWith("Desc") ? order.reversed() : order);
        return Backend.ok(page(fans, req));
    }

    /**
     * {userId, pageNo, pageSize}: a UserFansDto of the user's direct fans, with the fans added
     * today, yesterday, this week and this month, each also as a share of all of them.
     */
    private Object directFansWithFigures(JSONObject req) {
        JSONObject user = b.userById(req.getString("userId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        List<JSONObject> direct = b.direct(user);
        LocalDate today = LocalDate.now();
        int[] adds = {added(direct, today, today), added(direct, today.minusDays(1), today.minusDays(1)),
                added(direct, today.with(DayOfWeek.MONDAY), today), added(direct, today.withDayOfMonth(1), today)};
        String[] keys = {"todayAddFansNum", "yestodayAddFans", "weekAddFans", "monthAddFans"};
        String[] proKeys = {"todayAddPro", "yesAddPro", "weekAddPro", "monthAddPro"};
        JSONObject data = new JSONObject();
        data.put("totalFans", direct.size());
        for (int i = 0; i < adds.length; i++) {
            data.put(keys[i], adds[i]);
            data.put(proKeys[i], direct.isEmpty() ? 0 : adds[i] / (double) direct.size());
        }
        data.put("userList", page(direct, req));
        data.put("totalDirectlyFans", direct.size());
        data.put("totalInDirectlyFans", indirect(user).size());
        return Backend.ok(data);
    }

    /** {userId, pageNo, pageSize, keyword?}: a page of the user's direct or indirect fans. */
    private Object fansOf(JSONObject req, boolean indirect) {
        JSONObject user = b.userById(req.getString("userId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        return Backend.ok(page(indirect ? indirect(user) : b.direct(user), req));
    }

    private Object indirectFans(JSONObject req) {
        return fansOf(req, true);
    }

    /**
     * FansSortParamsDto {pageNo, pageSize, mobile, sortField "field^desc|asc"?}: a bare array of
     * FansDetailDto, the direct fans with the trade of their teams, or (pdd) the whole team with
     * its PDD trade; settled orders count as success.
     */
    private Object fansDetails(JSONObject req, boolean pdd) {
        JSONObject user = b.userByMobile(req.getString("mobile"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : user == null ? new ArrayList<JSONObject>() : pdd ? b.team(user) : b.direct(user)) {
            List<String> buyers = new ArrayList<>();
            buyers.add(u.getString("userId"));
            for (JSONObject fan : b.team(u)) {
                buyers.add(fan.getString("userId"));
            }
            double[] sums = new double[4];
            for (int i = 0; i < b.list("orders").size(); i++) {
                JSONObject o = b.list("orders").getJSONObject(i);
                if (buyers.contains(o.getString("userId"))
                        && !"3".equals(o.getString("orderState")) && (!pdd || "pdd".equals(o.getString("supply")))) {
                    boolean settled = "2".equals(o.getString("orderState"));
                    sums[0] += o.getDoubleValue("tradeAmount");
                    sums[1] += o.getDoubleValue("commission");
                    sums[2] += settled ? o.getDoubleValue("tradeAmount") : 0;
                    sums[3] += settled ? o.getDoubleValue("commission") : 0;
                }
            }
            JSONObject dto = new JSONObject();
            dto.put("mobile", u.getString("mobile"));
            dto.put("createTime", u.getString("cTime"));
            dto.put("merchantName", u.getString("nickname"));
            dto.put("level", u.getIntValue("level"));
            dto.put("totalFans", buyers.size() - 1);
            dto.put("merchantCity", u.getString("merchantCity"));
            dto.put("totleFansTradeAmount", String.format("%.2f", sums[0]));
            dto.put("totleFansCommission", String.format("%.2f", sums[1]));
            dto.put("successTradeAmount", String.format("%.2f", sums[2]));
            dto.put("successCommission", String.format("%.2f", sums[3]));
            dto.put("settleMonth", String.valueOf(LocalDate.now().getMonthValue()));
            rows.add(dto);
        }
        String sort = req.getString("sortField");
        if (sort != null) {
            String field = sort.split("\\^")[0];
            Comparator<JSONObject> order = Comparator.comparingDouble(r -> r.getDoubleValue(field));
            rows.sort("desc".equals(sort.split("\\^")[1]) ? order.reversed() : order);
        }
        return Backend.page(rows, req, 20);
    }
}
