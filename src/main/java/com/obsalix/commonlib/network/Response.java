/*
 * Serializable holder for a network request's outcome: success flag, error code, server message
 * and the data as a string.
 */
package com.obsalix.commonlib.network;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class Response implements Serializable {
    public boolean success;//请求是否正常返回
    public int statusCode;//请求错误码
    public String message;//服务器返回的错误信息
    public String data;//返回数据

    @Override
    public String toString() {
        // fastjson serializes the public fields, so the text is a JSON object rather than the
        // default class name and hash.
        return JSON.toJSONString(this);
    }
}
