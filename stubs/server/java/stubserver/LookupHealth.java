// Stand-in for the app's server: the illness, symptom, health index and health article parts of the
// look-up area: illness!*, symptomAction!*, healthtargetinterf!*, healthinfo!*; LookupArea registers them.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

class LookupHealth {

    private static final String ILLNESS = "interf/illness/illness!";
    private static final String HEALTHINFO = "interf/healthinfo/healthinfo!";

    /** 疾病表 (seed: data/illnesses.json). */
    static Table illnesses(StubServer server) {
        return server.store().table("illnesses", "illid");
    }

    /** 疾病分类表 (seed: data/illtypes.json). */
    static Table illtypes(StubServer server) {
        return server.store().table("illtypes", "typeid");
    }

    /** 症状表 (seed: data/symptoms.json). */
    static Table symptoms(StubServer server) {
        return server.store().table("symptoms", "symptomid");
    }

    /** 健康指标表 (seed: data/healthtargets.json). */
    static Table targets(StubServer server) {
        return server.store().table("healthtargets", "targetid");
    }

    /** 健康资讯表 (seed: data/articles.json). */
    static Table articles(StubServer server) {
        return server.store().table("articles", "articleid");
    }

    /** 健康资讯分类表 (seed: data/healthtypes.json). */
    static Table healthtypes(StubServer server) {
        return server.store().table("healthtypes", "typeid");
    }

    /** 订阅关键字表 (seed: data/healthkeys.json). */
    static Table healthkeys(StubServer server) {
        return server.store().table("healthkeys", "keyid");
    }

    /** 用户订阅表: {subscribeid, userid, keyid} for a listed key, {subscribeid, userid, keyname} for an own word. */
    static Table subscribes(StubServer server) {
        return server.store().table("subscribes", "subscribeid");
    }

    void register(final StubServer server) {
        server.action(ILLNESS + "getCurSeasonIll.a", req -> getCurSeasonIll(server));
        server.action(ILLNESS + "searchIllnessType.a", req -> Result.ok(illtypes(server).all()));
        server.action(ILLNESS + "getIllnessByTypeid.a", req -> getIllnessByTypeid(server, req));
        server.action("interf/symptom/symptomAction!queryForDatagrid.a", req -> symptomDatagrid(server, req));
        server.action("interf/healthtargetinterf/healthtargetinterf!queryHealthtarget.a", req -> queryHealthtarget(server, req));
        server.action(HEALTHINFO + "getHealthinfotype.a", req -> Result.ok(healthtypes(server).all()));
        server.action(HEALTHINFO + "getHealthinfoByTypeid.a", req -> getHealthinfoByTypeid(server, req));
        server.action(HEALTHINFO + "getHealthinfoArticleByKeyid.a", req -> getHealthinfoArticleByKeyid(server, req));
        server.action(HEALTHINFO + "getHealthinfoSubscribe.a", req -> getHealthinfoSubscribe(server, req));
        server.action(HEALTHINFO + "addHealthinfoSubscribe.a", req -> addHealthinfoSubscribe(server, req));
        server.action(HEALTHINFO + "deleteHealthinfoSubscribe.a", req -> deleteHealthinfoSubscribe(server, req));
    }

    // ---- 综合查询的各部分 (the search keys the app reads: IllBean, ArticleBean, SymptomBean, TargetBean)

