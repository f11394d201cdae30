// Stand-in for the app's server: the area of consultdoctorAction!*, hospitalInfoAction!addNewService, orderinfo!orderingFaceToFace.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConsultArea implements Area {

    private static final String PREFIX = "interf/consultdoctor/consultdoctorAction!";
    /** 每页条数 of the consultation records. */
    private static final int PAGE_SIZE = 10;
    /** 患者有问诊记录, 不能删除. */
    private static final int PATIENT_HAS_RECORDS = 33;
    /** 药店不在营业时间内. */
    private static final int PHARMACY_CLOSED = 24;
    /** The four kinds of doctor (doctortype 0-3) under their names in addNewService's answer. */
    private static final String[] KINDS = {"doctor", "health", "drugDoctor", "psychology"};

    /** 问诊记录 (seed: data/consultrecords.json), keyed by mid: status 0 unpaid, 1 paid. */
    public static Table records(StubServer server) {
        return server.store().table("consultrecords", "mid");
    }

    /** 诊断建议模板 (seed: data/diagnosistemplates.json), keyed by templateid. */
    public static Table templates(StubServer server) {
        return server.store().table("diagnosistemplates", "templateid");
    }

    /** 医生积分记录 (seed: data/doctorscores.json), keyed by scoreid. */
    public static Table doctorScores(StubServer server) {
        return server.store().table("doctorscores", "scoreid");
    }

    /** 患者 (seed: data/patients.json), keyed by patientid; each belongs to a user. */
    public static Table patients(StubServer server) {
        return server.store().table("patients", "patientid");
    }

    @Override
    public void register(final StubServer server) {
        server.action(PREFIX + "getConsultdoctorRecordByDoctor.a", req -> getConsultdoctorRecordByDoctor(server, req));
        server.action(PREFIX + "confirmPayed.a", req -> confirmPayed(server, req));
        server.action(PREFIX + "getDiagnosistemplateList.a", req -> getDiagnosistemplateList(server, req));
        server.action(PREFIX + "insertDiagnosistemplate.a", req -> insertDiagnosistemplate(server, req));
        server.action(PREFIX + "deleteDiagnosistemplate.a", req -> deleteDiagnosistemplate(server, req));
        server.action(PREFIX + "queryDoctorScoreList.a", req -> queryDoctorScoreList(server, req));
        server.action(PREFIX + "queryDoctorScoreDetail.a", req -> queryDoctorScoreDetail(server, req));
        server.action(PREFIX + "getDoctorInfoByUserid.a", req -> getDoctorInfoByUserid(server, req));
        server.action(PREFIX + "insertPatientinfo.a", req -> insertPatientinfo(server, req));
        server.action(PREFIX + "updatePatientinfoById.a", req -> updatePatientinfoById(server, req));
        server.action(PREFIX + "deletePatientinfo.a", req -> deletePatientinfo(server, req));
        server.action(PREFIX + "getPatientinfoListByUserid.a", req -> getPatientinfoListByUserid(server, req));
        server.action(PREFIX + "consultPurchaseDrug.a", req -> consultPurchaseDrug(server, req));
        server.action("interf/hospital/hospitalInfoAction!addNewService.a", req -> addNewService(server, req));
        server.action("interf/orderinfo/orderinfo!orderingFaceToFace.a", req -> orderingFaceToFace(server, req));
    }

    /**
     * 与某医生的问诊记录: the user's records with doctoruserid, newest first, PAGE_SIZE a page
     * (page counts from 0); "total" is the number of all of them.
     */
    private Object getConsultdoctorRecordByDoctor(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        int doctoruserid = req.intParam("doctoruserid", 0);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject record : records(server).where("userid", user.getIntValue("userid"))) {
            if (record.getIntValue("doctoruserid") == doctoruserid) {
                found.add(record);
            }
        }
        found.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("time")).reversed());
        int from = Math.max(0, req.intParam("page", 0)) * PAGE_SIZE;
        List<JSONObject> page = from >= found.size() ? new ArrayList<JSONObject>()
                : found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
        JSONObject answer = Result.ok(page);
        answer.put("total", found.size());
        return answer;
    }

    /**
     * 确认已支付: the user's record mid whose payid is the one sent becomes paid (status 1);
     * another user's record, an unknown one or a wrong payid gives resultCode 1.
     */
    private Object confirmPayed(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        JSONObject record = records(server).get(req.intParam("mid", 0));
        if (record == null || record.getIntValue("userid") != user.getIntValue("userid")
                || record.getIntValue("payid") != req.intParam("payid", -1)) {
            return Result.code(Session.FAILED);
        }
        record.put("status", 1);
        return Result.ok(null);
    }

    /** 诊断建议模板列表: the user's templates in the order they were saved. */
    private Object getDiagnosistemplateList(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        return Result.ok(templates(server).where("userid", user.getIntValue("userid")));
    }

    /** 保存模板: a template needs its content (else resultCode 1); answers the new template. */
    private Object insertDiagnosistemplate(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        String content = req.param("diagnosistemplate.templatecontent");
        if (content == null) {
            return Result.code(Session.FAILED);
        }
        JSONObject row = new JSONObject(true);
        row.put("templateid", 0);
        row.put("userid", user.getIntValue("userid"));
        row.put("templatetitle", req.param("diagnosistemplate.templatetitle"));
        row.put("templatecontent", content);
        return Result.ok(templates(server).insert(row));
    }

    /** 删除模板: only one of the user's own templates (else resultCode 1). */
    private Object deleteDiagnosistemplate(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        JSONObject row = templates(server).get(req.intParam("templateid", 0));
        if (row == null || row.getIntValue("userid") != user.getIntValue("userid")) {
            return Result.code(Session.FAILED);
        }
        templates(server).delete(row.getIntValue("templateid"));
        return Result.ok(null);
    }

    /**
     * 医生积分: scoreList holds the user's points a month (monthdate "yyyy-MM", scorecnt the sum),
     * newest month first; receiveScore is all the points the user has received.
     */
    private Object queryDoctorScoreList(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        Map<String, Integer> months = new LinkedHashMap<String, Integer>();
        int received = 0;
        for (JSONObject score : doctorScores(server).where("userid", user.getIntValue("userid"))) {
            String month = score.getString("scoredate").substring(0, 7);
            int value = score.getIntValue("scorevalue");
            months.put(month, (months.containsKey(month) ? months.get(month) : 0) + value);
            if (value > 0) {
                received += value;
            }
        }
        List<String> keys = new ArrayList<String>(months.keySet());
        keys.sort(Comparator.reverseOrder());
        JSONArray scoreList = new JSONArray();
        for (String month : keys) {
            JSONObject row = new JSONObject(true);
            row.put("monthdate", month);
            row.put("scorecnt", months.get(month));
            scoreList.add(row);
        }
        JSONObject obj = new JSONObject(true);
        obj.put("scoreList", scoreList);
        obj.put("receiveScore", received);
        return Result.ok(obj);
    }

    /** 某月积分明细: the user's points records of monthdate ("yyyy-MM"), newest first. */
    private Object queryDoctorScoreDetail(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        String month = req.param("monthdate");
        if (month == null) {
            return Result.code(Session.FAILED);
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject score : doctorScores(server).where("userid", user.getIntValue("userid"))) {
            if (score.getString("scoredate").startsWith(month)) {
                found.add(score);
            }
        }
        found.sort(Comparator.comparing((JSONObject s) -> s.getString("scoredate")).reversed());
        return Result.ok(found);
    }

    /** 医生资料: the doctor whose user is doctoruserid (resultCode 1 when that user is no doctor). */
    private Object getDoctorInfoByUserid(StubServer server, Request req) {
        Session.user(server, req);
        JSONObject doctor = AskDoctorArea.doctors(server).first("userid", req.intParam("doctoruserid", 0));
        return doctor == null ? Result.code(Session.FAILED) : Result.ok(doctor);
    }

    /** 添加患者: name, sex and an age above 0 are needed (else resultCode 1); answers the patient. */
    private Object insertPatientinfo(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        JSONObject row = new JSONObject(true);
        row.put("patientid", 0);
        row.put("userid", user.getIntValue("userid"));
        row.put("phonenumber", user.getString("phonenumber"));
        if (!readPatient(req, row)) {
            return Result.code(Session.FAILED);
        }
        return Result.ok(patients(server).insert(row));
    }

    /** 修改患者: one of the user's own patients, with the same checks as adding one. */
    private Object updatePatientinfoById(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        JSONObject row = patients(server).get(req.intParam("patientinfo.patientid", 0));
        if (row == null || row.getIntValue("userid") != user.getIntValue("userid")) {
            return Result.code(Session.FAILED);
        }
        JSONObject changed = new JSONObject(true);
        changed.putAll(row);
        if (!readPatient(req, changed)) {
            return Result.code(Session.FAILED);
        }
        row.putAll(changed);
        return Result.ok(row);
    }

    /** The patientinfo.* fields of the request into row; false when name, sex or age is missing. */
    private static boolean readPatient(Request req, JSONObject row) {
        String name = req.param("patientinfo.patientname");
        String sex = req.param("patientinfo.sex");
        int age = req.intParam("patientinfo.age", 0);
        if (name == null || sex == null || age <= 0) {
            return false;
        }
        row.put("patientname", name);
        row.put("sex", sex);
        row.put("age", age);
        String weight = req.param("patientinfo.weight");
        try {
            row.put("weight", weight == null ? 0f : Float.parseFloat(weight));
        } catch (NumberFormatException e) {
            return false;
        }
        for (String field : new String[]{"medicalhistory", "heredityallergy", "longusedrugnames"}) {
            String value = req.params.get("patientinfo." + field);
            row.put(field, value == null ? "" : value);
        }
        return true;
    }

    /** 删除患者: one of the user's own patients without consultation records (those give 33). */
    private Object deletePatientinfo(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        JSONObject row = patients(server).get(req.intParam("patientid", 0));
        if (row == null || row.getIntValue("userid") != user.getIntValue("userid")) {
            return Result.code(Session.FAILED);
        }
        if (!records(server).where("patientid", row.getIntValue("patientid")).isEmpty()) {
            return Result.code(PATIENT_HAS_RECORDS);
        }
        patients(server).delete(row.getIntValue("patientid"));
        return Result.ok(null);
    }

    /** 患者列表: the user's patients in the order they were added. */
    private Object getPatientinfoListByUserid(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        return Result.ok(patients(server).where("userid", user.getIntValue("userid")));
    }

    /**
     * 找医生: the certified doctors in four lists by doctortype (doctor, health, drugDoctor,
     * psychology), nearest to longitude/latitude first, each with its distance; departinfo holds
     * the departments of those doctors.
     */
    private Object addNewService(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        double lat = number(req.param("latitude"), number(user.getString("latitude"), Double.NaN));
        double lng = number(req.param("longitude"), number(user.getString("longitude"), Double.NaN));
        List<List<JSONObject>> kinds = new ArrayList<List<JSONObject>>();
        for (int i = 0; i < KINDS.length; i++) {
            kinds.add(new ArrayList<JSONObject>());
        }
        Map<Integer, JSONObject> departs = new LinkedHashMap<Integer, JSONObject>();
        for (JSONObject doctor : AskDoctorArea.doctors(server).all()) {
            JSONObject doctorUser = UserArea.users(server).get(doctor.getIntValue("userid"));
            int type = doctor.getIntValue("doctortype");
            if (doctorUser == null || doctorUser.getIntValue("checkstate") != 1 || type < 0 || type >= KINDS.length) {
                continue;
            }
            double dLat = number(doctor.getString("latitude"), number(doctorUser.getString("latitude"), Double.NaN));
            double dLng = number(doctor.getString("longitude"), number(doctorUser.getString("longitude"), Double.NaN));
            double meters = meters(lat, lng, dLat, dLng);
            JSONObject row = new JSONObject(true);
            row.putAll(doctor);
            row.put("distance", Double.isNaN(meters) ? "" : distanceText(meters));
            row.put("meters", Double.isNaN(meters) ? Double.MAX_VALUE : meters);
            kinds.get(type).add(row);
            if (doctor.getIntValue("departid") > 0 && !departs.containsKey(doctor.getIntValue("departid"))) {
                JSONObject depart = new JSONObject(true);
                depart.put("departid", doctor.getIntValue("departid"));
                depart.put("departname", doctor.getString("dname"));
                departs.put(doctor.getIntValue("departid"), depart);
            }
        }
        JSONObject obj = new JSONObject(true);
        obj.put("departinfo", new ArrayList<JSONObject>(departs.values()));
        for (int i = 0; i < KINDS.length; i++) {
            List<JSONObject> list = kinds.get(i);
            list.sort(Comparator.comparingDouble((JSONObject d) -> d.getDoubleValue("meters")));
            for (JSONObject d : list) {
                d.remove("meters");
            }
            obj.put(KINDS[i], list);
        }
        return Result.ok(obj);
    }

    /**
     * 一键购药: the user's prescription is ordered at the pharmacy, at its prices; a pharmacy outside
     * its opening hours gives 24; an unknown prescription or pharmacy, or a drug the pharmacy does
     * not sell, resultCode 1. Answers the order id.
     */
    private Object consultPurchaseDrug(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        JSONObject pharmacy = ShopArea.pharmacies(server).get(req.intParam("pharmacyid", 0));
        JSONObject prescription = AskDoctorArea.prescriptions(server).get(req.intParam("prescriptionid", 0));
        if (pharmacy == null || prescription == null
                || prescription.getIntValue("userid") != user.getIntValue("userid")) {
            return Result.code(Session.FAILED);
        }
        if (!isOpen(pharmacy)) {
            return Result.code(PHARMACY_CLOSED);
        }
        List<JSONObject> lines = new ArrayList<JSONObject>();
        JSONArray details = prescription.getJSONArray("details");
        for (int i = 0; details != null && i < details.size(); i++) {
            JSONObject detail = details.getJSONObject(i);
            JSONObject item = onSale(server, pharmacy.getIntValue("pharmacyid"), detail.getIntValue("drugid"));
            JSONObject line = item == null ? null
                    : orderLine(server, detail.getIntValue("drugid"), Math.max(1, detail.getIntValue("count")), item.getFloatValue("price"));
            if (line == null) {
                return Result.code(Session.FAILED);
            }
            lines.add(line);
        }
        if (lines.isEmpty()) {
            return Result.code(Session.FAILED);
        }
        return Result.ok(newOrder(server, user.getIntValue("userid"), pharmacy, lines).getIntValue("orderid"));
    }

    /**
     * 面对面下单: drugids, cnts, prices, ishots and pharmacyids are comma lists of one entry a drug
     * line; the lines become one order a pharmacy for the patient's user, at the pharmacy's prices.
     * Unequal lists, a bad number, an unknown patient or a drug the pharmacy does not sell give
     * resultCode 1. Answers the (first) order id.
     */
    private Object orderingFaceToFace(StubServer server, Request req) {
        Session.user(server, req);
        JSONObject patient = patients(server).get(req.intParam("patientinfo.patientid", 0));
        String[] drugids = split(req.param("drugids"));
        String[] cnts = split(req.param("cnts"));
        String[] prices = split(req.param("prices"));
        String[] pharmacyids = split(req.param("pharmacyids"));
        if (patient == null || drugids.length == 0 || cnts.length != drugids.length
                || prices.length != drugids.length || pharmacyids.length != drugids.length) {
            return Result.code(Session.FAILED);
        }
        Map<Integer, List<JSONObject>> byPharmacy = new LinkedHashMap<Integer, List<JSONObject>>();
        try {
            for (int i = 0; i < drugids.length; i++) {
                int pharmacyid = Integer.parseInt(pharmacyids[i].trim());
                int cnt = Integer.parseInt(cnts[i].trim());
                float price = Float.parseFloat(prices[i].trim());
                int drugid = Integer.parseInt(drugids[i].trim());
                JSONObject item = onSale(server, pharmacyid, drugid);
                if (item == null || cnt <= 0 || price < 0) {
                    return Result.code(Session.FAILED);
                }
                JSONObject line = orderLine(server, drugid, cnt, item.getFloatValue("price"));
                if (line == null) {
                    return Result.code(Session.FAILED);
                }
                if (!byPharmacy.containsKey(pharmacyid)) {
                    byPharmacy.put(pharmacyid, new ArrayList<JSONObject>());
                }
                byPharmacy.get(pharmacyid).add(line);
            }
        } catch (NumberFormatException e) {
            return Result.code(Session.FAILED);
        }
        int first = 0;
        for (Map.Entry<Integer, List<JSONObject>> e : byPharmacy.entrySet()) {
            JSONObject order = newOrder(server, patient.getIntValue("userid"), ShopArea.pharmacies(server).get(e.getKey()), e.getValue());
            if (first == 0) {
                first = order.getIntValue("orderid");
            }
        }
        return Result.ok(first);
    }

    /** The pharmacy's stock row of the drug when it is on sale there, else null. */
    private static JSONObject onSale(StubServer server, int pharmacyid, int drugid) {
        for (JSONObject item : ShopArea.stock(server).where("pharmacyid", pharmacyid)) {
            if (item.getIntValue("drugid") == drugid && item.getIntValue("isvalid") == 1) {
                return item;
            }
        }
        return null;
    }

    /** A drug line of an order at price (whole yuan); null for an unknown drug. */
    private static JSONObject orderLine(StubServer server, int drugid, int num, float price) {
        JSONObject drug = LookupArea.drugs(server).get(drugid);
        if (drug == null) {
            return null;
        }
        JSONObject line = new JSONObject(true);
        line.put("drugid", drugid);
        line.put("drugname", drug.getString("drugname"));
        line.put("brandname", drug.getString("drugaliasname"));
        line.put("specifications", drug.getString("specifications"));
        line.put("filepath", drug.getString("imgfilepath"));
        line.put("price", (int) Math.round(price));
        line.put("num", num);
        return line;
    }

    /** A new order (state 0, picked up at the pharmacy) of the user, in the shop area's orders table. */
    private static JSONObject newOrder(StubServer server, int userid, JSONObject pharmacy, List<JSONObject> lines) {
        int money = 0;
        for (JSONObject line : lines) {
            money += line.getIntValue("price") * line.getIntValue("num");
        }
        JSONObject order = new JSONObject(true);
        order.put("userid", userid);
        order.put("pharmacyinfoid", pharmacy.getIntValue("pharmacyid"));
        order.put("pharmacyname", pharmacy.getString("pharmacyname"));
        order.put("isdelivergoods", pharmacy.getIntValue("isdelivergoods"));
        order.put("receiveway", 0);
        order.put("addressid", 0);
        order.put("caseid", 0);
        order.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        order.put("orderstate", 0);
        order.put("cntmoney", money);
        order.put("drugList", new JSONArray(new ArrayList<Object>(lines)));
        ShopArea.addFlow(order, "订单已提交,等待药店确认");
        return ShopArea.orders(server).insert(order);
    }

    /** Whether now is within the pharmacy's opening hours ("HH:mm" opentime-closetime; none: always). */
    private static boolean isOpen(JSONObject pharmacy) {
        String open = pharmacy.getString("opentime");
        String close = pharmacy.getString("closetime");
        if (open == null || close == null || open.isEmpty() || close.isEmpty()) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        String time = String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        return open.compareTo(close) <= 0 ? time.compareTo(open) >= 0 && time.compareTo(close) < 0
                : time.compareTo(open) >= 0 || time.compareTo(close) < 0;
    }

    private static String[] split(String list) {
        return list == null || list.trim().isEmpty() ? new String[0] : list.split(",");
    }

    private static double number(String text, double def) {
        try {
            return text == null || text.trim().isEmpty() ? def : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Distance in metres on the earth's surface; NaN when a position is missing. */
    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String distanceText(double meters) {
        return meters < 1000 ? Math.round(meters) + "m" : String.format(Locale.US, "%.2fkm", meters / 1000);
    }
}
