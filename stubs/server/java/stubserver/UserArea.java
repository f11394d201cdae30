// Stand-in for the app's server: the user area, interf/user/userAction!*.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class UserArea implements Area {

    private static final String PREFIX = "interf/user/userAction!";
    /** Phone facts the app posts as userInfo.* with a login; each one sent replaces the stored one. */
    private static final String[] DEVICE_FIELDS = {"imei", "appversion", "phonesystemversion", "phonetype", "pushclientid"};
    /** 手机号已被注册/绑定. */
    public static final int PHONE_USED = 5;
    /** 验证码正确 (validateMessage, returnPasswd, bindingPhone). */
    public static final int CODE_OK = 4;
    /** 验证码错误或失效. */
    public static final int CODE_WRONG = 15;
    /** 注册赠送积分. */
    private static final int REGISTER_SCORE = 500;
    private final Random random = new Random();

    /** 用户表 (seed: data/users.json), keyed by userid. Other areas look users up here. */
    public static Table users(StubServer server) {
        return server.store().table("users", "userid");
    }

    /**
     * 短信验证码: one row per phone number (phonenumber, code, validated), made by sendMessage and
     * sendOtherMes and used up by userreg, returnPasswd and bindingPhone. No message is sent.
     */
    public static Table smsCodes(StubServer server) {
        return server.store().table("smscodes", "smsid");
    }

    /** 积分明细 (seed: data/scores.json), keyed by scoreid: userid, scoretype (1 earned, 2 spent), scorevalue, note, scoredate. */
    public static Table scores(StubServer server) {
        return server.store().table("scores", "scoreid");
    }

    /** The code row of the phone when code is its code, else null. */
    public static JSONObject codeRow(StubServer server, String phone, String code) {
        JSONObject row = phone == null ? null : smsCodes(server).first("phonenumber", phone);
        return row != null && code != null && code.equals(row.getString("code")) ? row : null;
    }

    @Override
    public void register(final StubServer server) {
        server.action(PREFIX + "login.a", req -> login(server, req));
        server.action(PREFIX + "selectByPrimaryKey.a", req -> Result.ok(Session.user(server, req)));
        server.action(PREFIX + "regEasemobAccount.a", req -> regEasemobAccount(server, req));
        server.action(PREFIX + "updateLatitudeAndLongitude.a", req -> updateLatitudeAndLongitude(server, req));
        server.action(PREFIX + "sendMessage.a", req -> sendCode(server, req, false));
        server.action(PREFIX + "sendOtherMes.a", req -> sendCode(server, req, true));
        server.action(PREFIX + "validateMessage.a", req -> validateMessage(server, req));
        server.action(PREFIX + "userreg.a", req -> userreg(server, req));
        server.action(PREFIX + "returnPasswd.a", req -> returnPasswd(server, req));
        server.action(PREFIX + "resetPassword.a", req -> resetPassword(server, req));
        server.action(PREFIX + "bindingPhone.a", req -> bindingPhone(server, req));
        server.action(PREFIX + "updateByPrimaryKeySelective.a", req -> updateByPrimaryKeySelective(server, req));
        server.action(PREFIX + "pictureUpload.a", req -> pictureUpload(server, req));
        server.action(PREFIX + "queryscoreinfoList.a", req -> queryscoreinfoList(server, req));
        server.action("interf/orderinfo/orderinfo!selectOrderinfoCnt.a", req -> selectOrderinfoCnt(server, req));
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

    /**
     * 发送验证码: a new 6-digit code for userInfo.phonenumber, replacing an earlier one. sendMessage
     * (register, bind) wants a number no user has (else 5); sendOtherMes (forgotten password) one
     * that a user has (else 1). A missing number gives 1.
     */
    private Object sendCode(StubServer server, Request req, boolean forUser) {
        String phone = req.param("userInfo.phonenumber");
        if (phone == null) {
            return Result.code(Session.FAILED);
        }
        boolean used = users(server).first("phonenumber", phone) != null;
        if (forUser && !used) {
            return Result.code(Session.FAILED);
        }
        if (!forUser && used) {
            return Result.code(PHONE_USED);
        }
        Table codes = smsCodes(server);
        JSONObject row = codes.first("phonenumber", phone);
        if (row == null) {
            row = new JSONObject(true);
            row.put("phonenumber", phone);
            codes.insert(row);
        }
        row.put("code", String.format("%06d", random.nextInt(1000000)));
        row.put("validated", false);
        return Result.ok(null);
    }

    /** 校验验证码: the code comes as userInfo.passwd; right gives 4 and marks it checked for userreg, wrong 15. */
    private Object validateMessage(StubServer server, Request req) {
        JSONObject row = codeRow(server, req.param("userInfo.phonenumber"), req.param("userInfo.passwd"));
        if (row == null) {
            return Result.code(CODE_WRONG);
        }
        row.put("validated", true);
        return Result.code(CODE_OK);
    }

    /**
     * 注册: needs the phone's code checked by validateMessage (else 15), a number no user has (5)
     * and a password; makes the user (isdoctor as sent) with a token and the 500 points of a new
     * account, uses the code up and answers the user.
     */
    private Object userreg(StubServer server, Request req) {
        String phone = req.param("userInfo.phonenumber");
        String passwd = req.param("userInfo.passwd");
        if (phone == null || passwd == null) {
            return Result.code(Session.FAILED);
        }
        Table users = users(server);
        if (users.first("phonenumber", phone) != null) {
            return Result.code(PHONE_USED);
        }
        JSONObject code = smsCodes(server).first("phonenumber", phone);
        if (code == null || !code.getBooleanValue("validated")) {
            return Result.code(CODE_WRONG);
        }
        smsCodes(server).delete(code.getIntValue("smsid"));
        JSONObject user = new JSONObject(true);
        user.put("username", req.param("userInfo.username"));
        user.put("passwd", passwd);
        user.put("phonenumber", phone);
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        user.put("isdoctor", req.intParam("userInfo.isdoctor", 0));
        user.put("checkstate", 0);
        user.put("blacklist", 0);
        for (String field : DEVICE_FIELDS) {
            user.put(field, req.param("userInfo." + field));
        }
        users.insert(user);
        giveRegisterScore(server, user);
        return Result.ok(user);
    }

    /** The 500 points of a new account (user or doctor): the user's scorecnt and the earned record. */
    static void giveRegisterScore(StubServer server, JSONObject user) {
        user.put("scorecnt", String.valueOf(REGISTER_SCORE));
        JSONObject score = new JSONObject(true);
        score.put("userid", user.getIntValue("userid"));
        score.put("scoretype", 1);
        score.put("scorevalue", REGISTER_SCORE);
        score.put("note", "注册赠送积分");
        score.put("scoredate", System.currentTimeMillis());
        scores(server).insert(score);
    }

    /** 找回密码: the user of userInfo.phonenumber (else 1), its code as validateCode (else 15), the new userInfo.passwd; answers 4. */
    private Object returnPasswd(StubServer server, Request req) {
        String phone = req.param("userInfo.phonenumber");
        String passwd = req.param("userInfo.passwd");
        JSONObject user = phone == null ? null : users(server).first("phonenumber", phone);
        if (user == null || passwd == null) {
            return Result.code(Session.FAILED);
        }
        JSONObject code = codeRow(server, phone, req.param("validateCode"));
        if (code == null) {
            return Result.code(CODE_WRONG);
        }
        smsCodes(server).delete(code.getIntValue("smsid"));
        user.put("passwd", passwd);
        return Result.code(CODE_OK);
    }

    /**
     * 修改密码: the session's user; a user who has a password must send it as oldpassword (missing
     * or wrong: 1); newpassword is stored. Answers the user.
     */
    private Object resetPassword(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        String newpassword = req.param("newpassword");
        String stored = user.getString("passwd");
        if (newpassword == null || stored != null && !stored.isEmpty() && !stored.equals(req.param("oldpassword"))) {
            return Result.code(Session.FAILED);
        }
        user.put("passwd", newpassword);
        return Result.ok(user);
    }

    /**
     * 绑定手机: the session's user gets userInfo.phonenumber when validateCode is that number's code
     * (else 15) and no other user has it (else 5). Answers 4 with the user.
     */
    private Object bindingPhone(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        String phone = req.param("userInfo.phonenumber", "phonenumber");
        JSONObject holder = phone == null ? null : users(server).first("phonenumber", phone);
        if (holder != null && holder != user) {
            return Result.code(PHONE_USED);
        }
        JSONObject code = codeRow(server, phone, req.param("validateCode"));
        if (code == null) {
            return Result.code(CODE_WRONG);
        }
        smsCodes(server).delete(code.getIntValue("smsid"));
        user.put("phonenumber", phone);
        JSONObject json = Result.ok(user);
        json.put("resultCode", CODE_OK);
        return json;
    }

    /** 修改资料: stores each of userInfo.username, realname, sex and age that is sent; answers the user. */
    private Object updateByPrimaryKeySelective(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        for (String field : new String[]{"username", "realname", "sex", "age"}) {
            String value = req.param("userInfo." + field);
            if (value != null) {
                user.put(field, value);
            }
        }
        return Result.ok(user);
    }

    /** 上传头像: the file uploadImage becomes the user's picture, served at the new imageurl it answers; no file gives 1. */
    private Object pictureUpload(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        Request.Upload file = req.file("uploadImage");
        if (file == null || file.bytes.length == 0) {
            return Result.code(Session.FAILED);
        }
        String imageurl = "upload/avatar/user_" + user.getIntValue("userid") + "_" + System.nanoTime() + ".jpg";
        server.publish(imageurl, file.bytes, file.contentType == null ? "image/jpeg" : file.contentType);
        user.put("imageurl", imageurl);
        return Result.ok(imageurl);
    }

    /** 积分明细: the records of userid, newest first, with the user's points as "total". */
    private Object queryscoreinfoList(StubServer server, Request req) {
        JSONObject user = users(server).get(req.intParam("userid", 0));
        if (user == null) {
            return Result.code(Session.FAILED);
        }
        List<JSONObject> list = new ArrayList<JSONObject>(scores(server).where("userid", user.getIntValue("userid")));
        list.sort((a, b) -> Long.compare(b.getLongValue("scoredate"), a.getLongValue("scoredate")));
        JSONObject json = Result.ok(list);
        json.put("total", user.getIntValue("scorecnt"));
        return json;
    }

    /**
     * 订单数: the session user's orders (ShopArea.orders) of the last "days" days (all without it),
     * counted as MyOrderActivity's tabs list them: 待付款 2, 待发货 0, 待收货 3 or 4, 完成/退货 1 and
     * 5-8; answered as a one-map list.
     */
    private Object selectOrderinfoCnt(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        int days = req.intParam("days", 0);
        String since = days > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000)) : "";
        int[] cnt = new int[9];
        for (JSONObject order : ShopArea.orders(server).where("userid", user.getIntValue("userid"))) {
            int state = order.getIntValue("orderstate");
            String time = order.getString("createtime");
            if (state >= 0 && state < cnt.length && (time == null ? "" : time).compareTo(since) >= 0) {
                cnt[state]++;
            }
        }
        JSONObject map = new JSONObject(true);
        map.put("待付款", cnt[2]);
        map.put("待发货", cnt[0]);
        map.put("待收货", cnt[3] + cnt[4]);
        map.put("完成/退货", cnt[1] + cnt[5] + cnt[6] + cnt[7] + cnt[8]);
        List<JSONObject> list = new ArrayList<JSONObject>();
        list.add(map);
        return Result.ok(list);
    }
}
