// Stand-in for the backend's circle paths: the circle titles and the posts of each circle.
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CircleApi {

    private final Backend b;

    CircleApi(Backend b) {
        this.b = b;
        b.seed("seed-circle.json");
        for (int i = 0; i < b.list("circleShares").size(); i++) {
            JSONObject share = b.list("circleShares").getJSONObject(i);
            if (share.containsKey("hoursAgo")) {
                share.put("createTime", LocalDateTime.now().minusHours(share.getIntValue("hoursAgo"))
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                share.remove("hoursAgo");
            }
        }
        b.on("/queryAllCircleTitle/v200", req -> Backend.ok(b.data.getJSONObject("circle")));
        b.on("/queryAllShareByCircleId/v200", this::shares);
        b.on("/getAppDownloadUrl", this::invite);
        b.on("/queryGoodsShare/v200", this::goodsShare);
    }

    /** {circleFirstId, circleSecondId?, pageNo, pageSize}: that circle's posts, newest first. */
    private Object shares(JSONObject req) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < b.list("circleShares").size(); i++) {
            JSONObject share = b.list("circleShares").getJSONObject(i);
            String second = req.getString("circleSecondId");
            if (share.getString("circleFirstId").equals(req.getString("circleFirstId"))
                    && (second == null || second.equals(share.getString("circleSecondId")))) {
                result.add(share);
            }
        }
        result.sort(Comparator.comparing((JSONObject s) -> s.getString("createTime")).reversed());
        return Backend.ok(Backend.page(result, req, 20));
    }

    /** {userId}: the invite posters, the download link and the user's invite code. */
    private Object invite(JSONObject req) {
        JSONObject user = b.userById(req.getString("userId"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        JSONObject invite = Backend.copy(b.data.getJSONObject("invite"));
        invite.put("ownInviteCode", user.getString("ownInviteCode"));
        return Backend.ok(invite);
    }

    /** {goodsId}: the goods' share text and link (PddShareDto). */
    private Object goodsShare(JSONObject req) {
        JSONObject goods = b.find("goods", "goodsId", req.getString("goodsId"));
        if (goods == null) {
            return Backend.fail("商品不存在");
        }
        String coupon = goods.getString("couponAmount");
        JSONObject share = new JSONObject();
        share.put("goodsId", goods.get("goodsId"));
        share.put("goodsThumbnailUrl", goods.getString("pictUrl"));
        share.put("title", goods.getString("title"));
        share.put("originalPrice", goods.getString("reservePrice"));
        share.put("discountPrice", goods.getString("zkFinalPrice"));
        share.put("hasCoupon", coupon != null && !coupon.isEmpty());
        share.put("couponDiscount", coupon);
        String url = goods.getString("couponShareUrl");
        share.put("url", url == null || url.isEmpty() ? goods.getString("clickUrl") : url);
        return Backend.ok(share);
    }
}
