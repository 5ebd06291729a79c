/*
 * Mutable holder for one HTTP request: query parameters, type code, method, URL and body.
 */
package com.letv.auto.userinfo.request;

import java.util.HashMap;

public class RequestParameters {

	public HashMap<String, String> httpParams;	

	public int requestCode;
	public String method;
	public String url;
	public Object body;
}
