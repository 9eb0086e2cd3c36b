package com.garnedor.maven.plugins.dependencymap;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSONObject;

/**
 * 依赖信息上传工具
 */
public class UploadUtil {

    /**
     * POSTs the JSON body (application/json, UTF-8) to uploadUrl, with the client id and secret as
     * the request headers clientId and clientSecret, and returns the reply body.
     */
    public static String postMessage(String clientId, String clientSecret, String uploadUrl, JSONObject jsonObject) {
        try (HttpResponse response = HttpRequest.post(uploadUrl)
                .header("clientId", clientId)
                .header("clientSecret", clientSecret)
                .body(jsonObject.toJSONString(), "application/json;charset=UTF-8")
                .execute()) {
            return response.body();
        }
    }
}
