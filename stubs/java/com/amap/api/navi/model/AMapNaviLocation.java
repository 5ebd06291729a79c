/* Stand-in for AMap Navi's guidance position (a parameter type only). */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
