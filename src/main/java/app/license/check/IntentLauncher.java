/*
 * Opens an action string, such as a button's URI, with an ACTION_VIEW intent. The new-task flag
 * lets a context that is not an activity start it, and a failure to start is only logged.
 */
package app.license.check;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class IntentLauncher {
  public static final String TAG = "h";

  public static Intent createViewIntent(String action) {
    Logger.debug(TAG + ": getActionViewIntent: " + action);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setData(Uri.parse(action));
    return intent;
  }

  public static void startViewIntent(Context context, String action) {
    Logger.debug(TAG + ": startActionViewIntent: " + action);
    try {
      context.startActivity(createViewIntent(action));
    } catch (Exception e) {
      Logger.logException(e);
    }
  }
}
