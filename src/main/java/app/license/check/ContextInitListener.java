/*
 * Reacts to the outcome of a queued license check for a service. On a registration,
 * missing-service or missing-store failure it posts a notification that opens the dialog's
 * positive-button URL. On certain status codes it posts one that launches an external package. In
 * both cases it then stops the service through ValidationFlow.killService, and success only logs.
 * The service context is kept apart from the application context given to the superclass because
 * notifications and killService need the service object itself.
 */
package app.license.check;

import android.content.Context;

class ContextInitListener extends DrmClient {

	/**
	 * The service being validated; killService checks its runtime type (Service or
	 * WallpaperService) to choose how to stop it.
	 */
	private final Context serviceContext;

	ContextInitListener(String serviceCallerName, Context appContext,
			Context serviceContext) {
		super(serviceCallerName, appContext);
		this.serviceContext = serviceContext;
	}

	@Override
	public void onFailure(FailureType failureType, DrmDialog drmDialog) {
		Logger.debug(TAG + ": onInitDone: " + failureType.name());
		String title = drmDialog.getTitle();
		String message = drmDialog.getMessage();
		String url = null;
		switch (failureType) {
		case REGISTRATION_FAILURE:
			Logger.debug(TAG
					+ ": initMobirooForContext: onInitDone: REGISTRATION_FAILURE");
			// url stays null when the dialog has no positive button; showUrlNotification catches
			// every exception internally, so killService below still runs.
			if (drmDialog.getPosButton() != null) {
				url = drmDialog.getPosButton().getAction();
			}
			NotificationHelper.showUrlNotification(this.serviceContext, url,
					title, message);
			ValidationFlow.killService(this.serviceContext);
			break;
		case DRM_SERVICE_NOT_AVAILABLE_FAILURE:
			Logger.debug(TAG
					+ ": initMobirooForContext: onInitDone: DRM_SERVICE_NOT_AVAILABLE_FAILURE");
			if (drmDialog.getPosButton() != null) {
				url = drmDialog.getPosButton().getAction();
			}
			NotificationHelper.showUrlNotification(this.serviceContext, url,
					title, message);
			ValidationFlow.killService(this.serviceContext);
			break;
		case APP_STORE_NOT_INSTALLED_FAILURE:
			Logger.debug(TAG
					+ ": initMobirooForContext: onInitDone: APP_STORE_NOT_INSTALLED_FAILURE");
			if (drmDialog.getPosButton() != null) {
				url = drmDialog.getPosButton().getAction();
			}
			NotificationHelper.showUrlNotification(this.serviceContext, url,
					title, message);
			ValidationFlow.killService(this.serviceContext);
			break;
		// Other failure types leave the service running and post nothing.
		default:
			break;
		}
	}

	@Override
	public void onStatusFailure(ServiceResponse.ResultCode resultCode, DrmDialog drmDialog) {
		Logger.debug(TAG + ": initMyRunnable: onServiceFailure");
		// Only these five result codes notify and stop the service; any other code is ignored
		// here.
		switch (resultCode) {
		case APP_NOT_VALID:
		case SECURITY_THREAT:
		case SERVICE_SUBSCRIPTION_EXPIRED:
		case SERVICE_SESSION_NOT_VALID:
		case SERVICE_UNKNOWN_REQUEST_ERROR:
			NotificationHelper.showLaunchNotification(this.serviceContext, "com.mobiroo.xgen",
					LocalStrings.get(this.serviceContext, "MOBIROO_TITLE"),
					drmDialog.getMessage());
			ValidationFlow.killService(this.serviceContext);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess() {
		Logger.debug(TAG
				+ ": initMobirooForContext: onVerifyAppSuccess");
	}
}
