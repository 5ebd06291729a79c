/*
 * Holds a response's raw body text and status code; StatisticsDataHelper parses responseBody as
 * JSON.
 */
package com.letv.auto.userinfo.request;

public class ResponseParameters {

	public String responseBody;
	public int responseCode;

}
