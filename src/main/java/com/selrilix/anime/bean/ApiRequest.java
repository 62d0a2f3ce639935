/*
 * Carries a request's URL, body and parameter map; only the parameters can be read back, and
 * setParams keeps the caller's map itself, so later changes to that map show through.
 */
package com.selrilix.anime.bean;

import java.util.HashMap;

public class ApiRequest {
	private String url;
	private String body;
	private HashMap<String, String> params;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
