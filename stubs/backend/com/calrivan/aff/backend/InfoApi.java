// Backend stand-in: the paths of web and info pages, messages.
package com.calrivan.aff.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class InfoApi {

    InfoApi(Backend b) {
        b.seed("seed-info.json");
        b.on("/queryAppInfo/v108", req -> b.data.getJSONObject("appInfo") == null
                ? Backend.fail("暂无信息") : Backend.ok(b.data.getJSONObject("appInfo")));
        b.on("/queryGuideImg/v108", req -> b.list("guideImages"));
        b.on("/queryNotice/v105", req -> b.data.getJSONObject("notices").getJSONObject(req.getString("appType")));
        // MessageDto {paramFlag, userId, pageNo, pageSize}: "1" the messages for all, "2" the user's own.
        b.on("/getMessage", req -> {
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < b.list("messages").size(); i++) {
                JSONObject m = b.list("messages").getJSONObject(i);
                if ("1".equals(req.getString("paramFlag")) ? m.getString("userId") == null
                        : m.getString("userId") != null && m.getString("userId").equals(req.getString("userId"))) {
                    result.add(m);
                }
            }
            return Backend.ok(Backend.page(result, req, 20));
        });
    }
}
