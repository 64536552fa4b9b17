/*
 * Stamps a translucent blue tint and a centered, localized caption onto the images in this app's
 * home-screen widgets. updateWidgets finds the first installed widget provider whose package
 * matches one of this app's receivers and passes that provider's widget ids to updateWidgetsById.
 * For each widget, the initial layout is inflated locally and its ImageViews are gathered into the
 * shared static list. Each image is then copied, drawn over by drawHoverText and pushed back
 * through RemoteViews, and the widget is updated. Because the list is static and shared, calls to
 * updateWidgetsById must not overlap.
 */
package app.license.check;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

class WidgetHelper {


	/**
	 * Filled by the recursive walk in collectImageViews, read by applyHoverText, and cleared at
	 * the start of updateWidgetsById.
	 */
	static private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * Draws onto the given bitmap in place, so the bitmap must be mutable; the same bitmap is
	 * returned.
	 */
	public static Bitmap drawHoverText(Context ctx, Bitmap bitmap, String text)
	{

		final Canvas canvas = new Canvas(bitmap);
		canvas.save();

		float density = ctx.getResources().getDisplayMetrics().density;
		// Integer division happens before density scaling: a 200-pixel-wide bitmap gives 200/32 =
		// 6, so at density 2.0 the text size is 12 pixels.
		float textSize = canvas.getWidth()/32;
		Logger.debug("[width,height,scale]=(" + bitmap.getWidth() + ", " + bitmap.getHeight() + ", " + density + ")");

		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(6f);
		textPaint.setTextSize(textSize * density);
		textPaint.setShadowLayer(4, 4, 4, Color.GRAY);

		// Wraps the text to the full bitmap width with each line centered; it is drawn from the
		// top-left corner, so the caption starts at the top edge.
		StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

		canvas.restore();

		Paint rectanglePaint = new Paint();
		rectanglePaint.setStyle(Paint.Style.FILL);
		rectanglePaint.setColor(Color.BLUE);
		rectanglePaint.setAlpha(128);

		Rect rectangle = new Rect();
		rectangle.top = 0;
		rectangle.left = 0;
		rectangle.bottom = canvas.getHeight();
		rectangle.right = canvas.getWidth();

		// The blue fill at alpha 128 of 255 covers the whole bitmap before the layout is drawn, so
		// the text lands on top of the tint.
		canvas.drawRect(rectangle, rectanglePaint);

		staticLayout.draw(canvas);

		return bitmap;
	}

	// get widgets who belongs to this app, find the hoverText in the LocalStrings and update the scaled (density) widgets
	public static void updateWidgets(Context ctx) throws PackageManager.NameNotFoundException {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
		List<AppWidgetProviderInfo> appWidgetProviderInfos = appWidgetManager.getInstalledProviders();
		if (appWidgetProviderInfos != null) {
			ActivityInfo[] receivers = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
			for (AppWidgetProviderInfo appWidgetProviderInfo : appWidgetProviderInfos) {
				ComponentName provider = appWidgetProviderInfo.provider;
				Logger.debug("processWidgetFromAppContext:" + provider.getClassName());
				for (int i = 0; i < receivers.length; i++) {
					// Returns after the first match, so only one provider's widgets are updated
					// per call even if the app declares several providers.
					if (receivers[i].packageName.equals(provider.getPackageName())) {
						int[] widgetids = appWidgetManager.getAppWidgetIds(provider);
						updateWidgetsById(ctx, appWidgetManager, widgetids);
						return;
					}
				}
			}
		}
	}

	public static void updateWidgetsById(Context ctx, AppWidgetManager appWidgetManager, int[] widgetids) {
			imageViews.clear();
			for (int w = 0; w < widgetids.length; w++) {
				try {
					AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetids[w]);
					if (appWidgetInfo != null) {
						int layout = appWidgetInfo.initialLayout;
						// reapply the existing layout
						RemoteViews rv = new RemoteViews(ctx.getPackageName(), layout);
						// Inflates the widget's initial layout into a throwaway LinearLayout
						// parent so its ImageViews and their drawables can be read locally.
						View view = rv.apply(ctx, new LinearLayout(ctx));
						collectImageViews(view);
						applyHoverText(ctx, rv, imageViews);
						rv.reapply(ctx, view);
						appWidgetManager.updateAppWidget(widgetids[w], rv);
					}
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}
	}

	private static void applyHoverText(Context ctx, RemoteViews remoteViews, ArrayList<ImageView> imageViews) {
		String hoverText = LocalStrings.get(ctx, "MOBIROO_WIDGET_HOVER_TEXT");
		for (int i = 0; i < imageViews.size(); i++) {
			// A blank 200 by 200 bitmap is the default when the view has no bitmap drawable to
			// copy.
			Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			Drawable drawable = imageViews.get(i).getDrawable();
			if ((drawable != null) && (drawable instanceof BitmapDrawable)) {
				Bitmap drawableBitmap = ((BitmapDrawable) drawable).getBitmap();
				if (drawableBitmap != null) {
					// copy with true yields a mutable ARGB_8888 bitmap, which drawHoverText needs
					// because it draws on it through a Canvas.
					bitmap = Bitmap.createBitmap(drawableBitmap).copy(Bitmap.Config.ARGB_8888, true);
				}
			}
			bitmap = drawHoverText(ctx, bitmap, hoverText);
			// Sends the bitmap as a setImageBitmap call on the view with the same id in the remote
			// layout.
			remoteViews.setBitmap(imageViews.get(i).getId(),"setImageBitmap", bitmap);
		}
	}

	private static void collectImageViews(View view) {
		// The inflated root must be a ViewGroup; otherwise this cast throws, and updateWidgetsById
		// logs the exception and skips that widget.
		ViewGroup v = (ViewGroup) view;
		for (int i = 0; i < v.getChildCount(); i++) {
			View child = v.getChildAt(i);
			Logger.debug(child.getClass().getName());
			// Depth-first walk: an ImageView is collected and not descended into, while any other
			// ViewGroup is searched recursively.
			if (child instanceof ImageView) {
				imageViews.add((ImageView) v.getChildAt(i));
			} else if (child instanceof ViewGroup) {
				collectImageViews(child);
			}
		}
	}
}
