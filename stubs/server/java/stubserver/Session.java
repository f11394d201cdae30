// Stand-in for the app's server: the session the app carries (userid + token from the last login).
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class Session {

    /** No such user, or a required field missing. */
    public static final int FAILED = 1;
    /** 用户已在其他手机登陆: the token is not the one of the user's last login. */
    public static final int SIGNED_IN_ELSEWHERE = 1003;
    /** 黑名单用户,限制登陆. */
    public static final int BLACKLISTED = 23;

    /**
     * The user row named by the request's "userid" whose "token" is the current one; otherwise
     * the action is refused with FAILED, SIGNED_IN_ELSEWHERE or BLACKLISTED.
     */
    public static JSONObject user(StubServer server, Request req) {
        JSONObject user = UserArea.users(server).get(req.intParam("userid", 0));
        if (user == null) {
            throw Result.refuse(FAILED);
        }
        String token = req.param("token");
        if (token == null || !token.equals(user.getString("token"))) {
            throw Result.refuse(SIGNED_IN_ELSEWHERE);
        }
        if (user.getIntValue("blacklist") == 1) {
            throw Result.refuse(BLACKLISTED);
        }
        return user;
    }
}
