package com.zs.yytMobile.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 解析工具(fastjson). 解析不了的文本不抛异常: 取值方法返回 -1 或 null.
 * Bean 的属性按 JSON 的键名匹配(getUserid 对应 "userid").
 */
public class JsonUtil {

    /** 解析为 JSON 对象, 不是对象时返回 null */
    private static JSONObject toObject(String json) {
        if (json == null || json.trim().length() == 0) return null;
        try {
            Object parsed = JSON.parse(json);
            return parsed instanceof JSONObject ? (JSONObject) parsed : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 取 json 中 key 节点的整数值; 没有该节点或不是整数时返回 -1
     */
    public static int getNoteInt(String json, String key) {
        JSONObject object = toObject(json);
        if (object == null || object.get(key) == null) return -1;
        try {
            return object.getIntValue(key);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * 取 json 中 key 节点的文本: 对象和数组为其 JSON 文本, 其他值为其字符串; 没有该节点时返回 null
     */
    public static String getNoteJson(String json, String key) {
        JSONObject object = toObject(json);
        if (object == null) return null;
        return object.getString(key);
    }

    /** json 对象文本转为 bean, 解析失败返回 null */
    public static <T> T jsonString2Bean(String json, Class<T> clazz) {
        if (json == null || json.trim().length() == 0) return null;
        try {
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** json 数组文本转为 bean 列表(ArrayList), 解析失败返回 null */
    public static <T> List<T> jsonString2Beans(String json, Class<T> clazz) {
        if (json == null || json.trim().length() == 0) return null;
        try {
            List<T> list = JSON.parseArray(json, clazz);
            return list == null ? null : new ArrayList<T>(list);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * json 对象文本转为 HashMap; 嵌套的对象和数组保持为 JSONObject 和 JSONArray. 解析失败返回 null
     */
    public static Map<String, Object> jsonString2Map(String json) {
        JSONObject object = toObject(json);
        if (object == null) return null;
        return new HashMap<String, Object>(object);
    }

    /** json 中 key 节点(一个对象)转为 Map, 见 {@link #jsonString2Map(String)} */
    public static Map<String, Object> parseMap(String json, String key) {
        return jsonString2Map(getNoteJson(json, key));
    }

    /** json 中 key 节点(一个数组)转为 bean 列表 */
    public static <T> List<T> parserArray(String json, String key, Class<T> clazz) {
        return jsonString2Beans(getNoteJson(json, key), clazz);
    }

    /** json 中 key 节点(一个对象)转为 bean */
    public static <T> T parserObject(String json, String key, Class<T> clazz) {
        return jsonString2Bean(getNoteJson(json, key), clazz);
    }

    /** 对象转为 json 文本, 失败返回 null */
    public static String toJsonString(Object object) {
        try {
            return JSON.toJSONString(object);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
