/*
 * Validates an activity or service. It first requires a strings asset, language-specific or
 * default, to exist. It then tries to load an inspector class from an external installed package
 * and call its static isValidActivity or isValidService by reflection. If the class can't be
 * loaded, it falls back to ValidationFlow, which queues an asynchronous check instead. Reflection
 * and asset problems become LicenseException with a string code, and the loaded class is cached in
 * a static field.
 */
package app.license.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for controlling some license validation flow meta tasks like Exception
 * generation or inspector loading
 */
public class LicenseValidator {
	public static String logTag = "k";
	/**
	 * Shared switch for log output; setEnabled also moves the Logger level to match.
	 */
	private static boolean enabled = true;

	/**
	 * Filled by the first successful loadInspectorClass and never reset, so later calls skip the
	 * package lookup.
	 */
	private static Class<?> inspectorClass;

	public static class LicenseException extends Exception {
		private final String code;
		private final String message;
		private final Throwable original;

		/**
		 * Constructors are private, so only LicenseValidator creates these exceptions.
		 */
		private LicenseException(int statusCode, String code, String msg,
				Throwable original) {
			this.code = code;
			this.message = msg;
			this.original = original;
		}

		public String getCode() {
			return code;
		}

		public Throwable getOriginal() {
			return original;
		}

		/**
		 * Overridden because the superclass is built without a message; returns msg as given,
		 * which is empty for E7006.
		 */
		@Override
		public String getMessage() {
			return this.message;
		}
	}

	public static class StoreRedirectException extends LicenseException {
		private Intent storeIntent;

		/**
		 * storeIntent is a VIEW intent built by buildStoreIntent for the case where the external
		 * package is missing.
		 */
		private StoreRedirectException(Intent storeIntent, int statusCode,
				String code, String msg, Throwable original) {
			super(statusCode, code, msg, original);
			this.storeIntent = storeIntent;
		}

		public Intent getStoreIntent() {
			return this.storeIntent;
		}
	}

