// Stand-in for the backend's category and web-link paths.
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CategoryApi {

    private final Backend b;

    CategoryApi(Backend b) {
        this.b = b;
        b.on("/queryTaobaoCategory/v206", req -> Backend.ok(b.list("tbCategories")));
        b.on("/queryWebUrl/v200", this::webUrls);
    }

    /** {type}: the web links of that type (spaces around the type are not part of it). */
    private Object webUrls(JSONObject req) {
        String type = req.getString("type") == null ? "" : req.getString("type").trim();
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < b.list("webUrls").size(); i++) {
            if (type.equals(b.list("webUrls").getJSONObject(i).getString("type"))) {
                result.add(b.list("webUrls").getJSONObject(i));
            }
        }
        return Backend.ok(result);
    }
}
