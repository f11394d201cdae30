// Stand-in for the app's server: the area of query!*, queryXML!*, drugtype!* here;
// illness!*, symptomAction!*, healthtargetinterf!*, healthinfo!* in LookupHealth; bookmarksinterf!* in LookupBookmarks.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LookupArea implements Area {

    private static final String QUERY = "interf/query/query!";
    private static final String DRUGTYPE = "interf/drugtype/drugtype!";
    /** Rows of one page of a drug list (the app counts its pages by 10). */
    static final int PAGE_SIZE = 10;

    /** 药品表 (seed: data/drugs.json), keyed by drugid. Other areas look drugs up here. */
    public static Table drugs(StubServer server) {
        return server.store().table("drugs", "drugid");
    }

    /** 药品分类表 (seed: data/drugtypes.json): level 1 big, 2 middle, 3 small types. */
    static Table drugtypes(StubServer server) {
        return server.store().table("drugtypes", "typeid");
    }

    /** 常备药聚合表 (seed: data/aggregations.json). */
    static Table aggregations(StubServer server) {
        return server.store().table("aggregations", "aggregationid");
    }

    /** 药品组合方案表 (seed: data/schemes.json). */
    static Table schemes(StubServer server) {
        return server.store().table("schemes", "schemeid");
    }

    @Override
    public void register(final StubServer server) {
        server.action(QUERY + "queryDrugAndJoinDrug.a", req -> queryDrugAndJoinDrug(server, req));
        server.action(QUERY + "queryMoreInfo.a", req -> queryMoreInfo(server, req));
        server.action(QUERY + "showJoindrug.a", req -> showJoindrug(server, req));
        server.action(QUERY + "getDrugByAggregationId.a", req -> getDrugByAggregationId(server, req));
        server.action("interf/queryXML/queryXML!queryDruginfo.a", req -> queryDruginfo(server, req));
        server.action(DRUGTYPE + "getAggregationList.a", req -> Result.ok(aggregations(server).all()));
        server.action(DRUGTYPE + "getDrugtypebig.a", req -> Result.ok(drugtypes(server).where("level", 1)));
        server.action(DRUGTYPE + "getDrugTreeType.a", req -> getDrugTreeType(server, req));
        server.action(DRUGTYPE + "getDrugByTypeid.a", req -> getDrugByTypeid(server, req));
        new LookupHealth().register(server);
        new LookupBookmarks().register(server);
    }

    /** Whether text contains the search term (letters compared without case). */
    static boolean matches(String text, String term) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
    }

    /** A drug matches by its name, alias, pinyin, short pinyin or effect. */
    static boolean drugMatches(JSONObject drug, String term) {
        for (String field : new String[]{"drugname", "drugaliasname", "drugpinyinname", "drugpinyinminname", "drugeffect"}) {
            if (matches(drug.getString(field), term)) {
                return true;
            }
        }
        return false;
    }

    /** The drug's lowest price as the app shows it, "无报价" when it has none. */
    static String price(JSONObject drug) {
        Double min = drug.getDouble("minprice");
        return min == null ? "无报价" : String.format(Locale.ROOT, "%.2f", min);
    }

    /** A drug as the search lists read it (SearchDrugsBean, CheckMoreSearchInfoBean). */
    static JSONObject searchDrug(JSONObject drug) {
        JSONObject o = new JSONObject(true);
        for (String field : new String[]{"drugid", "drugname", "drugaliasname", "drugpinyinname", "drugpinyinminname",
                "specifications", "drugfactoryname", "drugeffect", "drugbarcode", "appnumber", "isprescribe", "imgfilepath", "salesvolume"}) {
            o.put(field, drug.get(field));
        }
        o.put("price", price(drug));
        return o;
    }

    /** A drug as the category and aggregation lists and the collection read it. */
    static JSONObject listDrug(JSONObject drug) {
        JSONObject o = searchDrug(drug);
        o.put("factoryname", drug.getString("drugfactoryname"));
        o.put("filepath", drug.getString("imgfilepath"));
        o.put("heatcnt", drug.getIntValue("heatcnt"));
        o.put("drugheatcnt", drug.getIntValue("heatcnt"));
        o.put("referprice", drug.get("minprice"));
        o.put("bigtypeid", drug.get("bigtypeid"));
        o.put("middletypeid", drug.get("middletypeid"));
        o.put("smalltypeid", drug.get("smalltypeid"));
        return o;
    }

    /** The drugs that match the term. */
    private List<JSONObject> findDrugs(StubServer server, String term) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject drug : drugs(server).all()) {
            if (drugMatches(drug, term)) {
                found.add(searchDrug(drug));
            }
        }
        return found;
    }

    /**
     * 综合查询: the drugs, illnesses, articles, symptoms and indexes whose names match tagname. An
     * empty tagname gives resultCode 1.
     */
    private Object queryDrugAndJoinDrug(StubServer server, Request req) {
        String term = req.param("tagname");
        if (term == null || term.trim().isEmpty()) {
            return Result.code(Session.FAILED);
        }
        term = term.trim();
        JSONObject obj = new JSONObject(true);
        obj.put("drugList", findDrugs(server, term));
        obj.put("illList", LookupHealth.findIllnesses(server, term));
        obj.put("articleList", LookupHealth.findArticles(server, term));
        obj.put("symptomList", LookupHealth.findSymptoms(server, term));
        obj.put("targetList", LookupHealth.findTargets(server, term));
        return Result.ok(obj);
    }

    /**
     * 查看更多: every match of one kind, querytype 1 drugs, 2 drug schemes, 3 illnesses, 4 articles,
     * 5 symptoms, 6 indexes. An empty tagname or another querytype gives resultCode 1.
     */
    private Object queryMoreInfo(StubServer server, Request req) {
        String term = req.param("tagname");
        if (term == null || term.trim().isEmpty()) {
            return Result.code(Session.FAILED);
        }
        term = term.trim();
        switch (req.intParam("querytype", 0)) {
            case 1:
                return Result.ok(findDrugs(server, term));
            case 2:
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject scheme : schemes(server).all()) {
                    if (matches(scheme.getString("schemename"), term) || matches(scheme.getString("schemedesc"), term)) {
                        JSONObject o = new JSONObject(true);
                        o.put("schemeid", scheme.getString("schemeid"));
                        o.put("schemename", scheme.getString("schemename"));
                        o.put("schemedesc", scheme.getString("schemedesc"));
                        found.add(o);
                    }
                }
                return Result.ok(found);
            case 3:
                return Result.ok(LookupHealth.findIllnesses(server, term));
            case 4:
                return Result.ok(LookupHealth.findArticles(server, term));
            case 5:
                return Result.ok(LookupHealth.findSymptoms(server, term));
            case 6:
                return Result.ok(LookupHealth.findTargets(server, term));
            default:
                return Result.code(Session.FAILED);
        }
    }

    /** 组合药品: the scheme's groups, each name with its drugs; an unknown schemeid gives resultCode 1. */
    private Object showJoindrug(StubServer server, Request req) {
        JSONObject scheme = schemes(server).get(req.intParam("schemeid", 0));
        if (scheme == null) {
            return Result.code(Session.FAILED);
        }
        Map<String, Object> groups = new LinkedHashMap<String, Object>();
        JSONArray list = scheme.getJSONArray("groups");
        for (int i = 0; i < list.size(); i++) {
            JSONObject group = list.getJSONObject(i);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            JSONArray ids = group.getJSONArray("drugids");
            for (int j = 0; j < ids.size(); j++) {
                JSONObject drug = drugs(server).get(ids.getIntValue(j));
                if (drug != null) {
                    rows.add(listDrug(drug));
                }
            }
            groups.put(group.getString("name"), rows);
        }
        return Result.ok(groups);
    }

    /**
     * 按条形码 (or 药品id, as the kit's detail page asks) 查询药品, answered as XML (a list of DrugsBean)
     * as the callers read it; no drug with that code or id gives an empty list, neither given an empty answer.
     */
    private Object queryDruginfo(StubServer server, Request req) {
        String code = req.param("druginfo.drugbarcode");
        String drugid = req.param("druginfo.drugid");
        if (code == null && drugid == null) {
            return "";
        }
        StringBuilder xml = new StringBuilder("<list>");
        for (JSONObject drug : code != null ? drugs(server).where("drugbarcode", code.trim()) : drugs(server).where("drugid", drugid.trim())) {
            xml.append("<DrugsBean>");
            for (String field : new String[]{"drugid", "drugname", "drugaliasname", "specifications", "drugeffect", "drugbarcode", "appnumber", "isprescribe", "drugpropertyid"}) {
                Object value = drug.get(field);
                if (value != null) {
                    xml.append('<').append(field).append('>').append(escape(String.valueOf(value))).append("</").append(field).append('>');
                }
            }
            xml.append("</DrugsBean>");
        }
        return xml.append("</list>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** 二级分类: the big type's middle types, each with its small types as children. */
    private Object getDrugTreeType(StubServer server, Request req) {
        int bigtypeid = req.intParam("bigtypeid", 0);
        List<JSONObject> groups = new ArrayList<JSONObject>();
        for (JSONObject middle : drugtypes(server).where("parenttypeid", bigtypeid)) {
            if (middle.getIntValue("level") != 2) {
                continue;
            }
            List<JSONObject> children = new ArrayList<JSONObject>();
            for (JSONObject small : drugtypes(server).where("parenttypeid", middle.getIntValue("typeid"))) {
                children.add(typeNode(small, null));
            }
            groups.add(typeNode(middle, children));
        }
        return Result.ok(groups);
    }

    private static JSONObject typeNode(JSONObject type, List<JSONObject> children) {
        JSONObject o = new JSONObject(true);
        o.put("typeid", type.getIntValue("typeid"));
        o.put("typename", type.getString("typename"));
        o.put("parenttypeid", type.getIntValue("parenttypeid"));
        o.put("childcnt", children == null ? 0 : children.size());
        if (children != null) {
            o.put("children", children);
        }
        return o;
    }

    /** 小分类下的药品, sorted and paged (see page()). */
    private Object getDrugByTypeid(StubServer server, Request req) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject drug : drugs(server).where("smalltypeid", req.intParam("smalltypeid", 0))) {
            found.add(listDrug(drug));
        }
        return page(found, req);
    }

    /** 常备药聚合下的药品, sorted and paged (see page()); an unknown aggregation gives resultCode 1. */
    private Object getDrugByAggregationId(StubServer server, Request req) {
        int aggregationid = req.intParam("aggregationid", 0);
        if (aggregations(server).get(aggregationid) == null) {
            return Result.code(Session.FAILED);
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject drug : drugs(server).all()) {
            JSONArray ids = drug.getJSONArray("aggregationids");
            if (ids != null && ids.contains(aggregationid)) {
                found.add(listDrug(drug));
            }
        }
        return page(found, req);
    }

    /**
     * Sorts by sortField (heatcnt, drugheatcnt, minprice or salesvolume; sortType asc or desc;
     * none: hottest first) and answers page "page" (from 0) of PAGE_SIZE rows with "total".
     */
    private static Object page(List<JSONObject> rows, Request req) {
        String field = req.param("sortField");
        boolean asc = "asc".equalsIgnoreCase(req.param("sortType"));
        final String key = field == null ? "heatcnt" : "minprice".equals(field) ? "referprice" : field;
        Comparator<JSONObject> order = Comparator.comparingDouble(o -> o.getDouble(key) == null ? -1 : o.getDouble(key));
        rows.sort(field == null || !asc ? order.reversed() : order);
        int page = Math.max(0, req.intParam("page", 0));
        int from = Math.min(rows.size(), page * PAGE_SIZE);
        JSONObject json = Result.ok(new ArrayList<JSONObject>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))));
        json.put("total", rows.size());
        return json;
    }
}
