/*
 * Shows a non-cancelable alert over an activity and ends that activity when the user answers, with
 * at most one such dialog tracked per activity. showDialogAndExit lets the title and message from
 * the DrmDialog override the passed defaults. It builds up to three buttons from the DrmDialog's
 * action buttons, or a single default button when none are set, and hands the result to
 * showDialog. showDialog records the dialog in the shared static map before posting show() to the
 * UI thread, and the dismiss listener removes that entry again, so a second call for the same
 * activity is ignored until the first dialog is dismissed.
 */
package app.license.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class DialogHelper {

	public static final String TAG = "r";

	// key is the activity, the entry is removed when its dialog is dismissed
	// be sure, only one dialog per activity is active at a time
	private static Map<Activity, Dialog> dialogs = new HashMap<Activity, Dialog>();
	/**
	 * Every map access goes through this reference, while the strong static field above keeps the
	 * map reachable so get() returns it.
	 */
	private static WeakReference<Map<Activity, Dialog>> dialogsRef = new WeakReference<Map<Activity, Dialog>>(dialogs);

	// show a dialog if the activity is valid and has no dialog shown yet
	private static void showDialog(final Activity activity, final Dialog dialog) {
		// An activity that is null, finishing, or already in the map gets no dialog, and the built
		// dialog is dropped without being shown.
		if ((activity != null) && (!activity.isFinishing()) && (!dialogsRef.get().containsKey(activity))) {
			// The entry is added on the calling thread before show() runs, so a second call that
			// arrives before the UI thread shows the first dialog is already rejected.
			dialogsRef.get().put(activity, dialog);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// all ready to show the dialog on the UI thread
					dialog.show();
				}
			});
		}
	}

	/**
	 * dialogButtonText is used only when the DrmDialog has no action buttons at all.
	 */
	public static void showDialogAndExit(final Activity activity, String dialogTitle, String dialogMessage, final String dialogButtonText, final DrmDialog dialog)
	{
		Logger.debug(TAG + ": " + "showDialogAndExit");
		if (dialog.getMessage() != null)
		{
			dialogMessage = dialog.getMessage();
		}
		if (dialog.getTitle() != null)
		{
			dialogTitle = dialog.getTitle();
		}
		final DrmDialog.ActionButton posActionButton = dialog.getPosButton();
		final DrmDialog.ActionButton negActionButton = dialog.getNegButton();
		final DrmDialog.ActionButton neuActionButton = dialog.getNeuButton();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(dialogTitle).setMessage(dialogMessage).setCancelable(false);

		// If any action button is present, only the present ones are added and dialogButtonText is
		// ignored.
		if ((posActionButton != null) || (negActionButton != null) || (neuActionButton != null)) {
			if (posActionButton != null) {
				builder.setPositiveButton(posActionButton.getLabel(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The button's action is opened through a view intent when present; with
						// or without it, the activity is finished afterwards.
						if (posActionButton.getAction() != null)
						{
							Logger.error(TAG + ": " + "showDialogAndExit:posActionButton.getAction(): " + posActionButton.getAction().toString());
							IntentLauncher.startViewIntent(activity.getApplicationContext(), posActionButton.getAction());
						}
						else
						{
							Logger.error(TAG + ": " + "showDialogAndExit:posActionButton.getAction() is NULL");
						}
						activity.finish();
					}
				});
			}

			if (negActionButton != null) {
				builder.setNegativeButton(negActionButton.getLabel(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (negActionButton.getAction() != null)
						{
							IntentLauncher.startViewIntent(activity.getApplicationContext(), negActionButton.getAction());
						}
						activity.finish();
					}
				});
			}

			if (neuActionButton != null) {
				// Unlike the positive and negative buttons, the neutral button does not finish the
				// activity; it only opens its action, if any.
				builder.setNeutralButton(neuActionButton.getLabel(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (neuActionButton.getAction() != null)
						{
							IntentLauncher.startViewIntent(activity.getApplicationContext(), neuActionButton.getAction());
						}
					}
				});
			}
		} else {

			// With no action buttons, one positive button is added that only finishes the
			// activity.
			builder.setPositiveButton(dialogButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					activity.finish();
				}
			});
		}

		final Dialog alert = builder.create();
		// Removing the map entry on dismiss lets the same activity show another dialog later.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogsRef.get().remove(activity);
			}
		});
		showDialog(activity, alert);
	}
}
