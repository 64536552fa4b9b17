/*
 * Runs the license-check handshake with the store service over broadcasts. start registers a
 * receiver for the response action, broadcasts a validation request and posts a ten-second
 * timeout. Each response broadcast is parsed by ResponseParser and dispatched in
 * processSdkResponse, which reports the outcome through the InitCallback given to start; a reply
 * with id 1 cancels the timeout and broadcasts a registration request. The context, callback,
 * receiver and handler fields are shared by these steps, so start must run before any response or
 * timeout can arrive, and stop unregisters the receiver.
 */
package app.license.check;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.Comparator;

import org.json.JSONException;

abstract class DrmClient {
  public static final String TAG = "j";

  static {
    // Comparator by app id; created but never kept
    new Comparator<DrmClient>() {
      @Override
      public int compare(DrmClient one, DrmClient other) {
        return one.getAppId().compareTo(other.getAppId());
      }
    };
  }

  private Context context = null;
  private String appId = null;
  private ResponseReceiver receiver = null;
  private InitCallback callback = null;
  /**
   * Records whether registerReceiver2 ran, so stop can be called twice or without a successful
   * start; Android throws when asked to unregister a receiver that is not registered.
   */
  private boolean receiverRegistered = false;
  /**
   * Fires unless an id-1 reply cancels it within the ten seconds set in startTimeout, and reports
   * the service as unavailable with a help button that opens the contact URI and an exit button
   * with no action.
   */
  private Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      String dialogTitle = LocalStrings.get(context, "MOBIROO_TITLE");
      String dialogMessage = LocalStrings.get(context, "MOBIROO_REGISTRATION_ERROR");
      DrmDialog.ActionButton posButton = new DrmDialog.ActionButton(LocalStrings.get(context, "MOBIROO_LABEL_HELP"), "mma://contact");
      DrmDialog.ActionButton negButton = new DrmDialog.ActionButton(LocalStrings.get(context, "MOBIROO_LABEL_EXIT"), null);
      DrmDialog dialog = new DrmDialog(dialogTitle, dialogMessage, posButton, negButton);

