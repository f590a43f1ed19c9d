package com.bririmex.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * About text, about dialog and privacy link. Exceptions are passed on; the ASCore entry points
 * report them.
 */
public class ASAbout {
	static final String TAG = "AS About";

	/**
	 * @param withBuildDate when true a "Build:" line with the build date is added (if it is known)
	 */
	static String aboutText(boolean withBuildDate) throws Exception {
		Context context = ASCore.core.context();
		PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		String text = ASCore.core.appName() + "\n";
		text += "Version: " + pInfo.versionName + "\n";
		text += "Store: " + ASCore.core.getAppType() + "\n";
		text += "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
		if (withBuildDate) {
			long buildDate = DateUtils.getBuildDate(context);
			if (buildDate > 1) {
				text += "\nBuild: " + DateUtils.getDate("yyyy-MM-dd HH:mm", buildDate);
			}
		}
		return text;
	}

	static void openPrivacyPolicy() {
		ASCore.openLink("https://studio.example/privacy.php");
	}

	static void showAbout() throws Exception {
		ASCore.core.showDialog("About", aboutText(false), null);
	}

	public static class DateUtils {
		/**
		 * Time of the classes.dex entry in the app's apk, in ms. 0 (or -1) when it is unknown.
		 */
		static long getBuildDate(Context context) {
			try (ZipFile zf = new ZipFile(context.getApplicationInfo().sourceDir)) {
				ZipEntry ze = zf.getEntry("classes.dex");
				if (ze != null) {
					return ze.getTime();
				}
			} catch (Exception e) {
				ASCore.logD(TAG, "Can not read the build date");
			}
			return 0;
		}

		static String getDate(String pattern, long ms) {
			return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
		}
	}
}