	private static String readProperty(Context ctx, String key) {
		try {
			// Any failure, including both assets being absent, is printed and turned into null.
			ArrayList<String> localStrings = readStringsFile(ctx);
			String value = null;
			value = findValue(key, localStrings);
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String findValue(String key,
			ArrayList<String> localStrings) {
		// The key goes into the regex unescaped and the first matching line wins; e.g. the line
		// "MOBIROO_STORE_URL=  abc  " yields group 2 "abc", because the lazy group and \s*$ drop
		// the trailing spaces and \s* the leading ones.
		final Pattern pattern = Pattern.compile(String.format(
				Locale.getDefault(), "\\b(%s)=\\s*(.+?)\\s*$", key));
		Matcher matcher;

		for (String line : localStrings) {
			matcher = pattern.matcher(line);
			if (matcher.find()) {
				return matcher.group(2);
			}
		}
		return null;
	}

	private static Method getInspectorMethod(Class<?> drmInspectorClass,
			String method, Class<?>... parameterTypes) throws LicenseException {
		Method validationMethod;
		try {
			validationMethod = drmInspectorClass.getMethod(method,
					parameterTypes);
			return validationMethod;
		} catch (NoSuchMethodException e) {
			throw new LicenseException(2, "E7002", logTag
					+ ": getInspectorMethod" + e, e);
		}
	}

	public static void validateActivity(Activity activity)
			throws LicenseException {
		hasStringsAsset(activity);
		Class<?> drmInspectorClass;
		// canLoadInspector already filled the cache, so loadInspectorClass here returns the cached
		// class.
		if (canLoadInspector(activity)) {
			drmInspectorClass = loadInspectorClass(activity);
		} else {
			LicenseValidator.log(logTag + ": validateActivity: Inernal route is enabled");
			ValidationFlow.validateActivity(activity);
			return;
		}
		Method isValidActivityMethod = getInspectorMethod(
				drmInspectorClass, "isValidActivity", Activity.class);
		invokeInspector(isValidActivityMethod, activity);
	}

	public static void log(String string) {
		if (isEnabled()) {
			Log.d(logTag, string);
		}
	}

	private static void invokeInspector(Method method, Object... parameters)
			throws LicenseException {
		try {
			// Called with a null receiver, so the inspector methods must be static; an exception
			// thrown inside them arrives wrapped as InvocationTargetException and becomes E7005.
			method.invoke(null, parameters);
		} catch (IllegalAccessException e) {
			throw new LicenseException(3, "E7003", logTag
					+ ": callMethodInvoker: " + e, e);
		} catch (IllegalArgumentException e) {
			throw new LicenseException(4, "E7004", logTag
					+ ": callMethodInvoker: " + e, e);
		} catch (InvocationTargetException e) {
			throw new LicenseException(5, "E7005", logTag
					+ ": callMethodInvoker: " + e, e);
		}
	}

	public static void setEnabled(boolean enabled) {
		LicenseValidator.enabled = enabled;
		Logger.setLevel(enabled ? Logger.LogLevel.ON : Logger.LogLevel.OFF);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	private static boolean hasStringsAsset(Context context)
			throws LicenseException {
		// The language-specific name, e.g. MobirooStrings_de.txt under a German locale, is tried
		// first, then the plain name; only when both are absent does validation stop with E7006.
		String ASSET_FILE_NAME_ORIG = "MobirooStrings.txt";
		String ASSET_FILE_NAME = "MobirooStrings_"
				+ Locale.getDefault().getLanguage() + ".txt";

		AssetManager assets = context.getAssets();
		try {
			assets.open(ASSET_FILE_NAME);
		} catch (IOException e) {
			try {
				assets.open(ASSET_FILE_NAME_ORIG);
			} catch (IOException ee) {
				throw new LicenseException(6, "E7006", "", ee);
			}
		}
		return true;
	}

	private static Class<?> loadInspectorClass(Context context)
			throws LicenseException {
		if (inspectorClass != null) {
			return inspectorClass;
		}
		try {
			// Throws NameNotFoundException when the package isn't installed; otherwise its code
			// path is loaded through a PathClassLoader, and initialize=false defers the class's
			// static initialization.
			Context appContext = context.createPackageContext(
					"com.mobiroo.xgen", 0);
			log("getMobirooDrmInspectorClass: appContext:"
					+ appContext.getPackageName());
			inspectorClass = Class.forName(
					"com.mobiroo.host.drm.MobirooDrmInspector", false,
					new PathClassLoader(appContext.getPackageCodePath(),
							appContext.getClassLoader()));
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package becomes a StoreRedirectException, which canLoadInspector catches
			// like any LicenseException to select the fallback route.
			throw new StoreRedirectException(buildStoreIntent(context), 0,
					"E7000", logTag + ": getMobirooDrmInspectorClass" + e, e);
		} catch (ClassNotFoundException e) {
			throw new LicenseException(1, "E7001", logTag
					+ ": getMobirooDrmInspectorClass" + e, e);
		}

		return inspectorClass;
	}

	private static Intent buildStoreIntent(Context context) {
		// Without the property the intent carries only the VIEW action; FLAG_ACTIVITY_NEW_TASK
		// lets it start from a non-activity context.
		String url = readProperty(context, "MOBIROO_STORE_URL");
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		if (url != null) {
			intent.setData(Uri.parse(url));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private static boolean canLoadInspector(Context context) {
		try {
			loadInspectorClass(context);
			return true;
		} catch (LicenseException e) {
			return false;
		}
	}

	private static ArrayList<String> readStringsFile(Context context)
			throws IOException {
		ArrayList<String> values = new ArrayList<String>();
		final String fileName = "MobirooStrings_"
				+ Locale.getDefault().getLanguage() + ".txt";
		final String fileName_orig = "MobirooStrings.txt";

		InputStream iStream = null;
		AssetManager assets = context.getAssets();

		try {
			iStream = assets.open(fileName);
		} catch (Exception e) {
			// Same lookup order as hasStringsAsset; if the plain file is missing too, its
			// IOException reaches readProperty.
			iStream = assets.open(fileName_orig);
		}
		Charset cs = Charset.forName("UTF-8");
		InputStreamReader iStreamReader = new InputStreamReader(iStream, cs);
		BufferedReader reader = new BufferedReader(iStreamReader);

		try {
			String line;
			while ((line = reader.readLine()) != null) {
				values.add(line);
			}
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			// Closing in finally releases the asset stream even when reading fails.
			if (iStream != null) {
				iStream.close();
			}
		}
		return values;
	}

	public static void validateService(Context context) throws LicenseException {
		hasStringsAsset(context);
		Class<?> drmInspectorClass;
		if (canLoadInspector(context)) {
			drmInspectorClass = loadInspectorClass(context);
		} else {
			LicenseValidator.log(logTag + ": validateService: Inernal route is enabled");
			ValidationFlow.validateService(context);
			return;
		}
		Method isValidServiceMethod = getInspectorMethod(
				drmInspectorClass, "isValidService", Context.class);
		invokeInspector(isValidServiceMethod, context);
	}

}
