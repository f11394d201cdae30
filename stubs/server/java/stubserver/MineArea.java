// Stand-in for the app's server: the area of mydruginterf!*, feedbackinterf!*;
// also query!queryMainImage and query!queryDrugProperty, which the kit screens read from the look-up area's drugs.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MineArea implements Area {

    private static final String MYDRUG = "interf/mydruginterf/mydruginterf!";
    private static final String FEEDBACK = "interf/feedbackinterf/feedbackinterf!";

    /** 家庭药箱表 (seed: data/mydrugs.json), keyed by mydrugid. */
    public static Table mydrugs(StubServer server) {
        return server.store().table("mydrugs", "mydrugid");
    }

    /** 服药闹钟表 (seed: data/myclocks.json), keyed by clockid; at most one per kit drug. */
    public static Table myclocks(StubServer server) {
        return server.store().table("myclocks", "clockid");
    }

    /** 意见反馈表, keyed by feedbackid. */
    public static Table feedbacks(StubServer server) {
        return server.store().table("feedbacks", "feedbackid");
    }

    /** 药品属性表 (seed: data/drugproperties.json), keyed by propertyid; drugs name theirs by drugpropertyid. */
    public static Table drugproperties(StubServer server) {
        return server.store().table("drugproperties", "propertyid");
    }

    @Override
    public void register(final StubServer server) {
        server.action("interf/query/query!queryMainImage.a", req -> queryMainImage(server, req));
        server.action("interf/query/query!queryDrugProperty.a", req -> queryDrugProperty(server, req));
        server.action(MYDRUG + "selectByUserid.a", req -> selectByUserid(server, req));
        server.action(MYDRUG + "insertSelective.a", req -> insertMydrug(server, req));
        server.action(MYDRUG + "deleteByPrimaryKey.a", req -> deleteMydrug(server, req));
        server.action(MYDRUG + "insertClock.a", req -> insertClock(server, req));
        server.action(MYDRUG + "deleteClock.a", req -> deleteClock(server, req));
        server.action(FEEDBACK + "insertSelective.a", req -> insertFeedback(server, req));
    }

    /** 我的药箱: the session user's kit drugs, each with its clock (startdate, remindhour) when it has one. */
    private Object selectByUserid(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject drug : mydrugs(server).where("userid", user.getIntValue("userid"))) {
            JSONObject row = new JSONObject(true);
            row.putAll(drug);
            row.put("username", user.getString("username"));
            JSONObject clock = myclocks(server).first("mydrugid", drug.getIntValue("mydrugid"));
            if (clock != null) {
                row.put("startdate", clock.getString("startdate"));
                row.put("remindhour", clock.getString("remindhour"));
            }
            out.add(row);
        }
        return Result.ok(out);
    }

    /**
     * 添加药品: mydrug.drugname, druguser and validtime (yyyy-MM-dd) are needed; drugid (a library
     * drug) and the use method fields are kept when sent. A library drug's use method not sent is
     * the drug's usual one. A missing field gives resultCode 1.
     */
    private Object insertMydrug(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        String drugname = req.param("mydrug.drugname");
        String druguser = req.param("mydrug.druguser");
        String validtime = req.param("mydrug.validtime");
        if (drugname == null || druguser == null || validtime == null || !validtime.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Result.code(Session.FAILED);
        }
        JSONObject row = new JSONObject(true);
        row.put("userid", user.getIntValue("userid"));
        row.put("drugname", drugname);
        row.put("druguser", druguser);
        row.put("drugid", req.intParam("mydrug.drugid", 0));
        row.put("validtime", validtime);
        JSONObject usual = LookupArea.drugs(server).get(row.getIntValue("drugid"));
        if (usual == null) {
            usual = new JSONObject();
            usual.put("cycle", "");
            usual.put("dosageunit", "");
        }
        row.put("times", req.intParam("mydrug.times", usual.getIntValue("times")));
        row.put("cycle", req.param("mydrug.cycle") != null ? req.param("mydrug.cycle") : usual.getString("cycle"));
        row.put("dosagenumber", req.intParam("mydrug.dosagenumber", usual.getIntValue("dosagenumber")));
        row.put("dosageunit", req.param("mydrug.dosageunit") != null ? req.param("mydrug.dosageunit") : usual.getString("dosageunit"));
        row.put("isjpush", req.intParam("mydrug.isjpush", 0));
        return Result.ok(mydrugs(server).insert(row));
    }

    /** 删除药品: the kit drug mydrugid and its clock; an unknown id gives resultCode 1. */
    private Object deleteMydrug(StubServer server, Request req) {
        int mydrugid = req.intParam("mydrugid", 0);
        if (!mydrugs(server).delete(mydrugid)) {
            return Result.code(Session.FAILED);
        }
        removeClock(server, mydrugid);
        return Result.ok(null);
    }

    /**
     * 设置闹钟: myclock.mydrugid's clock becomes myclock.startdate and myclock.remindhour (times
     * "HH:mm" joined by commas), replacing the one it had. An unknown drug or a bad time gives 1.
     */
    private Object insertClock(StubServer server, Request req) {
        int mydrugid = req.intParam("myclock.mydrugid", 0);
        String startdate = req.param("myclock.startdate");
        String remindhour = req.param("myclock.remindhour");
        if (mydrugs(server).get(mydrugid) == null || startdate == null || remindhour == null
                || !remindhour.matches("([01]\\d|2[0-3]):[0-5]\\d(,([01]\\d|2[0-3]):[0-5]\\d)*")) {
            return Result.code(Session.FAILED);
        }
        removeClock(server, mydrugid);
        JSONObject clock = new JSONObject(true);
        clock.put("mydrugid", mydrugid);
        clock.put("startdate", startdate);
        clock.put("remindhour", remindhour);
        return Result.ok(myclocks(server).insert(clock));
    }

    /** 删除闹钟: the clock of kit drug mydrugid; 1 when it has none. */
    private Object deleteClock(StubServer server, Request req) {
        return Result.code(removeClock(server, req.intParam("mydrugid", 0)) ? 0 : Session.FAILED);
    }

    private static boolean removeClock(StubServer server, int mydrugid) {
        boolean removed = false;
        for (JSONObject clock : myclocks(server).where("mydrugid", mydrugid)) {
            removed |= myclocks(server).delete(clock.getIntValue("clockid"));
        }
        return removed;
    }

    /** 意见反馈: feedback.userid (a known user) and a non-empty feedback.feedbackcontent; else 1. */
    private Object insertFeedback(StubServer server, Request req) {
        int userid = req.intParam("feedback.userid", 0);
        String content = req.param("feedback.feedbackcontent");
        if (UserArea.users(server).get(userid) == null || content == null || content.trim().isEmpty()) {
            return Result.code(Session.FAILED);
        }
        JSONObject row = new JSONObject(true);
        row.put("userid", userid);
        row.put("feedbackcontent", content);
        row.put("createtime", new java.sql.Timestamp(System.currentTimeMillis()).toString().substring(0, 19));
        feedbacks(server).insert(row);
        return Result.ok(null);
    }

    /** 药品主图: the main picture of library drug druginfo.drugid; an unknown drug or one without a picture gives 1. */
    private Object queryMainImage(StubServer server, Request req) {
        int drugid = req.intParam("druginfo.drugid", 0);
        JSONObject drug = LookupArea.drugs(server).get(drugid);
        if (drug == null || drug.getString("imgfilepath") == null) {
            return Result.code(Session.FAILED);
        }
        JSONObject image = new JSONObject(true);
        image.put("imageid", drugid);
        image.put("drugid", drugid);
        image.put("filepath", drug.getString("imgfilepath"));
        image.put("ismain", 1);
        return Result.ok(image);
    }

    /** 药品属性 drugproptertyid (so spelled by the app); an unknown one gives 1. */
    private Object queryDrugProperty(StubServer server, Request req) {
        JSONObject property = drugproperties(server).get(req.intParam("drugproptertyid", 0));
        return property == null ? Result.code(Session.FAILED) : Result.ok(property);
    }
}
