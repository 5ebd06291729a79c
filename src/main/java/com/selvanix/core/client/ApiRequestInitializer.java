/*
 * Configures every request created by ApiClient's request factory: the client's user agent at that
 * moment, no redirects, 8 s connect and 60 s read timeouts, and JSON parsing of responses.
 */
package com.selvanix.core.client;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.JsonObjectParser;

class ApiRequestInitializer implements HttpRequestInitializer {

	final ApiClient client;

	ApiRequestInitializer(ApiClient client) {
		this.client = client;
	}
	
	@Override
	public void initialize(HttpRequest request) {
		request.setSuppressUserAgentSuffix(true);
		HttpHeaders header = request.getHeaders();
		// A basic authorization header is added only when NetworkUtils reports free mode and a
		// proxy is set.
		if (NetworkUtils.isFreeNow()&&NetworkUtils.getProxy()!=null) {
			header.setBasicAuthentication("null", "null");
		}
		header.setUserAgent(client.userAgent);
		//禁止重定向
		request.setFollowRedirects(false);
		request.setConnectTimeout(8000);
		
		request.setReadTimeout(60000);
		
		request.setParser(new JsonObjectParser(ApiClient.jsonFactory));
	}

}
