// Stand-in for the app's server: the user area, interf/user/userAction!*.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class UserArea implements Area {

    private static final String PREFIX = "interf/user/userAction!";
    /** Phone facts the app posts as userInfo.* with a login; each one sent replaces the stored one. */
    private static final String[] DEVICE_FIELDS = {"imei", "appversion", "phonesystemversion", "phonetype", "pushclientid"};

    /** 用户表 (seed: data/users.json), keyed by userid. Other areas look users up here. */
    public static Table users(StubServer server) {
        return server.store().table("users", "userid");
    }

    @Override
    public void register(final StubServer server) {
        server.action(PREFIX + "login.a", req -> login(server, req));
        server.action(PREFIX + "selectByPrimaryKey.a", req -> Result.ok(Session.user(server, req)));
        server.action(PREFIX + "regEasemobAccount.a", req -> regEasemobAccount(server, req));
        server.action(PREFIX + "updateLatitudeAndLongitude.a", req -> updateLatitudeAndLongitude(server, req));
    }

    /**
     * 登录: the account (phone number or user name) and the password as typed. Success gives the
     * user with a new token (the previous one stops working: 1003); an unknown account or a wrong
     * password gives resultCode 1, a blacklisted user 23.
     */
    private Object login(StubServer server, Request req) {
        String account = req.param("userInfo.phonenumber", "phonenumber", "userInfo.username", "username");
        String passwd = req.param("userInfo.passwd", "passwd");
        if (account == null || passwd == null) {
            return Result.code(Session.FAILED);
        }
        Table users = users(server);
        JSONObject user = users.first("phonenumber", account);
        if (user == null) {
            user = users.first("username", account);
        }
        if (user == null || !passwd.equals(user.getString("passwd"))) {
            return Result.code(Session.FAILED);
        }
        if (user.getIntValue("blacklist") == 1) {
            return Result.code(Session.BLACKLISTED);
        }
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        for (String field : DEVICE_FIELDS) {
            String value = req.param("userInfo." + field);
            if (value != null) {
                user.put(field, value);
            }
        }
        return Result.ok(user);
    }

    /** 注册聊天账号: the chat account name and password (the app sends its userid for both). */
    private Object regEasemobAccount(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        String jid = req.param("userInfo.username");
        String jpasswd = req.param("userInfo.passwd");
        if (jid == null || jpasswd == null) {
            return Result.code(Session.FAILED);
        }
        JSONObject holder = users(server).first("jid", jid);
        if (holder != null && holder != user) {
            return Result.code(Session.FAILED);
        }
        user.put("jid", jid);
        user.put("jpasswd", jpasswd);
        return Result.ok(null);
    }

    /** 上传位置: stores each of userInfo.latitude, longitude, provinces and city that is sent; answers the user. */
    private Object updateLatitudeAndLongitude(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        for (String field : new String[]{"latitude", "longitude", "provinces", "city"}) {
            String value = req.param("userInfo." + field);
            if (value != null) {
                user.put(field, value);
            }
        }
        return Result.ok(user);
    }
}
