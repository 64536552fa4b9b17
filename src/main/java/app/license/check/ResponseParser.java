/*
 * Parses the JSON text of a response broadcast into the ServiceResponse that
 * DrmClient.processSdkResponse dispatches on. Absent top-level fields keep their defaults, so a
 * missing responseId gives -1, which matches no case there.
 */
package app.license.check;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseParser {
  /**
   * Throws JSONException when the text is not a JSON object or a present field has the wrong type;
   * DrmClient reports that as a parser error.
   */
  public static ServiceResponse parse(String responseText) throws JSONException {
    int responseId = -1;
    String packageName = null;
    String libraryVersionName = null;
    int libraryVersionCode = 0;
    Map<String, String> responseMap = new HashMap<>();

    JSONObject jsonObject = new JSONObject(responseText);
    if (jsonObject.has("responseId"))
      responseId = jsonObject.getInt("responseId");

    if (jsonObject.has("packageName"))
      packageName = jsonObject.getString("packageName");

    if (jsonObject.has("libraryVersionName"))
      libraryVersionName = jsonObject.getString("libraryVersionName");

    if (jsonObject.has("libraryVersionCode"))
      libraryVersionCode = jsonObject.getInt("libraryVersionCode");

    // Every responseMap value is read as a string, so the nested ActionDialog JSON arrives as text
    // for DrmDialog.parse.
    if (jsonObject.has("responseMap")) {
      JSONObject responseMapObject = jsonObject.getJSONObject("responseMap");
      Iterator<String> keyIterator = responseMapObject.keys();
      String key;
      while (keyIterator.hasNext()) {
        key = keyIterator.next();
        responseMap.put(key, responseMapObject.getString(key));
      }
    }
    return new ServiceResponse(responseId, packageName, libraryVersionName, libraryVersionCode, responseMap);
  }
}
