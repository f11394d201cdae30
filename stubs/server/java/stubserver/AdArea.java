// Stand-in for the app's server: the advertisement area, interf/adinterf/adinterf!*.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdArea implements Area {

    private static final String PREFIX = "interf/adinterf/adinterf!";
    /** An ad's target: 0 everyone, 1 plain users, 2 doctors. */
    private static final int FOR_ALL = 0, FOR_USERS = 1, FOR_DOCTORS = 2;

    /** 广告表 (seed: data/ads.json), keyed by adid. */
    public static Table ads(StubServer server) {
        return server.store().table("ads", "adid");
    }

    /** 广告统计表: the view (type 1) and click (type 2) records the app uploads, keyed by adoptinfoid. */
    public static Table adoptinfos(StubServer server) {
        return server.store().table("adoptinfos", "adoptinfoid");
    }

    @Override
    public void register(final StubServer server) {
        server.action(PREFIX + "showAdinfoByUser.a", req -> showAdinfoByUser(server, req));
        server.action(PREFIX + "insertAdoptinfo.a", req -> insertAdoptinfo(server, req));
    }

    /**
     * 用户的广告: the shown ads (state 1) in their sort order; without a known userid only the ads
     * for everyone, with one also those for the user's kind (plain user or doctor).
     */
    private Object showAdinfoByUser(StubServer server, Request req) {
        JSONObject user = UserArea.users(server).get(req.intParam("userid", 0));
        int kind = user == null ? -1 : user.getIntValue("isdoctor") != 0 ? FOR_DOCTORS : FOR_USERS;
        List<JSONObject> shown = new ArrayList<JSONObject>();
        for (JSONObject ad : ads(server).all()) {
            int target = ad.getIntValue("target");
            if (ad.getIntValue("state") == 1 && (target == FOR_ALL || target == kind)) {
                shown.add(ad);
            }
        }
        shown.sort((a, b) -> Integer.compare(a.getIntValue("sort"), b.getIntValue("sort")));
        return Result.ok(shown);
    }

    /**
     * 上传广告统计: adoptinfoStr is a JSON array of {id, type, time}; each becomes a record, with the
     * userid when a valid session comes with it. A bad array gives resultCode 1.
     */
    private Object insertAdoptinfo(StubServer server, Request req) {
        int userid = 0;
        if (req.param("token") != null) {
            userid = Session.user(server, req).getIntValue("userid");
        }
        JSONArray records;
        try {
            records = JSON.parseArray(req.param("adoptinfoStr"));
            if (records == null || records.isEmpty()) {
                return Result.code(Session.FAILED);
            }
            for (int i = 0; i < records.size(); i++) {
                JSONObject r = records.getJSONObject(i);
                if (r == null || r.get("id") == null || r.get("type") == null || r.get("time") == null) {
                    return Result.code(Session.FAILED);
                }
            }
        } catch (RuntimeException e) { // not a JSON array of objects
            return Result.code(Session.FAILED);
        }
        Table adoptinfos = adoptinfos(server);
        for (int i = 0; i < records.size(); i++) {
            JSONObject r = records.getJSONObject(i);
            JSONObject row = new JSONObject(true);
            row.put("adid", r.getIntValue("id"));
            row.put("type", r.getIntValue("type"));
            row.put("time", r.getString("time"));
            row.put("userid", userid);
            adoptinfos.insert(row);
        }
        return Result.ok(records.size());
    }
}
