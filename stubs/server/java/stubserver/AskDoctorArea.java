// Stand-in for the app's server: the area of askdoctor!*, hospitalInfoAction!* (but addNewService), doctorapproveinfointerf!*, userAction!doctorreg.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AskDoctorArea implements Area {

    private static final String ASK = "interf/askdoctor/askdoctor!";
    private static final String HOSPITAL = "interf/hospital/hospitalInfoAction!";
    private static final String APPROVE = "interf/doctorapproveinfointerf/doctorapproveinfointerf!";

    /** 申请的状态: 1 申请中, 2 已是好友(服务期见 validuntil), 4 医生拒绝, 5 用户撤销. */
    static final int APPLYING = 1, FRIENDS = 2, REFUSED = 4, REVOKED = 5;
    /** 好友列表的服务状态: 1 申请中, 2 服务中, 3 服务期已结束. */
    static final int STATUS_APPLYING = 1, STATUS_SERVING = 2, STATUS_ENDED = 3;
    /** 问医卡: 1 周卡 (7 天), 2 月卡 (30 天); 状态 0 可用, 1 锁定(申请中), 2 已使用. */
    static final int WEEK_CARD = 1, MONTH_CARD = 2;
    static final int CARD_USABLE = 0, CARD_LOCKED = 1, CARD_USED = 2;
    /** 不带问医卡的咨询申请 (填写病情后发出) 同意后的服务天数. */
    static final int CONSULT_DAYS = 7;
    /** 已是好友或已在申请中, 不能重复添加. */
    static final int ALREADY_FRIENDS = 25;
    /** 赠卡活动已结束 / 今天已领过. */
    static final int ACTIVITY_OVER = 26, ALREADY_GOT_TODAY = 27;
    /** 不是医生, 不能开处方. */
    static final int NOT_A_DOCTOR = 28;
    /** 认证资料审核中, 不能再提交. */
    static final int UNDER_REVIEW = 22;
    /** 医生资料: 认证资料尚未审核通过. */
    static final int NOT_APPROVED = 30;
    /** 附近的药店: 距患者这么多公里以内. */
    static final double NEAR_KM = 5.0;
    private static final long DAY = 24L * 3600 * 1000;

    /** 医生资料表 (seed: data/doctors.json), keyed by doctorid; userid is the doctor's user. */
    public static Table doctors(StubServer server) {
        return server.store().table("doctors", "doctorid");
    }

    /** 好友申请表 (seed: data/applies.json), keyed by applyid: applyuserid -> aimuserid (医生), state, applycardid, validuntil (ms). */
    public static Table applies(StubServer server) {
        return server.store().table("applies", "applyid");
    }

    /** 问医卡表 (seed: data/askdoctorcards.json), keyed by cardid. */
    public static Table cards(StubServer server) {
        return server.store().table("askdoctorcards", "cardid");
    }

    /** 赠卡活动表 (seed: data/cardactivities.json): cardtype, startdate, enddate (yyyy-MM-dd). */
    public static Table cardActivities(StubServer server) {
        return server.store().table("cardactivities", "activityid");
    }

    /** 医生开的处方 (seed: data/myprescriptions.json), keyed by prescriptionid: userid (患者), doctorid (医生的 userid), details [{drugid, count, note}]. */
    public static Table prescriptions(StubServer server) {
        return server.store().table("myprescriptions", "prescriptionid");
    }

    /** 用户上传的处方笺 (seed: data/prescriptioncases.json), keyed by caseid: userid, treattime (ms), casedesc, imagelist. */
    public static Table cases(StubServer server) {
        return server.store().table("prescriptioncases", "caseid");
    }

    /** 医生认证资料 (seed: data/doctorapproveinfos.json), keyed by approveid: userid, checkstate (0 审核中, 1 通过). */
    public static Table approveInfos(StubServer server) {
        return server.store().table("doctorapproveinfos", "approveid");
    }

    @Override
    public void register(final StubServer server) {
        server.action(ASK + "getFriendList.a", req -> getFriendList(server, req));
        server.action(ASK + "getFriendByFriendid.a", req -> getFriendByFriendid(server, req));
        server.action(ASK + "getValidCardByUserid.a", req -> getValidCardByUserid(server, req));
        server.action(ASK + "getValidCardListByUseridAndType.a", req -> getValidCardListByUseridAndType(server, req));
        server.action(ASK + "largessDoctorCardActivity.a", req -> largessDoctorCardActivity(server, req));
        server.action(ASK + "isFriend.a", req -> isFriend(server, req));
        server.action(ASK + "applyFriend.a", req -> applyFriend(server, req));
        server.action(ASK + "revokeApply.a", req -> revokeApply(server, req));
        server.action(ASK + "addDoctorToFriend.a", req -> answerApply(server, req, true));
        server.action(ASK + "disagreeApply.a", req -> answerApply(server, req, false));
        server.action(ASK + "delayDoctorService.a", req -> delayDoctorService(server, req));
        server.action(ASK + "getCardUseDesc.a", req -> getCardUseDesc(server, req));
        server.action(HOSPITAL + "getDoctorInfo.a", req -> getDoctorInfo(server, req));
        server.action(HOSPITAL + "nearDoctor.a", req -> nearDoctor(server, req));
        server.action(HOSPITAL + "queryCollectDrug.a", req -> queryCollectDrug(server, req));
        server.action(HOSPITAL + "insertMyprescriptioninfo.a", req -> insertMyprescriptioninfo(server, req));
        server.action(HOSPITAL + "selectMypresByPrimaryKey.a", req -> selectMypresByPrimaryKey(server, req));
        server.action(HOSPITAL + "queryPrescriptionInfoByUserId.a", req -> queryPrescriptionInfoByUserId(server, req));
        server.action(HOSPITAL + "savePrescriptionInfo.a", req -> savePrescriptionInfo(server, req));
        server.action(APPROVE + "selectDoctorapproveinfo.a", req -> selectDoctorapproveinfo(server, req));
        server.action(APPROVE + "insertSelective.a", req -> insertSelective(server, req));
        server.action("interf/user/userAction!doctorreg.a", req -> doctorreg(server, req));
    }

    // ---------------------------------------------------------------- 好友与申请

    /** The service status of an apply row now, or 0 when it is refused or revoked. */
    private static int serviceStatus(JSONObject apply) {
        int state = apply.getIntValue("state");
        if (state == APPLYING) {
            return STATUS_APPLYING;
        }
        if (state == FRIENDS) {
            return apply.getLongValue("validuntil") > System.currentTimeMillis() ? STATUS_SERVING : STATUS_ENDED;
        }
        return 0;
    }

    /** The live (applying or friends) apply row between the user and the doctor (both user ids), or null. */
    private static JSONObject relation(StubServer server, int userid, int doctorUserid) {
        for (JSONObject apply : applies(server).where("applyuserid", userid)) {
            if (apply.getIntValue("aimuserid") == doctorUserid && serviceStatus(apply) != 0) {
                return apply;
            }
        }
        return null;
    }

    /** The friend entry of an apply row as seen by the user me (the other side's name and picture). */
    private static JSONObject friendOf(StubServer server, JSONObject apply, int me) {
        int other = apply.getIntValue("applyuserid") == me ? apply.getIntValue("aimuserid") : apply.getIntValue("applyuserid");
        JSONObject user = UserArea.users(server).get(other);
        JSONObject doctor = doctors(server).first("userid", other);
        JSONObject friend = new JSONObject(true);
        friend.put("id", other);
        friend.put("servicestatus", serviceStatus(apply));
        friend.put("applyid", apply.getIntValue("applyid"));
        friend.put("friendname", doctor != null ? doctor.getString("doctorname") : user == null ? "" : user.getString("username"));
        friend.put("imageurl", doctor != null ? doctor.getString("imageurl") : user == null ? "" : user.getString("imageurl"));
        long left = apply.getLongValue("validuntil") - System.currentTimeMillis();
        friend.put("remainday", serviceStatus(apply) == STATUS_SERVING ? (int) ((left + DAY - 1) / DAY) : 0);
        friend.put("applydesc", apply.getString("applydesc"));
        return friend;
    }

    /** 好友列表: a user's applies and friendships with doctors, or a doctor's with users; refused and revoked ones are left out. */
    private Object getFriendList(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        int me = user.getIntValue("userid");
        String field = user.getIntValue("isdoctor") == 1 ? "aimuserid" : "applyuserid";
        List<JSONObject> friends = new ArrayList<JSONObject>();
        for (JSONObject apply : applies(server).where(field, me)) {
            if (serviceStatus(apply) != 0) {
                friends.add(friendOf(server, apply, me));
            }
        }
        return Result.ok(friends);
    }

    /** 好友资料: the live relation between the user and friendid (either side), else 1. */
    private Object getFriendByFriendid(StubServer server, Request req) {
        int me = Session.user(server, req).getIntValue("userid");
        int friendid = req.intParam("friendid", 0);
        JSONObject apply = relation(server, me, friendid);
        if (apply == null) {
            apply = relation(server, friendid, me);
        }
        return apply == null ? Result.code(Session.FAILED) : Result.ok(friendOf(server, apply, me));
    }

    /**
     * 是否好友: mydoctor.doctorid is the doctor's id (doctors table). 25 when the user is already
     * served by or applying to that doctor, 0 when not; an unknown doctor gives 1.
     */
    private Object isFriend(StubServer server, Request req) {
        int me = Session.user(server, req).getIntValue("userid");
        JSONObject doctor = doctors(server).get(req.intParam("mydoctor.doctorid", 0));
        if (doctor == null) {
            return Result.code(Session.FAILED);
        }
        JSONObject apply = relation(server, me, doctor.getIntValue("userid"));
        return Result.code(apply != null && serviceStatus(apply) != STATUS_ENDED ? ALREADY_FRIENDS : 0);
    }

    /**
     * 申请加医生为好友: applylist.aimuserid must be a doctor (else 1); a live apply or service with
     * that doctor gives 25. The card is applylist.applycardid (the user's usable card) or the
     * first usable card of cardtype; one is locked until the doctor answers. Without either, the
     * apply is a consultation (applydesc) with no card. No usable card gives 1.
     */
    private Object applyFriend(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        int me = user.getIntValue("userid");
        JSONObject doctorUser = UserArea.users(server).get(req.intParam("applylist.aimuserid", 0));
        if (doctorUser == null || doctorUser.getIntValue("isdoctor") != 1 || user.getIntValue("isdoctor") == 1) {
            return Result.code(Session.FAILED);
        }
        int doctorUserid = doctorUser.getIntValue("userid");
        JSONObject old = relation(server, me, doctorUserid);
        if (old != null && serviceStatus(old) != STATUS_ENDED) {
            return Result.code(ALREADY_FRIENDS);
        }
        JSONObject card = null;
        if (req.param("applylist.applycardid") != null) {
            card = cards(server).get(req.intParam("applylist.applycardid", 0));
            if (card == null || card.getIntValue("userid") != me || !usable(card)) {
                return Result.code(Session.FAILED);
            }
        } else if (req.param("cardtype") != null) {
            card = firstUsableCard(server, me, req.intParam("cardtype", 0));
            if (card == null) {
                return Result.code(Session.FAILED);
            }
        }
        JSONObject apply = old != null ? old : new JSONObject(true);
        apply.put("applyuserid", me);
        apply.put("aimuserid", doctorUserid);
        apply.put("applydesc", req.param("applylist.applydesc"));
        apply.put("applytime", System.currentTimeMillis());
        apply.put("state", APPLYING);
        apply.put("applycardid", card == null ? 0 : card.getIntValue("cardid"));
        if (old == null) {
            applies(server).insert(apply);
        }
        if (card != null) {
            card.put("cardstatus", CARD_LOCKED);
        }
        return Result.ok(apply.getIntValue("applyid"));
    }

    /** 撤销申请: only the applying user's own pending apply (else 1); its card is usable again. */
    private Object revokeApply(StubServer server, Request req) {
        int me = Session.user(server, req).getIntValue("userid");
        JSONObject apply = applies(server).get(req.intParam("applyid", 0));
        if (apply == null || apply.getIntValue("applyuserid") != me || apply.getIntValue("state") != APPLYING) {
            return Result.code(Session.FAILED);
        }
        apply.put("state", REVOKED);
        unlockCard(server, apply);
        return Result.ok(null);
    }

    /**
     * 医生同意 / 拒绝申请: only the doctor the pending apply is aimed at (else 1). Agreeing uses the
     * card and starts the service (7 days for a week card and a consultation, 30 for a month
     * card); refusing makes the card usable again.
     */
    private Object answerApply(StubServer server, Request req, boolean agree) {
        int me = Session.user(server, req).getIntValue("userid");
        JSONObject apply = applies(server).get(req.intParam("applyid", 0));
        if (apply == null || apply.getIntValue("aimuserid") != me || apply.getIntValue("state") != APPLYING) {
            return Result.code(Session.FAILED);
        }
        if (!agree) {
            apply.put("state", REFUSED);
            unlockCard(server, apply);
            return Result.ok(null);
        }
        JSONObject card = cards(server).get(apply.getIntValue("applycardid"));
        int days = CONSULT_DAYS;
        if (card != null) {
            useCard(server, card, me);
            days = cardDays(card.getIntValue("cardtype"));
        }
        apply.put("state", FRIENDS);
        apply.put("validuntil", System.currentTimeMillis() + days * DAY);
        return Result.ok(null);
    }

    /**
     * 续期: spends the user's first usable card of askdoctorcard.cardtype on the friendship with
     * the doctor askdoctorcard.doctorid (the doctor's user id); the service runs on from its end,
     * or from now when it has ended. No friendship or no card gives 1.
     */
    private Object delayDoctorService(StubServer server, Request req) {
        int me = Session.user(server, req).getIntValue("userid");
        JSONObject apply = relation(server, me, req.intParam("askdoctorcard.doctorid", 0));
        if (apply == null || apply.getIntValue("state") != FRIENDS) {
            return Result.code(Session.FAILED);
        }
        JSONObject card = firstUsableCard(server, me, req.intParam("askdoctorcard.cardtype", 0));
        if (card == null) {
            return Result.code(Session.FAILED);
        }
        useCard(server, card, apply.getIntValue("aimuserid"));
        long from = Math.max(apply.getLongValue("validuntil"), System.currentTimeMillis());
        apply.put("validuntil", from + cardDays(card.getIntValue("cardtype")) * DAY);
        return Result.ok(null);
    }

    // ---------------------------------------------------------------- 问医卡

    private static int cardDays(int cardtype) {
        return cardtype == MONTH_CARD ? 30 : 7;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A card not yet past its validdate (yyyy-MM-dd, the last day it can be used). */
    private static boolean unexpired(JSONObject card) {
        String valid = card.getString("validdate");
        return valid == null || valid.compareTo(today()) >= 0;
    }

    private static boolean usable(JSONObject card) {
        return card.getIntValue("cardstatus") == CARD_USABLE && unexpired(card);
    }

    private static JSONObject firstUsableCard(StubServer server, int userid, int cardtype) {
        for (JSONObject card : cards(server).where("userid", userid)) {
            if (card.getIntValue("cardtype") == cardtype && usable(card)) {
                return card;
            }
        }
        return null;
    }

    private static void useCard(StubServer server, JSONObject card, int doctorUserid) {
        card.put("cardstatus", CARD_USED);
        card.put("doctorid", doctorUserid);
        card.put("happentime", now());
        JSONObject doctor = doctors(server).first("userid", doctorUserid);
        card.put("cardusedesc", "用于" + (doctor == null ? "" : doctor.getString("doctorname")) + "医师的问诊服务");
    }

    private static void unlockCard(StubServer server, JSONObject apply) {
        JSONObject card = cards(server).get(apply.getIntValue("applycardid"));
        if (card != null && card.getIntValue("cardstatus") == CARD_LOCKED) {
            card.put("cardstatus", CARD_USABLE);
        }
    }

    /** 可用问医卡数: the user's usable, unexpired week and month cards. */
    private Object getValidCardByUserid(StubServer server, Request req) {
        int me = Session.user(server, req).getIntValue("userid");
        int week = 0, month = 0;
        for (JSONObject card : cards(server).where("userid", me)) {
            if (usable(card)) {
                if (card.getIntValue("cardtype") == WEEK_CARD) {
                    week++;
                } else if (card.getIntValue("cardtype") == MONTH_CARD) {
                    month++;
                }
            }
        }
        JSONObject counts = new JSONObject(true);
        counts.put("weekcardcnt", week);
        counts.put("monthcardcnt", month);
        return Result.ok(counts);
    }

    /** 某类问医卡: the user's unexpired cards of askdoctorcard.cardtype, whatever their status. */
    private Object getValidCardListByUseridAndType(StubServer server, Request req) {
        int me = Session.user(server, req).getIntValue("userid");
        int type = req.intParam("askdoctorcard.cardtype", 0);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject card : cards(server).where("userid", me)) {
            if (card.getIntValue("cardtype") == type && unexpired(card)) {
                list.add(card);
            }
        }
        return Result.ok(list);
    }

    /**
     * 领取问医卡: one card a day while a card activity runs (its type, valid 30 days); no running
     * activity gives 26, a second card the same day 27. Doctors get none (1).
     */
    private Object largessDoctorCardActivity(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        if (user.getIntValue("isdoctor") == 1) {
            return Result.code(Session.FAILED);
        }
        int me = user.getIntValue("userid");
        String today = today();
        JSONObject running = null;
        for (JSONObject activity : cardActivities(server).all()) {
            if (activity.getString("startdate").compareTo(today) <= 0 && activity.getString("enddate").compareTo(today) >= 0) {
                running = activity;
            }
        }
        if (running == null) {
            return Result.code(ACTIVITY_OVER);
        }
        for (JSONObject card : cards(server).where("userid", me)) {
            if (card.getIntValue("activityid") == running.getIntValue("activityid")
                    && card.getString("createtime").startsWith(today)) {
                return Result.code(ALREADY_GOT_TODAY);
            }
        }
        JSONObject card = new JSONObject(true);
        card.put("userid", me);
        card.put("cardtype", running.getIntValue("cardtype"));
        card.put("cardstatus", CARD_USABLE);
        card.put("createtime", now());
        card.put("validdate", LocalDate.now().plusDays(30).toString());
        card.put("activityid", running.getIntValue("activityid"));
        cards(server).insert(card);
        return Result.ok(card);
    }

    /**
     * 医生的问医卡使用情况: the cards used on the doctor (newest first, with the user's name), the
     * counts of all, this month's and last month's by type, and the number of patients.
     */
    private Object getCardUseDesc(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        if (user.getIntValue("isdoctor") != 1) {
            return Result.code(Session.FAILED);
        }
        int me = user.getIntValue("userid");
        String thisMonth = YearMonth.now().toString();
        String lastMonth = YearMonth.now().minusMonths(1).toString();
        int[] all = new int[3], cur = new int[3], last = new int[3];
        Set<Integer> patients = new HashSet<Integer>();
        List<JSONObject> used = new ArrayList<JSONObject>();
        for (JSONObject card : cards(server).where("doctorid", me)) {
            if (card.getIntValue("cardstatus") != CARD_USED) {
                continue;
            }
            int type = card.getIntValue("cardtype") == MONTH_CARD ? MONTH_CARD : WEEK_CARD;
            String time = card.getString("happentime");
            all[type]++;
            if (time != null && time.startsWith(thisMonth)) {
                cur[type]++;
            } else if (time != null && time.startsWith(lastMonth)) {
                last[type]++;
            }
            patients.add(card.getIntValue("userid"));
            JSONObject row = new JSONObject(true);
            row.putAll(card);
            JSONObject patient = UserArea.users(server).get(card.getIntValue("userid"));
            row.put("username", patient == null ? "" : patient.getString("username"));
            used.add(row);
        }
        used.sort((a, b) -> String.valueOf(b.getString("happentime")).compareTo(String.valueOf(a.getString("happentime"))));
        JSONObject desc = new JSONObject(true);
        desc.put("usedesc", used);
        desc.put("allWeekCardCnt", all[WEEK_CARD]);
        desc.put("allMonthCardCnt", all[MONTH_CARD]);
        desc.put("curWeekCardCnt", cur[WEEK_CARD]);
        desc.put("curMonthCardCnt", cur[MONTH_CARD]);
        desc.put("lastWeekCardCnt", last[WEEK_CARD]);
        desc.put("lastMonthCardCnt", last[MONTH_CARD]);
        desc.put("patientCnt", patients.size());
        return Result.ok(desc);
    }

    // ---------------------------------------------------------------- 医生

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Double number(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 医生资料: by doctorid, or else by the doctor's userid; a list of the one doctor (empty when
     * none). A doctor with certification records of which none is approved yet gives 30.
     */
    private Object getDoctorInfo(StubServer server, Request req) {
        JSONObject doctor = req.param("doctorid") != null
                ? doctors(server).get(req.intParam("doctorid", 0))
                : doctors(server).first("userid", req.intParam("userid", 0));
        List<JSONObject> infos = approveInfos(server).where("userid",
                doctor != null ? doctor.getIntValue("userid") : req.intParam("userid", 0));
        boolean approved = false;
        for (JSONObject info : infos) {
            approved |= info.getIntValue("checkstate") == 1;
        }
        if (!infos.isEmpty() && !approved) {
            return Result.code(NOT_APPROVED);
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (doctor != null) {
            list.add(doctor);
        }
        return Result.ok(list);
    }

    /**
     * 附近医师: the doctors with a place, nearest first, each with its distance from longitude and
     * latitude ("1.25km"); with distance (km) only those that near. No position gives 1.
     */
    private Object nearDoctor(StubServer server, Request req) {
        Session.user(server, req);
        Double lat = number(req.param("latitude")), lon = number(req.param("longitude"));
        if (lat == null || lon == null) {
            return Result.code(Session.FAILED);
        }
        double limit = req.param("distance") == null ? Double.MAX_VALUE : req.intParam("distance", 0);
        List<JSONObject> near = new ArrayList<JSONObject>();
        Map<JSONObject, Double> km = new LinkedHashMap<JSONObject, Double>();
        for (JSONObject doctor : doctors(server).all()) {
            Double dlat = number(doctor.getString("latitude")), dlon = number(doctor.getString("longitude"));
            if (dlat == null || dlon == null) {
                continue;
            }
            double d = distanceKm(lat, lon, dlat, dlon);
            if (d <= limit) {
                JSONObject row = new JSONObject(true);
                row.putAll(doctor);
                row.put("distance", String.format("%.2fkm", d));
                km.put(row, d);
                near.add(row);
            }
        }
        near.sort((a, b) -> Double.compare(km.get(a), km.get(b)));
        return Result.ok(near);
    }

    // ---------------------------------------------------------------- 处方

    private static Table drugs(StubServer server) {
        return server.store().table("drugs", "drugid");
    }

    /** A drug as a prescription item (PrescriptionItem's names). */
    private static JSONObject item(JSONObject drug) {
        JSONObject item = new JSONObject(true);
        item.put("drugid", drug.getIntValue("drugid"));
        item.put("drugname", drug.getString("drugname"));
        item.put("brandname", drug.getString("drugaliasname"));
        item.put("filepath", drug.getString("imgfilepath"));
        item.put("factoryName", drug.getString("drugfactoryname"));
        item.put("specifications", drug.getString("specifications"));
        item.put("isprescribe", drug.getIntValue("isprescribe"));
        item.put("salesvolume", drug.getIntValue("salesvolume"));
        Object price = drug.get("minprice");
        item.put("priceStr", price == null ? "无报价" : "¥" + price);
        return item;
    }

    /** The ids of the drugs sold by pharmacies within NEAR_KM of the user (pharmacies rows with a drugids list). */
    private static Set<Integer> drugsNear(StubServer server, JSONObject user) {
        Set<Integer> ids = new HashSet<Integer>();
        Double lat = user == null ? null : number(user.getString("latitude"));
        Double lon = user == null ? null : number(user.getString("longitude"));
        if (lat == null || lon == null) {
            return ids;
        }
        for (JSONObject pharmacy : server.store().table("pharmacies", "pharmacyid").all()) {
            Double plat = number(pharmacy.getString("latitude")), plon = number(pharmacy.getString("longitude"));
            JSONArray sold = pharmacy.getJSONArray("drugids");
            if (plat != null && plon != null && sold != null && distanceKm(lat, lon, plat, plon) <= NEAR_KM) {
                for (int i = 0; i < sold.size(); i++) {
                    ids.add(sold.getIntValue(i));
                }
            }
        }
        return ids;
    }

    /**
     * 开处方时找药: the drugs whose name or alias contains drugname, split by whether a pharmacy
     * near the patient (userid) sells them: collectPharmacys (near) and notCollectPharmacys.
     */
    private Object queryCollectDrug(StubServer server, Request req) {
        String name = req.param("drugname");
        JSONObject patient = UserArea.users(server).get(req.intParam("userid", 0));
        Set<Integer> near = drugsNear(server, patient);
        List<JSONObject> in = new ArrayList<JSONObject>(), out = new ArrayList<JSONObject>();
        for (JSONObject drug : drugs(server).all()) {
            String alias = drug.getString("drugaliasname");
            if (name != null && (drug.getString("drugname").contains(name) || alias != null && alias.contains(name))) {
                (near.contains(drug.getIntValue("drugid")) ? in : out).add(item(drug));
            }
        }
        JSONObject found = new JSONObject(true);
        found.put("collectPharmacys", in);
        found.put("notCollectPharmacys", out);
        return Result.ok(found);
    }

    /**
     * 医生开处方: the sender (userid + token) must be a doctor (else 28 with resultObj 0); the
     * title, description, patient (mypres.userid) and the drugids / cnts (",") and notes ("^")
     * lists of one length are needed (else 1, resultObj 0). Answers the new prescription's id.
     */
    private Object insertMyprescriptioninfo(StubServer server, Request req) {
        JSONObject doctor = Session.user(server, req);
        JSONObject refused = Result.code(NOT_A_DOCTOR);
        refused.put("resultObj", 0);
        if (doctor.getIntValue("isdoctor") != 1) {
            return refused;
        }
        JSONObject failed = Result.code(Session.FAILED);
        failed.put("resultObj", 0);
        JSONObject patient = UserArea.users(server).get(req.intParam("mypres.userid", 0));
        String title = req.param("mypres.prescriptiontitle"), desc = req.param("mypres.prescriptiondesc");
        String drugids = req.param("drugids"), cnts = req.param("cnts"), notes = req.param("notes");
        if (patient == null || title == null || desc == null || drugids == null || cnts == null || notes == null) {
            return failed;
        }
        String[] ids = drugids.split(","), counts = cnts.split(","), texts = notes.split("\\^", -1);
        if (ids.length != counts.length || ids.length != texts.length) {
            return failed;
        }
        JSONArray details = new JSONArray();
        try {
            for (int i = 0; i < ids.length; i++) {
                int drugid = Integer.parseInt(ids[i].trim());
                int count = Integer.parseInt(counts[i].trim());
                if (drugs(server).get(drugid) == null || count <= 0) {
                    return failed;
                }
                JSONObject detail = new JSONObject(true);
                detail.put("detailid", i + 1);
                detail.put("drugid", drugid);
                detail.put("count", count);
                detail.put("note", texts[i]);
                details.add(detail);
            }
        } catch (NumberFormatException e) {
            return failed;
        }
        JSONObject pres = new JSONObject(true);
        pres.put("userid", patient.getIntValue("userid"));
        pres.put("doctorid", doctor.getIntValue("userid"));
        pres.put("patientid", req.intParam("mypres.patientid", 0));
        pres.put("prescriptiontitle", title);
        pres.put("prescriptiondesc", desc);
        pres.put("treattime", System.currentTimeMillis());
        pres.put("details", details);
        prescriptions(server).insert(pres);
        return Result.ok(pres.getIntValue("prescriptionid"));
    }

    /** A prescription as the app reads it (ManagePrescriptionBean): doctor's name, the drugs with count and note, imagelist null. */
    private static JSONObject prescriptionView(StubServer server, JSONObject pres) {
        JSONObject view = new JSONObject(true);
        view.put("prescriptionid", pres.getIntValue("prescriptionid"));
        view.put("userid", pres.getIntValue("userid"));
        view.put("prescriptiontitle", pres.getString("prescriptiontitle"));
        view.put("prescriptiondesc", pres.getString("prescriptiondesc"));
        view.put("treattime", pres.getLongValue("treattime"));
        JSONObject doctor = doctors(server).first("userid", pres.getIntValue("doctorid"));
        JSONObject doctorUser = UserArea.users(server).get(pres.getIntValue("doctorid"));
        view.put("doctorname", doctor != null ? doctor.getString("doctorname") : doctorUser == null ? "" : doctorUser.getString("username"));
        JSONArray details = pres.getJSONArray("details");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; details != null && i < details.size(); i++) {
            JSONObject detail = details.getJSONObject(i);
            JSONObject drug = drugs(server).get(detail.getIntValue("drugid"));
            JSONObject item = drug == null ? new JSONObject(true) : item(drug);
            item.put("detailid", detail.getIntValue("detailid"));
            item.put("drugid", detail.getIntValue("drugid"));
            item.put("count", detail.getIntValue("count"));
            item.put("note", detail.getString("note"));
            list.add(item);
        }
        view.put("detailList", list);
        view.put("detailcnt", list.size());
        return view;
    }

    /** 处方详情: mypres.prescriptionid (else 1). */
    private Object selectMypresByPrimaryKey(StubServer server, Request req) {
        JSONObject pres = prescriptions(server).get(req.intParam("mypres.prescriptionid", 0));
        return pres == null ? Result.code(Session.FAILED) : Result.ok(prescriptionView(server, pres));
    }

    /** 我的处方: the user's uploaded cases (with their pictures) and the doctors' prescriptions for them, newest first. */
    private Object queryPrescriptionInfoByUserId(StubServer server, Request req) {
        int me = Session.user(server, req).getIntValue("userid");
        List<JSONObject> list = new ArrayList<JSONObject>();
        list.addAll(cases(server).where("userid", me));
        for (JSONObject pres : prescriptions(server).where("userid", me)) {
            list.add(prescriptionView(server, pres));
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("treattime"), a.getLongValue("treattime")));
        return Result.ok(list);
    }

    /**
     * 上传处方笺: treattime (yyyy-MM-dd, not after today), pres.casedesc and the pictures presImage0,
     * presImage1... (at least one) are needed, else 1. The pictures are kept and served.
     */
    private Object savePrescriptionInfo(StubServer server, Request req) {
        int me = Session.user(server, req).getIntValue("userid");
        String desc = req.param("pres.casedesc");
        LocalDate day;
        try {
            String[] ymd = String.valueOf(req.param("treattime")).split("-");
            day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        } catch (RuntimeException e) {
            return Result.code(Session.FAILED);
        }
        List<Request.Upload> pictures = new ArrayList<Request.Upload>();
        for (Map.Entry<String, Request.Upload> e : req.files.entrySet()) {
            if (e.getKey().startsWith("presImage") && e.getValue().bytes.length > 0) {
                pictures.add(e.getValue());
            }
        }
        if (desc == null || desc.trim().isEmpty() || pictures.isEmpty() || day.isAfter(LocalDate.now())) {
            return Result.code(Session.FAILED);
        }
        JSONObject row = new JSONObject(true);
        row.put("userid", me);
        row.put("treattime", java.sql.Timestamp.valueOf(day.atStartOfDay()).getTime());
        row.put("casedesc", desc);
        cases(server).insert(row);
        JSONArray images = new JSONArray();
        for (int i = 0; i < pictures.size(); i++) {
            String path = "upload/prescription/" + row.getIntValue("caseid") + "_" + i + ".jpg";
            server.publish(path, pictures.get(i).bytes, "image/jpeg");
            JSONObject image = new JSONObject(true);
            image.put("imageid", i + 1);
            image.put("caseid", row.getIntValue("caseid"));
            image.put("imagepath", path);
            images.add(image);
        }
        row.put("imagelist", images);
        return Result.ok(row.getIntValue("caseid"));
    }

    // ---------------------------------------------------------------- 医生认证

    /** 执业证号: at least 10 characters, the first two letters. */
    static boolean practiceNumberOk(String num) {
        return num != null && num.length() >= 10 && Character.isLetter(num.charAt(0)) && num.charAt(0) < 128
                && Character.isLetter(num.charAt(1)) && num.charAt(1) < 128;
    }

    /** The doctorapproveinfo.* fields, checked (name, practice number's form, 18-place id number, hospital, office, introduction); null when one is wrong. */
    private static JSONObject approveFields(Request req) {
        JSONObject info = new JSONObject(true);
        for (String field : new String[]{"approvename", "practicenum", "idnum", "hname", "dname", "introduce"}) {
            String value = req.param("doctorapproveinfo." + field);
            if (value == null || value.trim().isEmpty()) {
                return null;
            }
            info.put(field, value.trim());
        }
        if (!practiceNumberOk(info.getString("practicenum")) || info.getString("idnum").length() < 18) {
            return null;
        }
        return info;
    }

    /** Keeps an uploaded picture and answers its address, or null when none came. */
    private static String keep(StubServer server, Request req, String name, String folder) {
        Request.Upload file = req.file(name);
        if (file == null || file.bytes.length == 0) {
            return null;
        }
        String path = "upload/" + folder + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        server.publish(path, file.bytes, "image/jpeg");
        return path;
    }

    /** 认证资料: the user's records, newest first. */
    private Object selectDoctorapproveinfo(StubServer server, Request req) {
        int me = Session.user(server, req).getIntValue("userid");
        List<JSONObject> list = approveInfos(server).where("userid", me);
        list.sort((a, b) -> Integer.compare(b.getIntValue("approveid"), a.getIntValue("approveid")));
        return Result.ok(list);
    }

    /**
     * 提交认证资料: a record under review gives 22; wrong fields or no ID picture (idfile, or the one
     * sent before) give 1. The record goes under review (checkstate 0) and the user becomes a
     * doctor; a user who was not one loses the friendships and cards of a plain user. Answers the user.
     */
    private Object insertSelective(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        int me = user.getIntValue("userid");
        JSONObject old = null;
        for (JSONObject info : approveInfos(server).where("userid", me)) {
            if (info.getIntValue("checkstate") == 0) {
                return Result.code(UNDER_REVIEW);
            }
            old = info;
        }
        JSONObject info = approveFields(req);
        if (info == null) {
            return Result.code(Session.FAILED);
        }
        String idurl = keep(server, req, "idfile", "idcard");
        if (idurl == null) {
            idurl = old == null ? null : old.getString("idurl");
        }
        if (idurl == null) {
            return Result.code(Session.FAILED);
        }
        JSONObject row = old != null ? old : new JSONObject(true);
        row.put("userid", me);
        row.putAll(info);
        row.put("idurl", idurl);
        row.put("checkstate", 0);
        if (old == null) {
            approveInfos(server).insert(row);
        }
        if (user.getIntValue("isdoctor") != 1) {
            for (JSONObject apply : applies(server).where("applyuserid", me)) {
                applies(server).delete(apply.getIntValue("applyid"));
            }
            for (JSONObject card : cards(server).where("userid", me)) {
                cards(server).delete(card.getIntValue("cardid"));
            }
        }
        user.put("isdoctor", 1);
        user.put("checkstate", 0);
        return Result.ok(user);
    }

    /**
     * 医生注册: like userreg (the phone's code checked by validateMessage and sent again as
     * validateCode, else 15; a number no user has, else 5) with the certification fields and the
     * ID picture (else 1). Makes a doctor user (under review) with the 500 points of a new account,
     * and the record; answers 4 and the user.
     */
    private Object doctorreg(StubServer server, Request req) {
        String phone = req.param("userInfo.phonenumber");
        String passwd = req.param("userInfo.passwd");
        if (phone == null || passwd == null) {
            return Result.code(Session.FAILED);
        }
        Table users = UserArea.users(server);
        if (users.first("phonenumber", phone) != null) {
            return Result.code(UserArea.PHONE_USED);
        }
        JSONObject code = UserArea.codeRow(server, phone, req.param("validateCode"));
        if (code == null || !code.getBooleanValue("validated")) {
            return Result.code(UserArea.CODE_WRONG);
        }
        JSONObject info = approveFields(req);
        if (info == null || req.file("idfile") == null || req.file("idfile").bytes.length == 0) {
            return Result.code(Session.FAILED);
        }
        UserArea.smsCodes(server).delete(code.getIntValue("smsid"));
        JSONObject user = new JSONObject(true);
        user.put("username", req.param("userInfo.username"));
        user.put("realname", info.getString("approvename"));
        user.put("passwd", passwd);
        user.put("phonenumber", phone);
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        user.put("sex", req.param("userInfo.sex"));
        user.put("isdoctor", 1);
        user.put("checkstate", 0);
        user.put("blacklist", 0);
        for (String field : new String[]{"imei", "appversion", "phonesystemversion", "phonetype", "pushclientid", "uid"}) {
            user.put(field, req.param("userInfo." + field));
        }
        String avatar = keep(server, req, "uploadImage", "avatar");
        user.put("imageurl", avatar == null ? "" : avatar);
        users.insert(user);
        UserArea.giveRegisterScore(server, user);
        JSONObject row = new JSONObject(true);
        row.put("userid", user.getIntValue("userid"));
        row.putAll(info);
        row.put("idurl", keep(server, req, "idfile", "idcard"));
        row.put("checkstate", 0);
        approveInfos(server).insert(row);
        JSONObject answer = Result.code(UserArea.CODE_OK);
        answer.put("resultObj", user);
        return answer;
    }
}
