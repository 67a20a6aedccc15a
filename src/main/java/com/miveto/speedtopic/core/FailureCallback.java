/*
 * Callback that receives the error when an ApiRequest fails.
 */
package com.miveto.speedtopic.core;

import com.miveto.speedtopic.core.network.ApiRequest;

/**
 * 请求执行失败的回调接口
 */

public interface FailureCallback {
    void execute(ApiRequest.RequestError error);
}
