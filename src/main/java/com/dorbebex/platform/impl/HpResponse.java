/*
 * Parses a JSON reply into code, message and details, counting it a success only when the base
 * response succeeded and code is "0", and puts details into the object given to onResponseCreate.
 */
package com.dorbebex.platform.impl;

import com.dorbebex.common.net.DefaultResponse;
import com.dorbebex.common.parser.JsonParser;
import com.dorbebex.platform.utils.HpLog;

import org.json.JSONObject;

public class HpResponse extends DefaultResponse {

	public static final String RESPONSE_SUCCESS = "0";
	protected String code;
	protected String message;

	private Object genericResult;

	@Override
	protected void parseBody(String body) {
		HpLog.getLog().e("response : " + body);
		try {
			JSONObject responseObject = new JSONObject(body);
			code = responseObject.optString("code");

			setMessage(responseObject.optString("message"));
			if (!success()) {
				setErrorMessage(message);
			}
			JSONObject detailsObject = responseObject.optJSONObject("details");

			// A String target is replaced by the details JSON text, a JSONObject by the details
			// object, anything else is filled by JsonParser.
			if (genericResult instanceof String) {
				genericResult = detailsObject.toString();
			} else if (genericResult instanceof JSONObject) {
				genericResult = detailsObject;
			} else {
				JsonParser.parseJson(genericResult, detailsObject);
			}

		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
			success(false);
			setErrorMessage(message);
			HpLog.getLog().e("message : " + message);
		}
	}

	public <T> void onResponseCreate(T result) {
		this.genericResult = result;
	}

	@Override
	public boolean success() {
		if (super.success() && RESPONSE_SUCCESS.equals(code)) {
			return true;
		} else {
			return false;
		}
	}

	public String getCode() {
		return code;
	}

	public HpResponse setCode(String code) {
		this.code = code;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
