// Stand-in for the app's server: the bookmarks part of the look-up area,
// interf/bookmarksinterf/bookmarksinterf!*; LookupArea registers it.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class LookupBookmarks {

    private static final String PREFIX = "interf/bookmarksinterf/bookmarksinterf!";
    /** 收藏类型: 1 药品, 2 疾病, 3 症状, 4 健康资讯, 5 健康指标, 6 药店. */
    private static final int DRUG = 1, ILL = 2, SYMPTOM = 3, ARTICLE = 4, TARGET = 5, PHARMACY = 6;

    /** 收藏表: {markid, userid, marktype, dataid}. */
    static Table bookmarks(StubServer server) {
        return server.store().table("bookmarks", "markid");
    }

    void register(final StubServer server) {
        server.action(PREFIX + "infoIsCollection.a", req -> infoIsCollection(server, req));
        server.action(PREFIX + "insertSelective.a", req -> insertSelective(server, req));
        server.action(PREFIX + "deleteByPrimaryKey.a", req -> deleteByPrimaryKey(server, req));
        server.action(PREFIX + "getBookmarksByUserid.a", req -> getBookmarksByUserid(server, req));
    }

    /** The user's bookmark of this kind and data, or null. */
    private static JSONObject find(StubServer server, int userid, int marktype, int dataid) {
        for (JSONObject mark : bookmarks(server).where("userid", userid)) {
            if (mark.getIntValue("marktype") == marktype && mark.getIntValue("dataid") == dataid) {
                return mark;
            }
        }
        return null;
    }

    /** The collected thing itself, or null when there is no such data. */
    private static JSONObject data(StubServer server, int marktype, int dataid) {
        switch (marktype) {
            case DRUG:
                return LookupArea.drugs(server).get(dataid);
            case ILL:
                return LookupHealth.illnesses(server).get(dataid);
            case SYMPTOM:
                return LookupHealth.symptoms(server).get(dataid);
            case ARTICLE:
                return LookupHealth.articles(server).get(dataid);
            case TARGET:
                return LookupHealth.targets(server).get(dataid);
            case PHARMACY:
                return server.store().table("pharmacies", "pharmacyid").get(dataid);
            default:
                return null;
        }
    }

    /** 是否已收藏: resultObj 1 when the user has it, else 0. */
    private Object infoIsCollection(StubServer server, Request req) {
        int userid = Session.user(server, req).getIntValue("userid");
        return Result.ok(find(server, userid, req.intParam("marktype", 0), req.intParam("dataid", 0)) == null ? 0 : 1);
    }

    /** 收藏: an unknown kind or data gives resultCode 1; collecting again keeps the one bookmark. */
    private Object insertSelective(StubServer server, Request req) {
        int userid = Session.user(server, req).getIntValue("userid");
        int marktype = req.intParam("bookmarks.marktype", 0);
        int dataid = req.intParam("bookmarks.dataid", 0);
        if (data(server, marktype, dataid) == null) {
            return Result.code(Session.FAILED);
        }
        JSONObject mark = find(server, userid, marktype, dataid);
        if (mark == null) {
            mark = new JSONObject(true);
            mark.put("userid", userid);
            mark.put("marktype", marktype);
            mark.put("dataid", dataid);
            bookmarks(server).insert(mark);
        }
        return Result.ok(mark.getIntValue("markid"));
    }

    /** 取消收藏 (by kind and data, as the app sends it); no such bookmark gives resultCode 1. */
    private Object deleteByPrimaryKey(StubServer server, Request req) {
        int userid = Session.user(server, req).getIntValue("userid");
        JSONObject mark = find(server, userid, req.intParam("bookmarks.marktype", 0), req.intParam("bookmarks.dataid", 0));
        if (mark == null) {
            return Result.code(Session.FAILED);
        }
        bookmarks(server).delete(mark.getIntValue("markid"));
        return Result.ok(null);
    }

    /** 收藏列表 of one marktype, newest first, each row in the shape its collection list reads. */
    private Object getBookmarksByUserid(StubServer server, Request req) {
        int userid = Session.user(server, req).getIntValue("userid");
        int marktype = req.intParam("marktype", 0);
        List<JSONObject> marks = bookmarks(server).where("userid", userid);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = marks.size() - 1; i >= 0; i--) {
            JSONObject mark = marks.get(i);
            if (mark.getIntValue("marktype") != marktype) {
                continue;
            }
            JSONObject data = data(server, marktype, mark.getIntValue("dataid"));
            if (data == null) {
                continue;
            }
            JSONObject row = marktype == DRUG ? LookupArea.listDrug(data) : (JSONObject) data.clone();
            row.put("markid", mark.getIntValue("markid"));
            list.add(row);
        }
        return Result.ok(list);
    }
}
