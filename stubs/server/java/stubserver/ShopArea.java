// Stand-in for the app's server: the area of pharmacy!*, shoppingcart!*, orderinfo!*, receiptaddressAction!*, userAction!setdefaultaddress.
//
// Tables of this area:
//   pharmacies (seed data/pharmacies.json, key pharmacyid): pharmacyname, baiduid (the Baidu uid of
//     the place), address, tel, qq, latitude, longitude (text, bd09ll), isdelivergoods (1 free
//     delivery), send (1 delivers overnight), distance (free delivery radius in metres, 0 any).
//   stock (seed data/stock.json, key stockid): pharmacyid, drugid (a row of the look-up area's
//     drugs table: drugname, drugaliasname (the brand), specifications, isprescribe, imgfilepath),
//     price (yuan), isvalid (1 on sale, 0 taken off).
//   carts (key cartid): userid, pharmacyid, drugid, num, deliveryaddress.
//   addresses (seed data/addresses.json, key addressid): userid, receiptman, mobilenumber, tel,
//     zipcode, province, city, county, street, detail, addresscode. The user's default is
//     users.defaultaddressid; answers carry isdefaultaddress 0 for it and 1 for the others.
//   orders (seed data/orders.json, key orderid), one row per order of one pharmacy, whoever writes it:
//     userid, pharmacyinfoid, pharmacyname, isdelivergoods, receiveway (0 自取, 1 药店配送, 2 快递),
//     addressid, caseid, createtime ("yyyy-MM-dd HH:mm:ss"; a seed row may give daysago instead),
//     orderstate (0 待发货, 2 待付款, 3 or 4 待收货, 1 or 5-8 完成/退货), cntmoney (whole yuan:
//     drugs + freight - score deduction), confirmremark (the latest flow content),
//     drugList [{drugid, drugname, brandname, specifications, filepath, price (whole yuan), num}],
//     orderflowlist [{flowtime, content}] oldest first (a seed entry may give daysago instead of flowtime;
//     an order without it has had no flow yet).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ShopArea implements Area {

    private static final String PHARMACY = "interf/pharmacy/pharmacy!";
    private static final String CART = "interf/shoppingcart/shoppingcart!";
    private static final String ORDER = "interf/orderinfo/orderinfo!";
    private static final String ADDRESS = "interf/receiptaddress/receiptaddressAction!";
    /** Rows a page of getDrugByPharmacy. */
    private static final int PAGE_SIZE = 10;
    /** Freight of a pharmacy without free delivery, as the order screen shows it. */
    private static final int FREIGHT = 10;
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final long DAY = 24L * 3600 * 1000;

    public static Table pharmacies(StubServer server) {
        return server.store().table("pharmacies", "pharmacyid");
    }

    public static Table stock(StubServer server) {
        return server.store().table("stock", "stockid");
    }

    public static Table carts(StubServer server) {
        return server.store().table("carts", "cartid");
    }

    public static Table addresses(StubServer server) {
        return server.store().table("addresses", "addressid");
    }

    /** The orders (see the row shape above); seed rows given in days ago get their times here. */
    public static Table orders(StubServer server) {
        Table orders = server.store().table("orders", "orderid");
        for (JSONObject order : orders.all()) {
            if (order.containsKey("daysago")) {
                order.put("createtime", time(order.getIntValue("daysago")));
                order.remove("daysago");
            }
            JSONArray flows = order.getJSONArray("orderflowlist");
            for (int i = 0; flows != null && i < flows.size(); i++) {
                JSONObject flow = flows.getJSONObject(i);
                if (flow.containsKey("daysago")) {
                    flow.put("flowtime", time(flow.getIntValue("daysago")));
                    flow.remove("daysago");
                }
            }
        }
        return orders;
    }

    /** Adds a flow entry (now) to the order and makes it the order's latest message. */
    public static void addFlow(JSONObject order, String content) {
        JSONArray flows = order.getJSONArray("orderflowlist");
        if (flows == null) {
            flows = new JSONArray();
            order.put("orderflowlist", flows);
        }
        JSONObject flow = new JSONObject(true);
        flow.put("flowtime", time(0));
        flow.put("content", content);
        flows.add(flow);
        order.put("confirmremark", content);
    }

    @Override
    public void register(final StubServer server) {
        server.action(PHARMACY + "getPharmacyIdByBaiduid.a", req -> getPharmacyIdByBaiduid(server, req));
        server.action(PHARMACY + "getDrugByPharmacy.a", req -> getDrugByPharmacy(server, req));
        server.action(PHARMACY + "findPharmacy.a", req -> findPharmacy(server, req));
        server.action(CART + "joinShoppingcart.a", req -> joinShoppingcart(server, req));
        server.action(CART + "showShoppingcart.a", req -> showShoppingcart(server, req));
        server.action(CART + "updateShoppingcart.a", req -> updateShoppingcart(server, req));
        server.action(CART + "removeShoppingcart.a", req -> removeShoppingcart(server, req));
        server.action(ORDER + "ordering.a", req -> ordering(server, req));
        server.action(ORDER + "selectOrderinfo.a", req -> selectOrderinfo(server, req));
        server.action(ORDER + "confirmGoods.a", req -> confirmGoods(server, req));
        server.action(ORDER + "selectOrderflowinfo.a", req -> selectOrderflowinfo(server, req));
        server.action(ADDRESS + "selectByPrimaryKey.a", req -> selectAddresses(server, req));
        server.action(ADDRESS + "insertSelective.a", req -> saveAddress(server, req, true));
        server.action(ADDRESS + "updateByPrimaryKeySelective.a", req -> saveAddress(server, req, false));
        server.action(ADDRESS + "deleteByPrimaryKey.a", req -> deleteAddress(server, req));
        server.action("interf/user/userAction!setdefaultaddress.a", req -> setdefaultaddress(server, req));
    }

    // ---- pharmacies ----

    /**
     * 百度uid对应的药店: baiduidstr is the uids joined by commas (a trailing comma allowed); the
     * answer holds one "pharmacyid-send-distance" per uid in the same order, "0-0-0" for a place
     * that is not one of ours.
     */
    private Object getPharmacyIdByBaiduid(StubServer server, Request req) {
        String uids = req.params.get("baiduidstr");
        if (uids == null) {
            return Result.code(Session.FAILED);
        }
        List<String> answer = new ArrayList<String>();
        for (String uid : uids.split(",")) {
            JSONObject pharmacy = uid.isEmpty() ? null : pharmacies(server).first("baiduid", uid);
            answer.add(pharmacy == null ? "0-0-0" : pharmacy.getIntValue("pharmacyid") + "-"
                    + pharmacy.getIntValue("send") + "-" + pharmacy.getIntValue("distance"));
        }
        return Result.ok(String.join(",", answer));
    }

    /**
     * 药店的药品: the pharmacy's drugs on sale whose name, alias or pinyin holds drugname, 10 a
     * page (page from 0), with the number of all matches as "total".
     */
    private Object getDrugByPharmacy(StubServer server, Request req) {
        JSONObject pharmacy = pharmacies(server).get(req.intParam("pharmacyid", 0));
        if (pharmacy == null) {
            return Result.code(Session.FAILED);
        }
        String key = req.param("drugname");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject item : stock(server).where("pharmacyid", pharmacy.getIntValue("pharmacyid"))) {
            JSONObject drug = drug(server, item.getIntValue("drugid"));
            if (item.getIntValue("isvalid") == 1 && drug != null && (key == null
                    || contains(drug, "drugname", key) || contains(drug, "drugaliasname", key)
                    || contains(drug, "drugpinyinname", key) || contains(drug, "drugpinyinminname", key))) {
                found.add(offer(drug, pharmacy, item));
            }
        }
        int page = Math.max(0, req.intParam("page", 0));
        int from = Math.min(found.size(), page * PAGE_SIZE);
        JSONObject answer = Result.ok(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)));
        answer.put("total", found.size());
        return answer;
    }

    /** 有售某药的药店: the pharmacies selling drugid, nearest the given point first (without one, by id). */
    private Object findPharmacy(StubServer server, Request req) {
        JSONObject drug = drug(server, req.intParam("drugid", 0));
        if (drug == null) {
            return Result.code(Session.FAILED);
        }
        final double[] centre = point(req.param("latitude"), req.param("longitude"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject item : stock(server).where("drugid", drug.getIntValue("drugid"))) {
            JSONObject pharmacy = pharmacies(server).get(item.getIntValue("pharmacyid"));
            if (item.getIntValue("isvalid") == 1 && pharmacy != null) {
                found.add(offer(drug, pharmacy, item));
            }
        }
        if (centre != null) {
            found.sort((a, b) -> Double.compare(distance(centre, a), distance(centre, b)));
        }
        return Result.ok(found);
    }

    /** A drug as sold by a pharmacy (the app's DrugsBean), its price as the app shows it. */
    private static JSONObject offer(JSONObject drug, JSONObject pharmacy, JSONObject item) {
        JSONObject row = new JSONObject(true);
        row.put("drugid", drug.getIntValue("drugid"));
        row.put("drugname", drug.getString("drugname"));
        row.put("drugaliasname", drug.getString("drugaliasname"));
        row.put("specifications", drug.getString("specifications"));
        row.put("isprescribe", drug.getIntValue("isprescribe"));
        row.put("price", "￥" + new DecimalFormat("#.00").format(item.getDoubleValue("price")) + "元");
        for (String field : new String[]{"pharmacyid", "pharmacyname", "address", "tel", "qq", "baiduid",
                "latitude", "longitude", "isdelivergoods"}) {
            row.put(field, pharmacy.get(field));
        }
        return row;
    }

    // ---- the cart ----

    /**
     * 加入购物车: shoppingcart.drugid, pharmacyid, num (and deliveryaddress) for the session user. The
     * pharmacy must have the drug on sale and num be positive, else 1; the same drug of the same
     * pharmacy adds to the line already there. Answers the cart line.
     */
    private Object joinShoppingcart(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        int drugid = req.intParam("shoppingcart.drugid", 0);
        int pharmacyid = req.intParam("shoppingcart.pharmacyid", 0);
        int num = req.intParam("shoppingcart.num", 0);
        if (onSale(server, pharmacyid, drugid) == null || num <= 0) {
            return Result.code(Session.FAILED);
        }
        JSONObject line = cartLine(server, user.getIntValue("userid"), pharmacyid, drugid);
        if (line == null) {
            line = new JSONObject(true);
            line.put("userid", user.getIntValue("userid"));
            line.put("pharmacyid", pharmacyid);
            line.put("drugid", drugid);
            line.put("num", 0);
            carts(server).insert(line);
        }
        line.put("num", line.getIntValue("num") + num);
        if (req.intParam("shoppingcart.deliveryaddress", 0) > 0) {
            line.put("deliveryaddress", req.intParam("shoppingcart.deliveryaddress", 0));
        }
        return Result.ok(cartItem(server, line));
    }

    /** 购物车: the session user's lines grouped by pharmacy, each line with its drug, price and isvalid. */
    private Object showShoppingcart(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
        for (JSONObject line : carts(server).where("userid", user.getIntValue("userid"))) {
            JSONObject pharmacy = pharmacies(server).get(line.getIntValue("pharmacyid"));
            if (pharmacy == null) {
                continue;
            }
            JSONObject group = groups.get(pharmacy.getIntValue("pharmacyid"));
            if (group == null) {
                group = new JSONObject(true);
                group.put("pharmacyid", pharmacy.getIntValue("pharmacyid"));
                group.put("pharmacyname", pharmacy.getString("pharmacyname"));
                group.put("isdelivergoods", pharmacy.getIntValue("isdelivergoods"));
                group.put("drugList", new JSONArray());
                groups.put(pharmacy.getIntValue("pharmacyid"), group);
            }
            group.getJSONArray("drugList").add(cartItem(server, line));
        }
        return Result.ok(new ArrayList<JSONObject>(groups.values()));
    }

    /** 修改数量: shoppingcart.cartid (a line of the session user) and shoppingcart.num (1 or more), else 1. */
    private Object updateShoppingcart(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        JSONObject line = carts(server).get(req.intParam("shoppingcart.cartid", 0));
        int num = req.intParam("shoppingcart.num", 0);
        if (line == null || line.getIntValue("userid") != user.getIntValue("userid") || num <= 0) {
            return Result.code(Session.FAILED);
        }
        line.put("num", num);
        return Result.ok(cartItem(server, line));
    }

    /** 删除: cartidStr, cart ids joined by commas, all lines of the session user; else nothing goes and 1. */
    private Object removeShoppingcart(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        List<JSONObject> lines = new ArrayList<JSONObject>();
        String ids = req.params.get("cartidStr");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JSONObject line = id.trim().matches("\\d+") ? carts(server).get(Integer.parseInt(id.trim())) : null;
            if (line == null || line.getIntValue("userid") != user.getIntValue("userid")) {
                return Result.code(Session.FAILED);
            }
            lines.add(line);
        }
        if (lines.isEmpty()) {
            return Result.code(Session.FAILED);
        }
        for (JSONObject line : lines) {
            carts(server).delete(line.getIntValue("cartid"));
        }
        return Result.ok(lines.size());
    }

    private static JSONObject cartLine(StubServer server, int userid, int pharmacyid, int drugid) {
        for (JSONObject line : carts(server).where("userid", userid)) {
            if (line.getIntValue("pharmacyid") == pharmacyid && line.getIntValue("drugid") == drugid) {
                return line;
            }
        }
        return null;
    }

    /** A cart line as the app reads it (ShoppingCartChildBean). */
    private static JSONObject cartItem(StubServer server, JSONObject line) {
        JSONObject drug = drug(server, line.getIntValue("drugid"));
        JSONObject pharmacy = pharmacies(server).get(line.getIntValue("pharmacyid"));
        JSONObject item = stockItem(server, line.getIntValue("pharmacyid"), line.getIntValue("drugid"));
        JSONObject row = new JSONObject(true);
        row.put("cartid", line.getIntValue("cartid"));
        row.put("drugid", line.getIntValue("drugid"));
        row.put("drugname", drug == null ? "" : drug.getString("drugname"));
        row.put("brandname", drug == null ? "" : drug.getString("drugaliasname"));
        row.put("specifications", drug == null ? "" : drug.getString("specifications"));
        row.put("isprescribe", drug == null ? 0 : drug.getIntValue("isprescribe"));
        row.put("filepath", drug == null ? "" : drug.getString("imgfilepath"));
        row.put("price", item == null ? 0 : item.getDoubleValue("price"));
        row.put("num", line.getIntValue("num"));
        row.put("pharmacyid", line.getIntValue("pharmacyid"));
        row.put("pharmacyname", pharmacy == null ? "" : pharmacy.getString("pharmacyname"));
        row.put("isdelivergoods", pharmacy == null ? 0 : pharmacy.getIntValue("isdelivergoods"));
        row.put("isvalid", item != null && item.getIntValue("isvalid") == 1 && drug != null ? 1 : 0);
        return row;
    }

    // ---- orders ----

    /**
     * 下单: pharmacyids, drugids, cnts (and prices) joined by commas name the session user's cart
     * lines and how many of each to order; every one must be in the cart (at least that many) and on
     * sale, else 1 and nothing changes. Each
     * pharmacy gets one order (state 0) priced from its stock, plus freight and less the points of
     * scoredeductions[pharmacyid] (100 a yuan, at most the user's points); what is ordered leaves the cart.
     * receiveway 1 (药店配送) needs an address of the user. Answers the new order ids.
     */
    private Object ordering(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        int userid = user.getIntValue("userid");
        String[] pharmacyids = split(req.param("pharmacyids"));
        String[] drugids = split(req.param("drugids"));
        String[] cnts = split(req.param("cnts"));
        if (pharmacyids.length == 0 || pharmacyids.length != drugids.length || drugids.length != cnts.length) {
            return Result.code(Session.FAILED);
        }
        int receiveway = req.intParam("receiveway", 0);
        JSONObject address = addresses(server).get(req.intParam("addressid", 0));
        if (receiveway == 1 && (address == null || address.getIntValue("userid") != userid)) {
            return Result.code(Session.FAILED);
        }
        Map<Integer, List<JSONObject>> byPharmacy = new LinkedHashMap<Integer, List<JSONObject>>();
        for (int i = 0; i < pharmacyids.length; i++) {
            if (!pharmacyids[i].matches("\\d+") || !drugids[i].matches("\\d+") || !cnts[i].matches("\\d+")) {
                return Result.code(Session.FAILED);
            }
            int pharmacyid = Integer.parseInt(pharmacyids[i]);
            JSONObject line = cartLine(server, userid, pharmacyid, Integer.parseInt(drugids[i]));
            int num = Integer.parseInt(cnts[i]);
            if (line == null || onSale(server, pharmacyid, line.getIntValue("drugid")) == null
                    || num <= 0 || num > line.getIntValue("num")) {
                return Result.code(Session.FAILED);
            }
            JSONObject ordered = new JSONObject(true);
            ordered.putAll(line);
            ordered.put("num", num);
            byPharmacy.computeIfAbsent(pharmacyid, k -> new ArrayList<JSONObject>()).add(ordered);
        }
        int points = 0;
        for (Map.Entry<Integer, List<JSONObject>> group : byPharmacy.entrySet()) {
            points += Math.max(0, req.intParam("scoredeductions[" + group.getKey() + "]", 0));
        }
        if (points > user.getIntValue("scorecnt")) {
            return Result.code(Session.FAILED);
        }
        List<Integer> orderids = new ArrayList<Integer>();
        for (Map.Entry<Integer, List<JSONObject>> group : byPharmacy.entrySet()) {
            JSONObject pharmacy = pharmacies(server).get(group.getKey());
            JSONObject order = new JSONObject(true);
            order.put("userid", userid);
            order.put("pharmacyinfoid", group.getKey());
            order.put("pharmacyname", pharmacy.getString("pharmacyname"));
            order.put("isdelivergoods", pharmacy.getIntValue("isdelivergoods"));
            order.put("receiveway", receiveway);
            order.put("addressid", address == null ? 0 : address.getIntValue("addressid"));
            order.put("caseid", req.intParam("caseid", 0));
            order.put("createtime", time(0));
            order.put("orderstate", 0);
            JSONArray drugList = new JSONArray();
            double money = 0;
            for (JSONObject line : group.getValue()) {
                JSONObject item = cartItem(server, line);
                JSONObject orderLine = new JSONObject(true);
                for (String field : new String[]{"drugid", "drugname", "brandname", "specifications", "filepath"}) {
                    orderLine.put(field, item.get(field));
                }
                orderLine.put("price", (int) Math.round(item.getDoubleValue("price")));
                orderLine.put("num", item.getIntValue("num"));
                drugList.add(orderLine);
                money += item.getDoubleValue("price") * item.getIntValue("num");
                JSONObject cartLine = carts(server).get(line.getIntValue("cartid"));
                cartLine.put("num", cartLine.getIntValue("num") - line.getIntValue("num"));
                if (cartLine.getIntValue("num") <= 0) {
                    carts(server).delete(line.getIntValue("cartid"));
                }
            }
            int deduction = Math.max(0, req.intParam("scoredeductions[" + group.getKey() + "]", 0));
            money += (pharmacy.getIntValue("isdelivergoods") == 1 ? 0 : FREIGHT) - deduction / 100.0;
            order.put("cntmoney", (int) Math.round(Math.max(0, money)));
            order.put("drugList", drugList);
            addFlow(order, "订单已提交,等待药店确认");
            orders(server).insert(order);
            orderids.add(order.getIntValue("orderid"));
        }
        user.put("scorecnt", String.valueOf(user.getIntValue("scorecnt") - points));
        return Result.ok(orderids);
    }

    /**
     * 我的订单: the session user's orders of the last "days" days (all without it), newest first;
     * orderstate filters as the screen's tabs do: 0 未发货, 1 未付款, 2 未收货, 3 完成/退货 (none: all).
     */
    private Object selectOrderinfo(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        String filter = req.param("orderstate");
        List<Integer> states = filter == null ? null : filter.equals("0") ? Arrays.asList(0)
                : filter.equals("1") ? Arrays.asList(2) : filter.equals("2") ? Arrays.asList(3, 4)
                : filter.equals("3") ? Arrays.asList(1, 5, 6, 7, 8) : Arrays.<Integer>asList();
        int days = req.intParam("days", 0);
        String since = days > 0 ? time(days) : "";
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject order : orders(server).where("userid", user.getIntValue("userid"))) {
            if ((states == null || states.contains(order.getIntValue("orderstate")))
                    && String.valueOf(order.getString("createtime")).compareTo(since) >= 0) {
                JSONObject row = new JSONObject(true);
                for (String field : new String[]{"orderid", "pharmacyinfoid", "pharmacyname", "isdelivergoods",
                        "orderstate", "confirmremark", "cntmoney", "drugList"}) {
                    row.put(field, order.get(field));
                }
                found.add(row);
            }
        }
        found.sort((a, b) -> Integer.compare(b.getIntValue("orderid"), a.getIntValue("orderid")));
        return Result.ok(found);
    }

    /** 确认收货: orderinfo.orderid, an order of the session user that is 待收货 (3 or 4), becomes 完成 (1); else 1. */
    private Object confirmGoods(StubServer server, Request req) {
        JSONObject order = ownOrder(server, req);
        int state = order.getIntValue("orderstate");
        if (state != 3 && state != 4) {
            return Result.code(Session.FAILED);
        }
        order.put("orderstate", 1);
        addFlow(order, "您已确认收货,订单完成");
        return Result.ok(null);
    }

    /** 订单状态: orderinfo.orderid of the session user; its receiving way, pharmacy and flow, newest first. */
    private Object selectOrderflowinfo(StubServer server, Request req) {
        JSONObject order = ownOrder(server, req);
        JSONObject answer = new JSONObject(true);
        answer.put("orderid", order.getIntValue("orderid"));
        answer.put("receiveway", order.getIntValue("receiveway"));
        answer.put("pharmacyname", order.getString("pharmacyname"));
        List<Object> flows = new ArrayList<Object>();
        if (order.getJSONArray("orderflowlist") != null) {
            flows.addAll(order.getJSONArray("orderflowlist"));
        }
        java.util.Collections.reverse(flows);
        answer.put("orderflowlist", flows);
        return Result.ok(answer);
    }

    private static JSONObject ownOrder(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        JSONObject order = orders(server).get(req.intParam("orderinfo.orderid", 0));
        if (order == null || order.getIntValue("userid") != user.getIntValue("userid")) {
            throw Result.refuse(Session.FAILED);
        }
        return order;
    }

    // ---- addresses ----

    /** 收货地址: with receiptaddress.addressid that address of the session user, else all of the user's. */
    private Object selectAddresses(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        int addressid = req.intParam("receiptaddress.addressid", 0);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject address : addresses(server).where("userid", user.getIntValue("userid"))) {
            if (addressid <= 0 || address.getIntValue("addressid") == addressid) {
                JSONObject row = new JSONObject(true);
                row.putAll(address);
                row.put("isdefaultaddress", address.getIntValue("addressid") == user.getIntValue("defaultaddressid") ? 0 : 1);
                found.add(row);
            }
        }
        return Result.ok(found);
    }

    /**
     * 新增/修改收货地址: receiptaddress.* of the session user (a change names one of the user's
     * addresses and keeps what is not sent). Consignee, province, city, county, street, detail and a
     * mobile number of 11 digits are needed, else 1. isdefaultaddress 0 makes it the default, 1 stops
     * it being the default. Answers the address id and the user's defaultaddressid.
     */
    private Object saveAddress(StubServer server, Request req, boolean insert) {
        JSONObject user = Session.user(server, req);
        JSONObject address;
        if (insert) {
            address = new JSONObject(true);
            address.put("userid", user.getIntValue("userid"));
        } else {
            address = addresses(server).get(req.intParam("receiptaddress.addressid", 0));
            if (address == null || address.getIntValue("userid") != user.getIntValue("userid")) {
                return Result.code(Session.FAILED);
            }
        }
        JSONObject changed = new JSONObject(true);
        changed.putAll(address);
        for (String field : new String[]{"receiptman", "mobilenumber", "tel", "zipcode", "province", "city",
                "county", "street", "detail", "addresscode"}) {
            String value = req.params.get("receiptaddress." + field);
            if (value != null) {
                changed.put(field, value.trim());
            }
        }
        for (String field : new String[]{"receiptman", "province", "city", "county", "street", "detail"}) {
            if (changed.getString(field) == null || changed.getString(field).isEmpty()) {
                return Result.code(Session.FAILED);
            }
        }
        if (changed.getString("mobilenumber") == null || !MOBILE.matcher(changed.getString("mobilenumber")).matches()) {
            return Result.code(Session.FAILED);
        }
        address.putAll(changed);
        if (insert) {
            addresses(server).insert(address);
        }
        int flag = req.intParam("isdefaultaddress", 1);
        if (flag == 0) {
            user.put("defaultaddressid", address.getIntValue("addressid"));
        } else if (user.getIntValue("defaultaddressid") == address.getIntValue("addressid")) {
            user.put("defaultaddressid", 0);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("addressid", address.getIntValue("addressid"));
        answer.put("defaultaddressid", user.getIntValue("defaultaddressid"));
        return Result.ok(answer);
    }

    /** 删除收货地址: addressid; an unknown one gives 1. The owner's default falls back to none. */
    private Object deleteAddress(StubServer server, Request req) {
        JSONObject address = addresses(server).get(req.intParam("addressid", 0));
        if (address == null) {
            return Result.code(Session.FAILED);
        }
        addresses(server).delete(address.getIntValue("addressid"));
        JSONObject owner = UserArea.users(server).get(address.getIntValue("userid"));
        if (owner != null && owner.getIntValue("defaultaddressid") == address.getIntValue("addressid")) {
            owner.put("defaultaddressid", 0);
        }
        return Result.ok(null);
    }

    /** 设置默认地址: userInfo.defaultaddressid, one of the session user's addresses, else 1. */
    private Object setdefaultaddress(StubServer server, Request req) {
        JSONObject user = Session.user(server, req);
        JSONObject address = addresses(server).get(req.intParam("userInfo.defaultaddressid", 0));
        if (address == null || address.getIntValue("userid") != user.getIntValue("userid")) {
            return Result.code(Session.FAILED);
        }
        user.put("defaultaddressid", address.getIntValue("addressid"));
        return Result.ok(null);
    }

    // ---- helpers ----

    /** A row of the look-up area's drugs table, or null. */
    private static JSONObject drug(StubServer server, int drugid) {
        return server.store().table("drugs", "drugid").get(drugid);
    }

    private static JSONObject stockItem(StubServer server, int pharmacyid, int drugid) {
        for (JSONObject item : stock(server).where("pharmacyid", pharmacyid)) {
            if (item.getIntValue("drugid") == drugid) {
                return item;
            }
        }
        return null;
    }

    /** The stock row when the pharmacy has the (known) drug on sale, else null. */
    private static JSONObject onSale(StubServer server, int pharmacyid, int drugid) {
        JSONObject item = stockItem(server, pharmacyid, drugid);
        return item != null && item.getIntValue("isvalid") == 1 && drug(server, drugid) != null
                && pharmacies(server).get(pharmacyid) != null ? item : null;
    }

    private static boolean contains(JSONObject row, String field, String key) {
        String value = row.getString(field);
        return value != null && value.toLowerCase().contains(key.toLowerCase());
    }

    private static String[] split(String joined) {
        return joined == null || joined.trim().isEmpty() ? new String[0] : joined.trim().split("\\s*,\\s*");
    }

    private static double[] point(String latitude, String longitude) {
        try {
            return new double[]{Double.parseDouble(latitude), Double.parseDouble(longitude)};
        } catch (RuntimeException e) { // absent or not a number
            return null;
        }
    }

    /** Metres from the point to the row's latitude/longitude (great circle). */
    private static double distance(double[] centre, JSONObject row) {
        double[] p = point(row.getString("latitude"), row.getString("longitude"));
        if (p == null) {
            return Double.MAX_VALUE;
        }
        double la1 = Math.toRadians(centre[0]), la2 = Math.toRadians(p[0]);
        double dLa = la2 - la1, dLo = Math.toRadians(p[1] - centre[1]);
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The time daysAgo days before now, "yyyy-MM-dd HH:mm:ss". */
    private static String time(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }
}
