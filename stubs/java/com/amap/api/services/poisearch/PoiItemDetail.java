/* Stand-in for AMap services' place detail (a parameter type only). */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
