/*
 * Base class for response callbacks. The start, stop and loading hooks do nothing unless
 * overridden; subclasses must handle errors, successes and failures.
 */
package com.elranex.android.common.http;

import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;

/**
 * 收到服务端的回复, 通过对应的回调函数, 转给activity
 */
public abstract class IResponseCallback<T extends BaseResponse> {

    public void onStart() {
    }

    public void onStopped() {
    }

    public void onLoading() {
    }

    public abstract void onError(IError error);

    public abstract void onSuccess(T response);

    public abstract void onFailure(int errorNum, String error);
}
