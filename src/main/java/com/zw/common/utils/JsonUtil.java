package com.zw.common.utils;

import com.alibaba.fastjson2.JSON;

import java.util.List;

/**
 * @description: JSON转换(fastjson2)
 */
public class JsonUtil {

    /**
     * Converts source to type through JSON (by property names); null stays null, an instance of type is returned as is.
     */
    public static <T> T cast(Object source, Class<T> type) {
        if (source == null) {
            return null;
        }
        if (type.isInstance(source)) {
            return type.cast(source);
        }
        return JSON.parseObject(JSON.toJSONString(source), type);
    }

    /**
     * Converts a JSON array (or a list) to a list of type; null stays null.
     */
    public static <T> List<T> castList(Object source, Class<T> type) {
        if (source == null) {
            return null;
        }
        return JSON.parseArray(JSON.toJSONString(source), type);
    }
}
