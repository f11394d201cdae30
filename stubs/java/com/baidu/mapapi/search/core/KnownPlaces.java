/*
 * Data of the Baidu search stand-ins (GeoCoder, PoiSearch): the search servers are not reached, so
 * the answers come from this small table of places around Wulin Square in Hangzhou (coordinates in
 * bd09ll, like the location stand-in's default). Tag "药店" marks a pharmacy, "地点" any other place.
 * The uids are the Baidu ids that the app's server maps to its pharmacies.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class KnownPlaces {

    public static final String PROVINCE = "浙江省";
    public static final String CITY = "杭州市";

    /** tag, uid, name, address, phone, district, latitude, longitude */
    private static final String[][] ROWS = {
        {"地点", "bd_pl_001", "武林广场", "杭州市下城区武林广场1号", "", "下城区", "30.274100", "120.164000"},
        {"地点", "bd_pl_002", "杭州剧院", "杭州市下城区武林广场29号", "0571-85000001", "下城区", "30.274640", "120.163063"},
        {"地点", "bd_pl_003", "浙江展览馆", "杭州市下城区延安路2号", "", "下城区", "30.273470", "120.164417"},
        {"地点", "bd_pl_004", "杭州大厦", "杭州市下城区武林广场21号", "0571-85000002", "下城区", "30.274909", "120.165666"},
        {"地点", "bd_pl_005", "武林门码头", "杭州市下城区环城北路8号", "", "下城区", "30.277248", "120.161293"},
        {"地点", "bd_pl_006", "凤起路地铁站", "杭州市下城区凤起路与延安路交叉口", "", "下城区", "30.270323", "120.164208"},
        {"地点", "bd_pl_007", "湖滨商圈", "杭州市上城区延安路98号", "", "上城区", "30.260610", "120.158793"},
        {"地点", "bd_pl_008", "文三路口", "杭州市西湖区文三路1号", "", "西湖区", "30.292086", "120.136925"},
        {"药店", "bd_ph_001", "武林大药房", "杭州市下城区延安路528号", "0571-85100001", "下城区", "30.275179", "120.164833"},
        {"药店", "bd_ph_002", "体育场路便民药房", "杭州市下城区体育场路210号", "0571-85100002", "下城区", "30.272211", "120.165562"},
        {"药店", "bd_ph_003", "凤起路平价药房", "杭州市下城区凤起路380号", "", "下城区", "30.270683", "120.162750"},
        {"药店", "bd_ph_004", "康宁药店(中山北路店)", "杭州市下城区中山北路310号", "0571-85100004", "下城区", "30.276798", "120.167228"},
        {"药店", "bd_ph_005", "仁心药房(环城北路店)", "杭州市下城区环城北路150号", "0571-85100005", "下城区", "30.278057", "120.162438"},
        {"药店", "bd_ph_006", "济生药店(庆春路店)", "杭州市上城区庆春路200号", "0571-85100006", "上城区", "30.266006", "120.166083"},
        {"药店", "bd_ph_007", "安康药房(湖滨店)", "杭州市上城区平海路60号", "", "上城区", "30.261510", "120.157752"},
        {"药店", "bd_ph_008", "惠民药房(文三路店)", "杭州市西湖区文三路88号", "0571-85100008", "西湖区", "30.292536", "120.137967"},
    };

    /** district, latitude, longitude of its centre */
    private static final String[][] DISTRICTS = {
        {"下城区", "30.281000", "120.170000"},
        {"上城区", "30.242500", "120.169000"},
        {"西湖区", "30.259500", "120.130000"},
        {"拱墅区", "30.319500", "120.142000"},
        {"江干区", "30.257000", "120.205000"},
    };

    private KnownPlaces() {
    }

    /** The places whose tag, name or address holds the keyword, within radius metres of the centre, nearest first. */
    public static List<PoiInfo> nearby(LatLng centre, String keyword, int radius) {
        List<PoiInfo> found = new ArrayList<>();
        for (String[] row : ROWS) {
            boolean match = keyword == null || keyword.isEmpty()
                    || row[0].contains(keyword) || row[2].contains(keyword) || row[3].contains(keyword);
            PoiInfo info = toPoiInfo(row);
            if (match && DistanceUtil.getDistance(centre, info.location) <= radius) {
                found.add(info);
            }
        }
        sortByDistance(found, centre);
        return found;
    }

    /** Every place, nearest first. */
    public static List<PoiInfo> all(LatLng centre) {
        List<PoiInfo> found = new ArrayList<>();
        for (String[] row : ROWS) {
            found.add(toPoiInfo(row));
        }
        sortByDistance(found, centre);
        return found;
    }

    /**
     * The point of an address in a city: a place whose address holds the text (or is held in it),
     * else the centre of the district the text names; null when neither is known.
     */
    public static LatLng locate(String city, String address) {
        if (city == null || address == null || city.trim().isEmpty() || address.trim().isEmpty()
                || !(CITY.contains(city.trim()) || city.trim().contains(CITY))) {
            return null;
        }
        String text = address.trim();
        for (String[] row : ROWS) {
            String local = row[3].substring(CITY.length());
            if (row[3].contains(text) || text.contains(local)) {
                return new LatLng(Double.parseDouble(row[6]), Double.parseDouble(row[7]));
            }
        }
        for (String[] district : DISTRICTS) {
            if (text.contains(district[0])) {
                return new LatLng(Double.parseDouble(district[1]), Double.parseDouble(district[2]));
            }
        }
        return null;
    }

    private static PoiInfo toPoiInfo(String[] row) {
        PoiInfo info = new PoiInfo();
        info.uid = row[1];
        info.name = row[2];
        info.address = row[3];
        info.phoneNum = row[4];
        info.city = CITY;
        info.location = new LatLng(Double.parseDouble(row[6]), Double.parseDouble(row[7]));
        return info;
    }

    private static void sortByDistance(List<PoiInfo> list, final LatLng centre) {
        Collections.sort(list, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(centre, a.location), DistanceUtil.getDistance(centre, b.location));
            }
        });
    }
}