    static List<JSONObject> findIllnesses(StubServer server, String term) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject ill : illnesses(server).all()) {
            if (LookupArea.matches(ill.getString("illname"), term) || LookupArea.matches(ill.getString("illpyname"), term)
                    || LookupArea.matches(ill.getString("illfirstpyname"), term)) {
                JSONObject o = new JSONObject(true);
                o.put("illid", ill.getString("illid"));
                o.put("illname", ill.getString("illname"));
                o.put("illpyname", ill.getString("illpyname"));
                o.put("illfirstpyname", ill.getString("illfirstpyname"));
                o.put("illheatcnt", ill.getIntValue("illheatcnt"));
                o.put("illhtmlfileurl", ill.getString("illhtmlfileurl"));
                found.add(o);
            }
        }
        return found;
    }

    static List<JSONObject> findArticles(StubServer server, String term) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : articles(server).all()) {
            if (LookupArea.matches(a.getString("articletitle"), term) || LookupArea.matches(a.getString("subtitle"), term)) {
                JSONObject o = new JSONObject(true);
                o.put("healtharticleid", a.getString("articleid"));
                o.put("healtharticletitle", a.getString("articletitle"));
                o.put("healthsubtitle", a.getString("subtitle"));
                o.put("healtharticlesource", a.getString("articlesource"));
                o.put("healthtypeid", a.getString("typeid"));
                o.put("healthreporttime", a.getString("reporttime"));
                o.put("articleheatcnt", a.getIntValue("viewcnt"));
                o.put("healtharticlecontenturl", a.getString("articlecontenturl"));
                found.add(o);
            }
        }
        return found;
    }

    static List<JSONObject> findSymptoms(StubServer server, String term) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject s : symptoms(server).all()) {
            if (LookupArea.matches(s.getString("symptomname"), term)) {
                JSONObject o = new JSONObject(true);
                o.put("symptomid", s.getString("symptomid"));
                o.put("symptomname", s.getString("symptomname"));
                o.put("symptomheatcnt", s.getString("symptomheatcnt"));
                o.put("symptomhtmlfileurl", s.getString("symptomhtmlfileurl"));
                found.add(o);
            }
        }
        return found;
    }

    static List<JSONObject> findTargets(StubServer server, String term) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject t : targets(server).all()) {
            if (LookupArea.matches(t.getString("targetname"), term)) {
                JSONObject o = new JSONObject(true);
                o.put("targetid", t.getString("targetid"));
                o.put("targetname", t.getString("targetname"));
                o.put("targethtmlfileurl", t.getString("targethtmlfileurl"));
                found.add(o);
            }
        }
        return found;
    }

    // ---- 疾病

    /** 当季流行病: the illnesses prevalent in the current month, most searched first. */
    private Object getCurSeasonIll(StubServer server) {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject ill : illnesses(server).all()) {
            JSONArray months = ill.getJSONArray("months");
            if (months != null && months.contains(month)) {
                JSONObject o = new JSONObject(true);
                o.put("illid", ill.getIntValue("illid"));
                o.put("illname", ill.getString("illname"));
                o.put("illhtmlfileurl", ill.getString("illhtmlfileurl"));
                o.put("illheatcnt", ill.getIntValue("illheatcnt"));
                found.add(o);
            }
        }
        found.sort(Comparator.comparingInt((JSONObject o) -> o.getIntValue("illheatcnt")).reversed());
        return Result.ok(found);
    }

    /** 分类下的疾病 (DiseaseInfo); an unknown type gives resultCode 1. */
    private Object getIllnessByTypeid(StubServer server, Request req) {
        int typeid = req.intParam("typeid", 0);
        if (illtypes(server).get(typeid) == null) {
            return Result.code(Session.FAILED);
        }
        return Result.ok(illnesses(server).where("typeid", typeid));
    }

    // ---- 症状, 指标

    /**
     * 症状列表: the symptoms of symptomInfo.bodyname (all when none is sent) for symptomInfo.sex
     * (0 男, 1 女: the symptoms of that sex and of both; none sent: all), paged by rows and page
     * (from 1), answered as {total, rows}.
     */
    private Object symptomDatagrid(StubServer server, Request req) {
        String bodyname = req.param("symptomInfo.bodyname");
        String sex = req.param("symptomInfo.sex");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject s : symptoms(server).all()) {
            if (bodyname != null && !bodyname.equals(s.getString("bodyname"))) {
                continue;
            }
            if (sex != null && s.getIntValue("sex") != 2 && !sex.equals(s.getString("sex"))) {
                continue;
            }
            found.add(s);
        }
        int rows = Math.max(1, req.intParam("rows", 10));
        int page = Math.max(1, req.intParam("page", 1));
        int from = Math.min(found.size(), (page - 1) * rows);
        JSONObject grid = new JSONObject(true);
        grid.put("total", found.size());
        grid.put("rows", new ArrayList<JSONObject>(found.subList(from, Math.min(found.size(), from + rows))));
        return Result.ok(grid);
    }

    /** 健康指标: those whose name contains searchKey (all for an empty key), most viewed first. */
    private Object queryHealthtarget(StubServer server, Request req) {
        String key = req.param("searchKey");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject t : targets(server).all()) {
            if (key == null || LookupArea.matches(t.getString("targetname"), key.trim())) {
                found.add(t);
            }
        }
        found.sort(Comparator.comparingInt((JSONObject o) -> o.getIntValue("heatcnt")).reversed());
        return Result.ok(found);
    }

    // ---- 健康资讯

    /**
     * 资讯列表, 10 a page (page from 0): typeid -1 the hot list (most viewed first); another typeid
     * that type's articles (newest first); no typeid but a userid the articles of the user's
     * subscriptions (newest first: a listed key by the article's keys, an own word by its title).
     */
    private Object getHealthinfoByTypeid(StubServer server, Request req) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        String typeid = req.param("typeid");
        if (typeid != null) {
            for (JSONObject a : articles(server).all()) {
                if ("-1".equals(typeid) || typeid.equals(a.getString("typeid"))) {
                    found.add(a);
                }
            }
            if ("-1".equals(typeid)) {
                found.sort(Comparator.comparingInt((JSONObject o) -> o.getIntValue("viewcnt")).reversed());
                return Result.ok(page(found, req));
            }
        } else {
            List<JSONObject> mine = subscribes(server).where("userid", req.intParam("userid", 0));
            for (JSONObject a : articles(server).all()) {
                for (JSONObject sub : mine) {
                    JSONArray keyids = a.getJSONArray("keyids");
                    boolean byKey = sub.get("keyid") != null && keyids != null && keyids.contains(sub.getIntValue("keyid"));
                    boolean byWord = sub.get("keyid") == null && LookupArea.matches(a.getString("articletitle"), sub.getString("keyname"));
                    if (byKey || byWord) {
                        found.add(a);
                        break;
                    }
                }
            }
        }
        found.sort(Comparator.comparing((JSONObject o) -> o.getString("reporttime")).reversed());
        return Result.ok(page(found, req));
    }

    /** 关键字下的资讯, newest first, 10 a page (page from 0); an unknown key gives resultCode 1. */
    private Object getHealthinfoArticleByKeyid(StubServer server, Request req) {
        int keyid = req.intParam("keyid", 0);
        if (healthkeys(server).get(keyid) == null) {
            return Result.code(Session.FAILED);
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : articles(server).all()) {
            JSONArray keyids = a.getJSONArray("keyids");
            if (keyids != null && keyids.contains(keyid)) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparing((JSONObject o) -> o.getString("reporttime")).reversed());
        return Result.ok(page(found, req));
    }

    private static List<JSONObject> page(List<JSONObject> rows, Request req) {
        int from = Math.min(rows.size(), Math.max(0, req.intParam("page", 0)) * LookupArea.PAGE_SIZE);
        return new ArrayList<JSONObject>(rows.subList(from, Math.min(rows.size(), from + LookupArea.PAGE_SIZE)));
    }

    /**
     * 用户的订阅: every listed key (selected 1 with its subscribeid when the user has it, else 0),
     * then the user's own words (no keyid, selected 1).
     */
    private Object getHealthinfoSubscribe(StubServer server, Request req) {
        int userid = Session.user(server, req).getIntValue("userid");
        List<JSONObject> mine = subscribes(server).where("userid", userid);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject key : healthkeys(server).all()) {
            JSONObject o = new JSONObject(true);
            o.put("keyid", key.getIntValue("keyid"));
            o.put("keyname", key.getString("keyname"));
            o.put("selected", 0);
            for (JSONObject sub : mine) {
                if (sub.get("keyid") != null && sub.getIntValue("keyid") == key.getIntValue("keyid")) {
                    o.put("selected", 1);
                    o.put("subscribeid", sub.getIntValue("subscribeid"));
                }
            }
            list.add(o);
        }
        for (JSONObject sub : mine) {
            if (sub.get("keyid") == null) {
                JSONObject o = new JSONObject(true);
                o.put("keyname", sub.getString("keyname"));
                o.put("subscribeid", sub.getIntValue("subscribeid"));
                o.put("selected", 1);
                list.add(o);
            }
        }
        return Result.ok(list);
    }

    /**
     * 订阅: a listed key by keyid or an own word by keyname; answers the subscribeid (an existing
     * one when the user has it already). An unknown keyid or an empty word gives resultCode 1.
     */
    private Object addHealthinfoSubscribe(StubServer server, Request req) {
        int userid = Session.user(server, req).getIntValue("userid");
        String keyid = req.param("keyid");
        String keyname = req.param("keyname");
        JSONObject row = new JSONObject(true);
        row.put("userid", userid);
        if (keyid != null) {
            if (healthkeys(server).get(req.intParam("keyid", 0)) == null) {
                return Result.code(Session.FAILED);
            }
            row.put("keyid", req.intParam("keyid", 0));
        } else if (keyname != null && !keyname.trim().isEmpty()) {
            row.put("keyname", keyname.trim());
        } else {
            return Result.code(Session.FAILED);
        }
        for (JSONObject sub : subscribes(server).where("userid", userid)) {
            if (row.get("keyid") != null ? row.get("keyid").equals(sub.get("keyid")) : row.getString("keyname").equals(sub.getString("keyname"))) {
                return Result.ok(sub.getIntValue("subscribeid"));
            }
        }
        return Result.ok(subscribes(server).insert(row).getIntValue("subscribeid"));
    }

    /** 取消订阅 by subscribeid (the app sends nothing else); an unknown one gives resultCode 1. */
    private Object deleteHealthinfoSubscribe(StubServer server, Request req) {
        return subscribes(server).delete(req.intParam("subscribeid", 0)) ? Result.ok(null) : Result.code(Session.FAILED);
    }
}
