/*
 * Integer tags naming the kind of request a RequestParameters describes. VolleyRequestManager sets
 * one per method, e.g. STATISTICS (6) in statisticsRequest and DELETEDRIVINGRECORD (17) in
 * deleteDrivingRecord.
 */
package com.letv.auto.userinfo.request;

public class RequestCode {

	public static class RequestType {

		/**
		 * The -1 sentinel lies outside the 1 to 17 range used by real request kinds.
		 */
		public final static int UNKNOWN = -1;
		public final static int CARSLIST = 1;
		public final static int TRAFFICLIMITED = 2;
		public final static int WEATHER = 3;
		public final static int APKUPDATECHECK = 4;
		public final static int INSTALLAPK = 5;
		public final static int STATISTICS = 6;
		public final static int CHECKCARRECORD = 7;
		public final static int GETCARGPS = 8;
		public final static int DRIVINGRECORD = 9;
		public final static int DRIVINGRECORDDETAILS = 10;
		public final static int PUSH_LOCATION_MSG = 11;
		public final static int CITY_LIST_VER = 12;
		public final static int CITY_LIST = 13;
		public final static int CITY_TEMPLATE = 14;
		public final static int CITY_VIOLATION = 15;
		public final static int VIOLATION_GPS = 16;
		public final static int DELETEDRIVINGRECORD = 17;
	}
}
