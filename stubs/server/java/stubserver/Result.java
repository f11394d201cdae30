// Stand-in for the app's server: the answer envelope the app reads ("resultCode", "resultObj").
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class Result {

    /** 成功: {"resultCode":0,"resultObj":obj} (resultObj left out when obj is null). */
    public static JSONObject ok(Object obj) {
        JSONObject json = new JSONObject(true);
        json.put("resultCode", 0);
        if (obj != null) {
            json.put("resultObj", obj);
        }
        return json;
    }

    /** An answer that carries only a result code. */
    public static JSONObject code(int code) {
        JSONObject json = new JSONObject(true);
        json.put("resultCode", code);
        return json;
    }

    /** Ends the running action with {"resultCode":code}. */
    public static Refusal refuse(int code) {
        throw new Refusal(code);
    }
}
