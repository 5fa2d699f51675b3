/*
 * Plain holder for an outcome: status defaults to SUCCESS, code to 0, and message and data to
 * null.
 */
package com.ak.base;

/**
 * 操作结果：状态、错误码、信息和数据；未设置状态时为成功
 */
public class Result {
    public ResultStatus status = ResultStatus.SUCCESS;
    public int code;
    public String message;
    public Object data;
}
