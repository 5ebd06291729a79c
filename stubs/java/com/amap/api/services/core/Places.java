/*
 * Stand-in for the place data behind the AMap servers (search, tips, reverse geocoding), which
 * can't be had here: a small list of places, and the distance on the earth between two points.
 */
package com.amap.api.services.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class Places {
    /** name|category|city|district|address|latitude|longitude */
    private static final String[] DATA = {
            "天安门广场|风景名胜|北京|东城区|东长安街|39.9031|116.3976",
            "北京站|火车站|北京|东城区|毛家湾胡同甲13号|39.9029|116.4270",
            "北京西站|火车站|北京|丰台区|莲花池东路118号|39.8949|116.3213",
            "首都国际机场|机场|北京|顺义区|首都机场路|40.0799|116.6031",
            "中关村|商务区|北京|海淀区|中关村大街|39.9834|116.3162",
            "国贸商城|购物|北京|朝阳区|建国门外大街1号|39.9087|116.4594",
            "王府井百货|购物|北京|东城区|王府井大街255号|39.9145|116.4108",
            "颐和园|风景名胜|北京|海淀区|新建宫门路19号|39.9999|116.2755",
            "北京大学|学校|北京|海淀区|颐和园路5号|39.9869|116.3059",
            "中石化加油站(东直门)|加油站|北京|东城区|东直门外大街|39.9413|116.4350",
            "中石油加油站(建国门)|加油站|北京|东城区|建国门内大街|39.9075|116.4340",
            "中石化加油站(西直门)|加油站|北京|西城区|西直门外大街|39.9405|116.3520",
            "全聚德烤鸭店(前门)|餐饮|北京|东城区|前门大街30号|39.8985|116.3979",
            "东来顺饭庄(王府井)|餐饮|北京|东城区|王府井大街198号|39.9130|116.4105",
            "王府井地下停车场|停车场|北京|东城区|王府井大街|39.9140|116.4120",
            "北京协和医院|医院|北京|东城区|帅府园1号|39.9120|116.4170",
            "东方明珠|风景名胜|上海|浦东新区|世纪大道1号|31.2397|121.4998",
            "上海虹桥站|火车站|上海|闵行区|申贵路1500号|31.1942|121.3200",
            "人民广场|风景名胜|上海|黄浦区|人民大道|31.2304|121.4737",
            "中石化加油站(延安路)|加油站|上海|静安区|延安中路|31.2270|121.4560",
            "广州塔|风景名胜|广州|海珠区|阅江西路222号|23.1066|113.3245",
            "广州南站|火车站|广州|番禺区|石壁街道|22.9890|113.2690",
            "深圳北站|火车站|深圳|龙华区|致远中路|22.6096|114.0293",
    };

    public static final int NAME = 0, CATEGORY = 1, CITY = 2, DISTRICT = 3, ADDRESS = 4;

    public static List<String[]> all() {
        List<String[]> list = new ArrayList<>();
        for (String row : DATA) {
            list.add(row.split("\\|"));
        }
        return list;
    }

    public static LatLonPoint point(String[] place) {
        return new LatLonPoint(Double.parseDouble(place[5]), Double.parseDouble(place[6]));
    }

    /** The place nearest to the point, or null when none lies within 50 km. */
    public static String[] nearest(double lat, double lng) {
        String[] best = null;
        double bestDistance = 50000;
        for (String[] place : all()) {
            double d = distance(lat, lng, point(place).getLatitude(), point(place).getLongitude());
            if (d < bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** The servers' result code: 0 when the host is online, else 27 (network error). */
    public static int resultCode(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() ? 0 : 27;
    }

    /** Whether a place is in the city (null or empty: any city). */
    public static boolean inCity(String[] place, String city) {
        return city == null || city.isEmpty() || city.contains(place[CITY]);
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
