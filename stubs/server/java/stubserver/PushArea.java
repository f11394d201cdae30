// Stand-in for the app's server: the push message area, interf/msgpushinterf/msgpushinterf!*.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PushArea implements Area {

    private static final String PREFIX = "interf/msgpushinterf/msgpushinterf!";
    /** 每页条数. */
    private static final int PAGE_SIZE = 10;

    /** 推送消息表 (seed: data/msgpushs.json), keyed by msgid; msgpushuserid is the user it was pushed to. */
    public static Table msgpushs(StubServer server) {
        return server.store().table("msgpushs", "msgid");
    }

    @Override
    public void register(final StubServer server) {
        server.action(PREFIX + "queryForDatagrid.a", req -> queryForDatagrid(server, req));
        server.action(PREFIX + "updateState.a", req -> updateState(server, req));
        server.action(PREFIX + "updateMsguseful.a", req -> updateMsguseful(server, req));
    }

    /**
     * 推送消息列表: the user's messages, newest first, page by page (page from 0, ten a page);
     * "total" is the count of all the user's messages.
     */
    private Object queryForDatagrid(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        List<JSONObject> mine = msgpushs(server).where("msgpushuserid", user.getIntValue("userid"));
        mine.sort((a, b) -> b.getString("mestime").compareTo(a.getString("mestime")));
        int from = Math.max(0, req.intParam("page", 0)) * PAGE_SIZE;
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (int i = from; i < mine.size() && i < from + PAGE_SIZE; i++) {
            page.add(mine.get(i));
        }
        JSONObject result = Result.ok(page);
        result.put("total", mine.size());
        return result;
    }

    /** 标记已读: msgpush.msgid of one of the user's messages gets msgstate 1; another's or none: 1. */
    private Object updateState(StubServer server, Request req) {
        JSONObject msg = usersMessage(server, req);
        msg.put("msgstate", 1);
        return Result.ok(null);
    }

    /** 评价: msgpush.msguseful 1 (有用) or 2 (无用) on one of the user's messages; anything else: 1. */
    private Object updateMsguseful(StubServer server, Request req) {
        JSONObject msg = usersMessage(server, req);
        int useful = req.intParam("msgpush.msguseful", 0);
        if (useful != 1 && useful != 2) {
            return Result.code(Session.FAILED);
        }
        msg.put("msguseful", useful);
        return Result.ok(null);
    }

    private JSONObject usersMessage(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        JSONObject msg = msgpushs(server).get(req.intParam("msgpush.msgid", 0));
        if (msg == null || msg.getIntValue("msgpushuserid") != user.getIntValue("userid")) {
            throw Result.refuse(Session.FAILED);
        }
        return msg;
    }
}
