/*
 * Base for AdParser implementations: the constructor stores the page cursor and position id, then
 * calls the subclass's initialize. buildRequest combines getUrl and the subclass payload into an
 * HttpRequest and picks timeouts from SdkConfig by ad type. The static helpers build failure
 * Results with fixed codes or messages for parsers to return, and logError sends an ErrorReport
 * independently of any Result.
 */
package com.ak.torch.core.request;

import com.ak.base.Result;
import com.ak.base.ResultStatus;
import com.ak.http.HttpRequest;
import com.ak.torch.callback.AdParser;
import com.ak.torch.config.SdkConfig;
import com.ak.torch.core.cache3.PageCursor;
import com.ak.torch.core.report.ErrorReport;

import java.util.List;

/**
 * 后台请求解析基类
 */

public abstract class BaseRequest implements AdParser{
    protected String posId;
    public PageCursor config;

    public abstract void initialize();

    public abstract byte[] getPayload();

    public BaseRequest(PageCursor pageCursor, String posId) {
        this.config = pageCursor;
        this.posId = posId;
        // initialize runs from this constructor, before the subclass's field initializers and
        // constructor body, so it can use config and posId but must not rely on subclass fields.
        initialize();
    }

    @Override
    public HttpRequest buildRequest() {
        String url = this.getUrl();
        // getPayload is called afresh on every buildRequest, so a subclass that builds its payload
        // there builds it once per request.
        byte[] payload = this.getPayload();
        HttpRequest requestInfo = new HttpRequest(url, payload);

        // Ad type 7 gets the splash timeouts, separate from the general read/connect timeouts
        // used for every other ad type.
        if (config.getAdType() == 7) {
            requestInfo.setReadTimeout(SdkConfig.splashReadTimeout);
            requestInfo.setConnectTimeout(SdkConfig.splashConnectTimeout);
        } else {
            requestInfo.setReadTimeout(SdkConfig.readTimeout);
            requestInfo.setConnectTimeout(SdkConfig.connectTimeout);
        }

        return requestInfo;
    }

    /**
     * Mutates and returns the same Result without touching its status, so callers set the status
     * first, as every helper below does.
     */
    protected static Result fillResponse(Result response, int errorCode, String errorMsg, List data) {
        response.code = errorCode;
        response.message = errorMsg;
        response.data = data;
        return response;
    }

    /**
     * Each helper creates a new FAILURE Result with null data and differs only in the code and
     * message it fills in.
     */
    protected static Result errorResponse(int errorCode, String errorMsg) {
        Result response = new Result();
        response.status = ResultStatus.FAILURE;
        return fillResponse(response, errorCode, errorMsg, null);
    }

    protected static Result parseErrorResponse(int code) {
        Result response = new Result();
        response.status = ResultStatus.FAILURE;
        return fillResponse(response, code, "JSON解析错误", null);
    }

    protected static Result emptyDataResponse(int code) {
        Result response = new Result();
        response.status = ResultStatus.FAILURE;
        return fillResponse(response, code, "广告数据为空", null);
    }

    protected static Result decryptErrorResponse(Throwable e) {
        Result response = new Result();
        response.status = ResultStatus.FAILURE;
        // String concatenation turns a null exception message into the text null, so the message
        // is never missing.
        return fillResponse(response, 11000003, "decrypt failed: " + e.getMessage(), null);
    }

    /**
     * Builds a report with the given code, message and cause and sends it at once; a null cause is
     * passed through as is.
     */
    public static void logError(int code, String msg, Throwable throwable){
        ErrorReport errorReport = new ErrorReport(code, msg);
        errorReport.setCause(throwable);
        errorReport.send();
    }
}
