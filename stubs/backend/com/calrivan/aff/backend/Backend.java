// Stand-in for the app's HTTPS backend: an in-memory JSON server on a loopback port, seeded from
// seed.json and one seed-*.json per area, for the tests and the start launcher (the app reaches it
// through aff.server).
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Backend {

    /** The form of the times in the data. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Everything the server holds, in the shape of seed.json; tests may read it. */
    public final JSONObject data;
    /** The last code sent to each mobile by /sendSms. */
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Function<JSONObject, Object>> routes = new HashMap<>();
    private final HttpServer server;

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", url()));
        }
        new HomeApi(this);
        new UserApi(this);
        new CircleApi(this);
        new CategoryApi(this);
        new GoodsApi(this);
        new SearchApi(this);
        new DetailApi(this);
        new ProfitApi(this);
        new OrderApi(this);
        new FansApi(this);
        new InfoApi(this);
        // Seed orders are dated relative to today: daysAgo becomes their createTime.
        LocalDateTime now = LocalDateTime.now();
        for (int i = 0; i < list("orders").size(); i++) {
            JSONObject order = list("orders").getJSONObject(i);
            if (order.containsKey("daysAgo")) {
                order.put("createTime", now.minusDays(order.getIntValue("daysAgo")).format(TIME));
                order.remove("daysAgo");
            }
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start() {
        try {
            return new Backend();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized JSONObject userById(String userId) {
        return find("users", "userId", userId);
    }

    public synchronized JSONObject userByMobile(String mobile) {
        return find("users", "mobile", mobile);
    }

    /** Adds the lists and objects of a seed file beside this class to the data; lists of one name are joined. */
    void seed(String file) {
        try (InputStream in = Backend.class.getResourceAsStream(file)) {
            JSONObject more = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", url()));
            for (String key : more.keySet()) {
                if (data.get(key) instanceof JSONArray) {
                    data.getJSONArray(key).addAll(more.getJSONArray(key));
                } else {
                    data.put(key, more.get(key));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void on(String path, Function<JSONObject, Object> handler) {
        routes.put(path, handler);
    }

    /** The handler of a path, so that an area can pass on the requests of it that it does not answer. */
    Function<JSONObject, Object> route(String path) {
        return routes.get(path);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            answer(ex);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        Function<JSONObject, Object> handler = routes.get(path);
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            type = "image/png";
            out = Images.png(path);
        } else if (handler == null) {
            code = 404;
            out = JSON.toJSONString(fail("no such path")).getBytes(StandardCharsets.UTF_8);
        } else {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject req = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            Object reply;
            synchronized (this) {
                reply = handler.apply(req);
            }
            out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        o.put("status", 200);
        o.put("message", "成功");
        o.put("data", data);
        return o;
    }

    static JSONObject fail(String message) {
        JSONObject o = new JSONObject();
        o.put("status", 400);
        o.put("message", message);
        return o;
    }

    /** A shallow copy (the Map constructor of JSONObject keeps the map it is given). */
    static JSONObject copy(JSONObject o) {
        return new JSONObject(new LinkedHashMap<>(o));
    }

    JSONArray list(String key) {
        return data.getJSONArray(key);
    }

    /** The users whom this user invited. */
    List<JSONObject> direct(JSONObject user) {
        List<JSONObject> result = new ArrayList<>();
        String code = user.getString("ownInviteCode");
        for (int i = 0; code != null && i < list("users").size(); i++) {
            if (code.equals(list("users").getJSONObject(i).getString("inviteCode"))) {
                result.add(list("users").getJSONObject(i));
            }
        }
        return result;
    }

    /** Everyone below this user, invited by them or by someone below them, nearest first. */
    List<JSONObject> team(JSONObject user) {
        List<JSONObject> result = direct(user);
        for (int i = 0; i < result.size(); i++) {
            result.addAll(direct(result.get(i)));
        }
        return result;
    }

    JSONObject find(String listKey, String field, Object value) {
        if (value == null || "".equals(value)) {
            return null;
        }
        for (int i = 0; i < list(listKey).size(); i++) {
            JSONObject o = list(listKey).getJSONObject(i);
            if (String.valueOf(value).equals(o.getString(field))) {
                return o;
            }
        }
        return null;
    }

    /** One page of items; pageNo counts from 1, as the app sends it. */
    static <T> List<T> page(List<T> items, JSONObject req, int defaultSize) {
        int pageNo = Math.max(1, req.getIntValue("pageNo"));
        int pageSize = req.getIntValue("pageSize") > 0 ? req.getIntValue("pageSize") : defaultSize;
        int from = Math.min(items.size(), (pageNo - 1) * pageSize);
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + pageSize)));
    }

    /** The user as the app reads it (UserDto fields), with the name of its level. */
    public JSONObject userDto(JSONObject user) {
        JSONObject dto = copy(user);
        dto.put("levelName", data.getJSONObject("levels").getString(user.getString("level")));
        return dto;
    }

    /** A goods item as a TimeGoodsDto, its commission texts worked out for the asking level. */
    JSONObject timeGoods(JSONObject goods, String level) {
        JSONArray order = data.getJSONArray("levelOrder");
        JSONObject rates = data.getJSONObject("rates");
        if (level == null || !rates.containsKey(level)) {
            level = order.getString(0);
        }
        JSONObject dto = copy(goods);
        dto.remove("commission");
        dto.remove("cid");
        double commission = goods.getDoubleValue("commission");
        dto.put("commissionAmount", String.format("预估赚¥%.2f", commission * rates.getDoubleValue(level)));
        int next = order.indexOf(level) + 1;
        if (next < order.size()) {
            dto.put("upgradeCommissionAmount", String.format("升级赚¥%.2f", commission * rates.getDoubleValue(order.getString(next))));
        }
        return dto;
    }

    List<Object> goodsOf(JSONArray ids, String level) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject goods = find("goods", "goodsId", ids.get(i));
            if (goods != null) {
                result.add(timeGoods(goods, level));
            }
        }
        return result;
    }
}
