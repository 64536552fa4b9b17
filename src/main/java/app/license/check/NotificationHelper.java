/*
 * Posts status-bar notifications that open a URL or launch an installed package's main activity.
 * Both public methods build a PendingIntent, pass it to buildNotification and post it under the
 * same fixed id, so a newer notification replaces the earlier one. From Honeycomb on, the builder
 * sets title, app name, message and a large icon scaled from the app icon to 48dp. Older devices
 * get a bare Notification with only an icon and intent. Each public method catches and logs every
 * exception, so callers see none.
 */
package app.license.check;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

class NotificationHelper {

	private static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Uses the physical horizontal dpi, not the density bucket; e.g. xdpi 320 gives 48 * 320 /
		// 160 = 96 px.
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	@SuppressLint("NewApi")
	private static Notification buildNotification(Context ctx, String title,
			String message, PendingIntent pendingIntent) {
		Notification n = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder nb = new Notification.Builder(ctx);
			nb.setWhen(System.currentTimeMillis());
			nb.setSmallIcon(android.R.drawable.ic_dialog_alert);
			nb.setContentTitle(title);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Sub-text exists only from Jelly Bean on; on older releases the message is merged
				// into the content text below.
				nb.setSubText(message);
			}
			nb.setOngoing(false);
			nb.setOnlyAlertOnce(true);
			nb.setAutoCancel(true);
			nb.setContentIntent(pendingIntent);

			String srcAppName = ctx.getString(ctx.getApplicationInfo().labelRes);

			nb.setContentText(srcAppName);
			// Before Jelly Bean, app name "Foo" and message "Bar" become "Foo: Bar"; a blank name
			// drops the ": " separator.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				String symv = "";
				if (srcAppName != null && srcAppName.trim().length() > 0) {
					symv = ": ";
				}
				nb.setContentText(srcAppName + symv + message);
			}

			Bitmap icon = loadAppIcon(ctx);
			if (icon != null) {
				// Scaled to 48dp in both directions regardless of the icon's aspect ratio.
				Bitmap scaleBitmap = scaleBitmap(icon,
						dpToPx(ctx, 48),
						dpToPx(ctx, 48));
				nb.setLargeIcon(scaleBitmap);
				nb.setSmallIcon(android.R.drawable.ic_dialog_alert);
			}

			// build() exists from API 16; older builders produce the notification with
			// getNotification().
			if (Build.VERSION.SDK_INT >= 16) {
				n = nb.build();
			} else {
				n = nb.getNotification();
			}

		} else {
			n = new Notification();
			n.icon = android.R.drawable.ic_notification_overlay;
			n.contentIntent = pendingIntent;
		}

		// Set on both paths so a tap dismisses the notification.
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		return n;
	}

	private static Bitmap loadAppIcon(Context ctx) {
		try {
			int iconId = ctx.getApplicationInfo().icon;
			Bitmap decodeResource = BitmapFactory.decodeResource(
					ctx.getResources(), iconId,
					NotificationHelper.createDecodeOptions());
			return decodeResource;
		} catch (Exception ex) {
		}
		return null;
	}

	private static Bitmap scaleBitmap(Bitmap bitmap, int requiredWidth,
			int requiredHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Width and height factors are separate: a 96x48 icon scaled to 48x48 uses 0.5 and 1.0,
		// squashing non-square icons.
		float scaleWidth = ((float) requiredWidth) / width;
		float scaleHeight = ((float) requiredHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	private static BitmapFactory.Options createDecodeOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		options.inScaled = true;
		// 16 KB scratch buffer for decoding; inPurgeable lets older releases reclaim the pixel
		// memory.
		options.inTempStorage = new byte[16 * 1024];
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		return options;
	}

	public static void showLaunchNotification(Context ctx, String packageName,
			String title, String message) {
		try {
			NotificationManager notificationManager = (NotificationManager) ctx
					.getSystemService(ctx.NOTIFICATION_SERVICE);
			PendingIntent launchIntent = makeLaunchIntent(ctx, packageName);
			Notification notification = buildNotification(ctx, title, message,
					launchIntent);
			if (notification != null) {
				// Same id as showUrlNotification, so whichever is posted last is the one shown.
				notificationManager.notify(1001, notification);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private static PendingIntent makeLaunchIntent(Context ctx,
			String packageName) {
		// getLaunchIntentForPackage returns null when the package isn't installed or has no
		// launcher activity.
		return PendingIntent.getActivity(ctx, 0, ctx.getPackageManager()
				.getLaunchIntentForPackage(packageName),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void showUrlNotification(Context ctx, String url,
			String title, String message) {
		try {
			NotificationManager notificationManager = (NotificationManager) ctx
					.getSystemService(ctx.NOTIFICATION_SERVICE);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = buildNotification(ctx, title, message,
					pendingIntent);
			if (notification != null) {
				notificationManager.notify(1001, notification);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
