/*
 * Holds one service reply: a response id, the package name, the library version name and code, and
 * a string map of response values. toString serializes all of it as JSON, with the map nested
 * under "responseMap", and falls back to Object's default string if building the JSON throws.
 */
package app.license.check;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ServiceResponse {

	private int responseId;
	private String packageName;
	private String libraryVersionName;
	private int libraryVersionCode;
	private Map<String, String> responseMap;

	public enum ResultCode {
		SERVICE_PARSER_ERROR,
		SERVICE_CONNECTION_ERROR,
		SERVICE_EXCEPTION_ERROR,
		SECURITY_THREAT,
		SERVICE_UNKNOWN_REQUEST_ERROR,
		SERVICE_SUBSCRIPTION_EXPIRED,
		SERVICE_SESSION_NOT_VALID,
		APP_NOT_VALID,
		APP_IS_VALID;
	}

	public ServiceResponse(int responseId, String packageName, String libraryVersionName, int libraryVersionCode, Map<String, String> responseMap) {
		this.responseId = responseId;
		this.packageName = packageName;
		this.libraryVersionName = libraryVersionName;
		this.libraryVersionCode = libraryVersionCode;
		this.responseMap = responseMap;
	}

	public int getResponseId() {
		return responseId;
	}

	public Map<String, String> getResponseMap() {
		return responseMap;
	}

	/**
	 * Builds an object from the four scalar fields plus a nested object holding each responseMap
	 * entry, for example {"responseId":3,...,"responseMap":{"k":"v"}}.
	 */
	private String toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("responseId", responseId);
		jsonObject.put("packageName", packageName);
		jsonObject.put("libraryVersionName", libraryVersionName);
		jsonObject.put("libraryVersionCode", libraryVersionCode);
		Iterator<String> it = responseMap.keySet().iterator();
		JSONObject responseMapJsonObject = new JSONObject();
		while (it.hasNext()) {
			String key = it.next();
			responseMapJsonObject.put(key, responseMap.get(key));
		}
		jsonObject.put("responseMap", responseMapJsonObject);
		return jsonObject.toString();
	}

	@Override
	public String toString() {
		try {
			return toJson();
		} catch (JSONException ex) {
			// Logging and then returning Object.toString keeps toString itself from throwing
			// JSONException.
			Logger.logException(ex);
			return super.toString();
		}
	}

}
