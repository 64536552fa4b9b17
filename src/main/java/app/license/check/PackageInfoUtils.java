/*
 * Static helpers that read facts about the current package from PackageManager. They cover the
 * display name, version code and name, and a SHA digest of the first signing certificate, plus an
 * installed check for any package name. Except getPackageInfo2, failed lookups return a fallback
 * instead of throwing. That is an empty string for the name and hash, -1 for the version code,
 * null for the version name and false for the installed check.
 */
package app.license.check;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class PackageInfoUtils {

  /**
   * applicationInfo.name is the manifest's Application class name; only when it is null or empty
   * does the user-visible label get loaded instead.
   */
  protected static String getAppName(Context context) {
    String appName = "";
    try {
      PackageInfo packageInfo = getPackageInfo2(context);
      if ((packageInfo == null) || (packageInfo.applicationInfo == null)) {
        return appName;
      }
      if ((packageInfo.applicationInfo.name == null) || (packageInfo.applicationInfo.name.length() == 0)) {
        CharSequence chs = packageInfo.applicationInfo.loadLabel(context.getPackageManager());
        if (chs != null) {
          return chs.toString();
        } else {
          return appName;
        }
      } else {
        if (packageInfo.applicationInfo.name != null) {
          return packageInfo.applicationInfo.name;
        } else {
          return appName;
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logException(e);
    }
    return "";
  }

  protected static boolean isPackageInstalled(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    try {
      // The flag doesn't matter here; presence is decided only by whether NameNotFoundException is
      // thrown.
      pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  protected static String getSignatureHash(Context context) {
    StringBuilder result = new StringBuilder();
    try {
      String packageName = context.getPackageName();
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName,              PackageManager.GET_SIGNATURES);

      Signature[] signatures = packageInfo.signatures;
      // No signatures yields an empty string, as does every exception caught below.
      if (signatures.length == 0) {
        return result.toString();
      }
      Signature sig = signatures[0];
      // "SHA" resolves to SHA-1, a 20-byte digest over the first certificate only, which
      // HexEncoder turns into text.
      MessageDigest md = MessageDigest.getInstance("SHA");
      md.update(sig.toByteArray());
      String sigHex = HexEncoder.encode(md.digest(), 0);
      result.append(sigHex);
    } catch (PackageManager.NameNotFoundException e) {
    } catch (NoSuchAlgorithmException e) {
    } catch (Exception e) {
    }
    return result.toString();
  }

  protected static String getVersionCodeString(Context context) {
    // A failed lookup gives "-1".
    return Integer.toString(getVersionCode(context));
  }

  /**
   * Unlike the other helpers, this lets NameNotFoundException reach the caller; getAppName catches
   * it.
   */
  protected static PackageInfo getPackageInfo2(Context context) throws PackageManager.NameNotFoundException {
    PackageInfo packageInfo;

    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    return packageInfo;
  }

  protected static int getVersionCode(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logException(e);
    }
    return -1;
  }

  protected static String getVersionName(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logException(e);
    }
    return null;
  }
  
  protected static boolean isXgenInstalled(Context context) {
    return isPackageInstalled(context, "com.mobiroo.xgen");
  }
}
