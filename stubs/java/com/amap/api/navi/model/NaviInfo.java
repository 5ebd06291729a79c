/* Stand-in for AMap Navi's older guidance update (a parameter type only). */
package com.amap.api.navi.model;

public class NaviInfo {
}
