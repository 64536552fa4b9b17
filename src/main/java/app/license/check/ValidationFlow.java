/*
 * Fallback route used when no external inspector is available. Each validate call wraps the
 * activity or service in a DrmClient and enqueues it on the shared InitRequestQueue, so the check
 * finishes asynchronously. For an activity, any failure shows a localized dialog through
 * DialogHelper. For a service, ContextInitListener posts a notification and then calls
 * killService.
 */
package app.license.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.service.wallpaper.WallpaperService;

/**
 * Control flow for validation
 */
class ValidationFlow {

	public static String logTag = "l";

	private static void initForActivity(final Activity activity) {
		// The application context goes to DrmClient, while the Activity is captured so the dialog
		// can be shown on it.
		final DrmClient request = new DrmClient(activity.getClass()
				.getName(), activity.getApplicationContext()) {

			@Override
			public void onFailure(FailureType failureType, DrmDialog drmDialog) {
				Logger.debug(DrmClient.TAG
						+ ": initMobirooForActivity: onInitDone: "
						+ failureType.name());
				showActivityError(activity, drmDialog);
			}

			@Override
			public void onStatusFailure(ServiceResponse.ResultCode resultCode,
					DrmDialog drmDialog) {
				Logger.debug(DrmClient.TAG
						+ ": initMobirooForActivity: onServiceFailure");
				showActivityError(activity, drmDialog);
			}

			@Override
			public void onSuccess() {
				Logger.debug(DrmClient.TAG
						+ ": initMobirooForActivity: onVerifyAppSuccess");
			}
		};
		InitRequestQueue.getInstance().enqueue(request);
	}

	private static void stopWallpaperService(WallpaperService s) {
		clearWallpaper(s);
		s.stopSelf();
		s.onDestroy();
	}

	public static void validateActivity(Activity activity) {
		Logger.debug(logTag + ": isValidActivity");
		initForActivity(activity);
	}

	private static void showActivityError(final Activity activity,
			DrmDialog drmDialog) {
		// Title, message and button text come from local strings rather than drmDialog, which is
		// only passed through to DialogHelper.
		String title = LocalStrings.get(activity, "MOBIROO_TITLE");

		String message = LocalStrings.get(activity, "MOBIROO_READ_ERROR");

		String exitText = LocalStrings.get(activity,
				"MOBIROO_DIALOG_BUTTON_POSITIVE");

		DialogHelper.showDialogAndExit(activity, title, message, exitText,
				drmDialog);
	}

	@SuppressLint("NewApi")
	private static void clearWallpaper(Context appContext) {
		Logger.debug(logTag + ": clearWallpaper: ");
		try {
			WallpaperManager wm = WallpaperManager.getInstance(appContext);
			wm.clear();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private static void registerServiceRequest(final Context serviceContext) {
		DrmClient request = new ContextInitListener(serviceContext
				.getClass().getName(), serviceContext.getApplicationContext(),
				serviceContext);
		InitRequestQueue.getInstance().enqueue(request);
	}

	public static void validateService(Context context) {
		Logger.debug(logTag + ": isValidService");
		registerServiceRequest(context);
	}

	static void killService(Context appContext) {
		Logger.debug(logTag + ": killTheService");

		// Any exception while stopping is discarded; a context that is not a Service is left
		// alone.
		try {
			// Checked before Service because WallpaperService is itself a Service subclass; only
			// this branch clears the wallpaper.
			if (appContext instanceof WallpaperService) {
				stopWallpaperService((WallpaperService) appContext);
			} else if (appContext instanceof Service) {
				((Service) appContext).stopSelf();
				WidgetHelper.updateWidgets(appContext);
			}
		} catch (Exception e) {
		}
	}
}
