/*
 * Wraps a JSONObject as an INavigationHistory so the JSON task storage can pass navigation data
 * around and unwrap it again.
 */
package com.renvaro.business.tasks.json;

import com.renvaro.business.tasks.INavigationHistory;

import org.json.JSONObject;

public class JsonNavigationHistory implements INavigationHistory {
	private JSONObject jsonData;
	
	public JsonNavigationHistory(JSONObject jsonData) {
		this.jsonData = jsonData;
	}
	
	public JSONObject getJSONData() {
		return jsonData;
	}
}
