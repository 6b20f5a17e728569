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
}
