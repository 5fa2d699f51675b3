/*
 * The two outcomes a Result can report, SUCCESS being the default.
 */
package com.ak.base;

/**
 * 操作结果的状态
 */
public enum ResultStatus {
    SUCCESS,
    FAILURE
}