      callback.onInitFailure(FailureType.DRM_SERVICE_NOT_AVAILABLE_FAILURE, dialog);
    }
  };
  private TimeoutHandler handler;

  public DrmClient(String appId, Context context) {
    this.appId = appId;
    this.context = context;
  }

  /**
   * Dispatches on the response id; any other id, including the -1 ResponseParser gives when
   * responseId is absent, is ignored.
   */
  private void processSdkResponse(ServiceResponse response) {
    Logger.debug(TAG + ": processSDKResponse: " + response.toString());

    switch (response.getResponseId()) {
      case 16: // validation result
        String packageName = response.getResponseMap().get("PackageName");
        String eventDeviceId = response.getResponseMap().get("AndroidID");
        String apiMessage;
        apiMessage = response.getResponseMap().get("ApiMessage");

        DrmDialog dialog = DrmDialog.parse(response.getResponseMap().get("ActionDialog"));

        // Every app listening for the response action receives every response, so one addressed to
        // another package is dropped without calling the callback.
        if (!packageName.equals(context.getPackageName())) {
          break;
        }

        // The status text must be the exact name of a ResultCode constant, since valueOf throws
        // for any other value.
        ServiceResponse.ResultCode resultCode = ServiceResponse.ResultCode.valueOf(response.getResponseMap().get("MobirooDRMResponseStatus"));

        // The service echoes the AndroidID sent in each DrmRequest; a mismatch is reported as a
        // security threat even when the status says the app is valid.
        if (eventDeviceId.equals(DeviceIds.getAndroidId(context))) {
          if (resultCode == ServiceResponse.ResultCode.APP_IS_VALID) {
            callback.onVerifySuccess();
          } else {
            callback.onServiceFailure(resultCode, apiMessage, dialog);
          }
        } else {
          String msg = LocalStrings.get(context, "MOBIROO_DRM_RESPONSE_SECURITY_THREAT");
          callback.onServiceFailure(ServiceResponse.ResultCode.SECURITY_THREAT, msg, dialog);
        }
        break;
      case 1: // service answered: cancel the timeout and register
        // handler stays null until startTimeout has run.
        if (handler != null && timeoutTask != null) {
          handler.removeCallbacks(timeoutTask);
        }
        requestRegistration();
        break;
      case 256: // service could not parse the request
        String msg = LocalStrings.get(context, "MOBIROO_DRM_RESPONSE_PARSE_ERROR");
        DrmDialog parse_error_dialog = DrmDialog.parse(response.getResponseMap().get("ActionDialog"));

        callback.onServiceFailure(ServiceResponse.ResultCode.SERVICE_PARSER_ERROR, msg, parse_error_dialog);
        break;
      case 4096: // service did not know the request id
        String invalidRequestMessage = LocalStrings.get(context, "MOBIROO_DRM_RESPONSE_UNKNOWN_REQUEST_ID");
        DrmDialog invalidRequestDialog = DrmDialog.parse(response.getResponseMap().get("ActionDialog"));

        callback.onServiceFailure(ServiceResponse.ResultCode.SERVICE_UNKNOWN_REQUEST_ERROR, invalidRequestMessage, invalidRequestDialog);
        break;

    }
  }

  /**
   * Runs before the first request is sent so that its reply cannot arrive while no receiver is
   * registered.
   */
  private void registerReceiver2() {
    Logger.debug(TAG + ": registerReceiver()");
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.mobiroo.xgen.drm.TRIGGER_RESPONSE");
    context.registerReceiver(receiver, filter);
    receiverRegistered = true;
  }

  private void sendAppValidRequest() {
    DrmRequest request = DrmRequest.create(16, context);
    DrmBroadcaster.send(context, request);
  }

  private void sendInitRequest() {
    DrmRequest request = DrmRequest.create(1, context);
    DrmBroadcaster.send(context, request);
  }

  /**
   * The no-argument Handler binds to the calling thread's looper, so start must be called on a
   * thread that has one; the delay is in milliseconds.
   */
  private void startTimeout() {
    handler = new TimeoutHandler();
    handler.postDelayed(timeoutTask, 10000);
  }

  /**
   * Unregisters only when a receiver exists and is flagged as registered, then clears the flag; a
   * null receiver or context is only logged.
   */
  private void unregisterReceiver2() {
    Logger.debug(TAG + ": unregisterReceiver(): isReceiverRegistered: " + receiverRegistered);
    if (receiver != null && context != null) {
      if (receiverRegistered) {
        context.unregisterReceiver(receiver);
      }
      receiverRegistered = false;
    }

    if (receiver == null) {
      Logger.error(TAG + ": unregisterReceiver: drmBroadcastReceiver IS NULL");
    }
    if (context == null) {
      Logger.error(TAG + ": unregisterReceiver: context IS NULL");
    }

  }

  public void stop() {
    unregisterReceiver2();
  }

  public abstract void onFailure(FailureType type, DrmDialog message);

  /**
   * The callback is stored first because every failure path, the catch block included, reports
   * through it. When the store is missing, the dialog's positive button carries the store URL from
   * the strings file; an exception on the installed path is reported as a registration failure.
   */
  public void start(InitCallback handler) {
    this.callback = handler;
    try {
      receiver = new ResponseReceiver();
      if (PackageInfoUtils.isXgenInstalled(context)) {
        Logger.debug(TAG + ": startInitlization: STORE INSTALLED.");
        registerReceiver2();
        sendAppValidRequest();
        startTimeout();
      } else {
        Logger.error(TAG + ": startInitlization: STORE NOT FOUND.");
        String dialogTitle = LocalStrings.get(context, "MOBIROO_TITLE");
        String dialogMessage = LocalStrings.get(context, "MOBIROO_INSTALL_APP_STORE_MESSAGE");
        String url = LocalStrings.get(context, "MOBIROO_STORE_URL");
        DrmDialog.ActionButton posButton = new DrmDialog.ActionButton(LocalStrings.get(context, "MOBIROO_INSTALL_APP_STORE_MESSAGE_POS_BTN_TEXT"), url);
        DrmDialog.ActionButton negButton = new DrmDialog.ActionButton(LocalStrings.get(context, "MOBIROO_INSTALL_APP_STORE_MESSAGE_NEG_BTN_TEXT"), null);
        DrmDialog dialog = new DrmDialog(dialogTitle, dialogMessage, posButton, negButton);
        callback.onInitFailure(FailureType.APP_STORE_NOT_INSTALLED_FAILURE, dialog);
      }
    } catch (Exception e) {
      Logger.logException(e);

      String dialogTitle = LocalStrings.get(context, "MOBIROO_TITLE");
      String dialogMessage = LocalStrings.get(context, "MOBIROO_REGISTRATION_ERROR");
      DrmDialog.ActionButton posButton = new DrmDialog.ActionButton(LocalStrings.get(context, "MOBIROO_LABEL_HELP"), "mma://contact");
      DrmDialog.ActionButton negButton = new DrmDialog.ActionButton(LocalStrings.get(context, "MOBIROO_LABEL_EXIT"), null);
      DrmDialog dialog = new DrmDialog(dialogTitle, dialogMessage, posButton, negButton);

      callback.onInitFailure(FailureType.REGISTRATION_FAILURE, dialog);
    }
  }

  public abstract void onStatusFailure(ServiceResponse.ResultCode result, DrmDialog message);

  public String getAppId() {
    return appId;
  }

  public abstract void onSuccess();

  /**
   * Broadcasts a request with id 512, built by DrmRequest.create like the other requests.
   */
  public void sendReport() {
    DrmRequest request = DrmRequest.create(512, context);
    DrmBroadcaster.send(context, request);
  }

  /**
   * Also called from processSdkResponse when the service answers with id 1.
   */
  public void requestRegistration() {
    sendInitRequest();
  }

  /**
   * Clients are equal when their app ids are equal; appId must be non-null for this comparison.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof DrmClient) {
      DrmClient drmClient = (DrmClient) o;
      return appId.equals(drmClient.getAppId());
    } else {
      return super.equals(o);
    }
  }

  @Override
  public String toString() {
    return appId;
  }

  /**
   * Adds nothing to Handler; it only provides postDelayed and removeCallbacks for the timeout.
   */
  private static class TimeoutHandler extends Handler {
    @Override
    public void handleMessage(Message message) {
      super.handleMessage(message);
    }
  }

  public static enum FailureType {
    REGISTRATION_FAILURE,
    APP_STORE_NOT_INSTALLED_FAILURE,
    DRM_SERVICE_NOT_AVAILABLE_FAILURE;
  }

  /**
   * Checks the action again, then parses the "Response" extra; malformed JSON is reported as a
   * parser failure with no dialog.
   */
  private class ResponseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context broadcastContext, Intent intent) {
      if (intent.getAction().equals("com.mobiroo.xgen.drm.TRIGGER_RESPONSE")) {
        String responseString = intent.getStringExtra("Response");
        try {
          ServiceResponse response = ResponseParser.parse(responseString);
          processSdkResponse(response);
        } catch (JSONException e) {
          String parseErrorMessage = LocalStrings.get(broadcastContext, "MOBIROO_DRM_RESPONSE_PARSE_ERROR");
          callback.onServiceFailure(ServiceResponse.ResultCode.SERVICE_PARSER_ERROR, parseErrorMessage, null);
        }
      }
    }
  }
}
