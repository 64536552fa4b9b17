/*
 * Looks up user-facing strings in an asset file of key=value lines chosen by the device language,
 * falling back to the file without a language suffix. The parsed lines are kept in static state
 * and reloaded when the cache is empty or the default language has changed.
 */
package app.license.check;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LocalStrings {
	public static final String TAG = "b";
	private static HashMap<String, String> cache = new HashMap<>();
	private static ArrayList<String> lines = new ArrayList<String>();
	private static String language = Locale.getDefault().getLanguage();
	
	/**
	 * If load throws, the error is logged and the lookup still runs against whatever lines holds,
	 * and an empty cache makes the next call retry. Returns null when no line matches the key.
	 */
	protected static String get(Context context, String KEY) {
		String VALUE = null;
		String lang = Locale.getDefault().getLanguage();
		    
		if (cache == null || cache.size() == 0 || lang.equalsIgnoreCase(language) == false) {
			try {
				cache = load(context);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	    
	    VALUE = find(KEY);
	    
		Logger.debug(TAG + ": get: KEY= " + KEY  + ", VALUE= " + VALUE);
	    
		return VALUE;
	}
	
	private static String find(String KEY) {
		String VALUE = null;
		
		// Matches the first line in which the key starts at a word boundary and is followed
		// directly by "=", then returns the value trimmed; for the key TITLE and the line "TITLE=
		// Help ", the result is "Help". The key is inserted into the pattern as given.
		Pattern pattern = Pattern.compile(String.format(Locale.getDefault(), "\\b(%s)=\\s*(.+?)\\s*$", KEY));
		
		for (String line : lines) {
			
		   Matcher matcher = pattern.matcher(line);
		   
		   if (matcher.find()) {
			   String match = matcher.group(0);
		       KEY = matcher.group(1);
		       VALUE = matcher.group(2);
		       Logger.debug(match + "," + KEY + ":" + VALUE);
		       return VALUE;
		   }
		   
		}
		
		return VALUE;
	}

	protected static HashMap<String, String> load(Context context) throws IOException {
		HashMap<String, String> cache = new HashMap<>();
		String line;
		String key;
		String value;

		// Clears the shared line list before reading, so find only sees the newly chosen file.
		lines.clear();

		language = Locale.getDefault().getLanguage();
		String assetName = "MobirooStrings_" + language + ".txt";

		InputStream stream;
		BufferedReader reader;
		AssetManager assetManager = context.getAssets();

		try {
			stream = assetManager.open(assetName);
		} catch (Exception e) {
			// No strings file for the current language: fall back to the default file
			stream = assetManager.open("MobirooStrings.txt");
		}

		// Each line must contain "=", because indexOf returns -1 otherwise and substring then
		// throws; an empty file makes the first readLine return null. In either case the error is
		// rethrown as an IOException.
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(stream, Charset.forName("UTF-8"));
			reader = new BufferedReader(inputStreamReader);
			line = reader.readLine();
			Logger.debug(TAG + ": loadStoreStrings: Line Length = " + line.length());
			key = line.substring(0, line.indexOf("="));
			value = line.substring(line.indexOf("=") + 1, line.length());
			cache.put(key.trim(), value.trim());
			Logger.debug(TAG + ": loadStoreStrings: (key,value)= (" + key + ", " + value + ")");
			lines.add(line);
			while ((line = reader.readLine()) != null) {
				Logger.debug(TAG + ": loadStoreStrings: Line Length = " + line.length());
				key = line.substring(0, line.indexOf("="));
				value = line.substring(line.indexOf("=") + 1, line.length());
				cache.put(key.trim(), value.trim());
				Logger.debug(TAG + ": loadStoreStrings: (key,value)= (" + key + ", " + value + ")");
				lines.add(line);
			}
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			if(stream != null)
				stream.close();
		}

		return cache;
	}
}
