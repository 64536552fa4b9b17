/*
 * Builds the request payload that is broadcast to the store service and serializes it to JSON.
 * create gathers the package name, the signature hash, the library version and a map of device and
 * app details. toJson writes the fixed fields at the top level and the map under "requestMap".
 */
package app.license.check;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DrmRequest {
  private int requestId;
  private String packageName;
  private String signature;
  private String libraryVersionName;
  private int libraryVersionCode;
  private Map<String, String> extras = new HashMap<>();


  public DrmRequest(int requestId, String packageName, String signature, String libraryVersionName, int libraryVersionCode, Map<String, String> extras) {
    this.requestId = requestId;
    this.packageName = packageName;
    this.signature = signature;
    this.libraryVersionName = libraryVersionName;
    this.libraryVersionCode = libraryVersionCode;
    this.extras = extras;
  }

  /**
   * Every request carries the same five extras whatever its id; the AndroidID entry is what
   * processSdkResponse later compares with the id echoed in a validation reply.
   */
  public static DrmRequest create(int requestId, Context context) {
    String packageName = context.getPackageName();
    String signature = PackageInfoUtils.getSignatureHash(context);

    Map<String, String> extras = new HashMap<>();
    extras.put("AndroidID", DeviceIds.getAndroidId(context));
    extras.put("AppName", PackageInfoUtils.getAppName(context));
    extras.put("PackageName", packageName);
    extras.put("VersionName", PackageInfoUtils.getVersionName(context));
    extras.put("VersionCode", PackageInfoUtils.getVersionCodeString(context));
    String libraryVersionName = "0.0.0.4";
    int libraryVersionCode = 4;
    DrmRequest request = new DrmRequest(requestId, packageName, signature, libraryVersionName, libraryVersionCode, extras);
    return request;
  }

  private String toJson() throws JSONException {
    JSONObject object = new JSONObject();

    object.put("requestId", requestId);
    object.put("packageName", packageName);
    object.put("signature", signature);
    object.put("libraryVersionName", libraryVersionName);
    object.put("libraryVersionCode", libraryVersionCode);

    // Copies the map into a nested JSON object key by key, so the extras appear as an object
    // rather than as text.
    Iterator<String> keyIterator = extras.keySet().iterator();
    String key;
    JSONObject extrasObject = new JSONObject();
    while (keyIterator.hasNext()) {
      key = keyIterator.next();
      extrasObject.put(key, extras.get(key));
    }
    object.put("requestMap", extrasObject);


    return object.toString();
  }

  /**
   * Returns Object.toString when serialization fails, so the broadcast would then carry text that
   * is not JSON.
   */
  @Override
  public String toString() {
    try {
      return toJson().toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return super.toString();
  }
}
