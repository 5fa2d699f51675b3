/*
 * Normalises user strings: null becomes empty and anything else is trimmed.
 */
package com.ak.util.check;

/**
 * 校验用户传入的标签和扩展参数
 */
public final class ParamChecker {

    /**
     * 去掉首尾空白后返回；为null或空白时返回空串
     */
    public static String check(String value) {
        return value == null ? "" : value.trim();
    }
}
