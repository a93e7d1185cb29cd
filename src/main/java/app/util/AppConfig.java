package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppConfig {
	static String packageName="com.example.app";
	public static String serverUrl;
	static String version="5.1";
	/**
	 * A server address the code names, or the one a system property "xzd.server.HOST" gives for its
	 * host (how a test or the start command points the app at a server on this machine).
	 */
	public static String address(String url){
		java.util.regex.Matcher m=java.util.regex.Pattern.compile("^\\w+://([^/]+)").matcher(url);
		return m.find()?System.getProperty("xzd.server."+m.group(1),m.group())+url.substring(m.end()):url;
	}
	public static int getVersionCode(Context context){
		// Stays -1 if the package is not found.
		int versionCode=-1;
		try{
			versionCode=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}catch(PackageManager.NameNotFoundException e){Log.e("Config", e.getMessage());}
		
		return versionCode;
	}
	public static String getVersionName(Context context){
		// Stays empty if the package is not found.
		String versionName="";
		try{
			versionName=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}catch(PackageManager.NameNotFoundException e){Log.e("Config", e.getMessage());}
		
		return versionName;
	}
	/**
	 * Replaces the default packageName and version with the running app's values.
	 */
	public static void init(Context c){
		packageName=c.getPackageName();
		
		ResIdResolver r=ResIdResolver.getInstance();
		// Each name must resolve to a string resource in this package, or the lookup fails.
		serverUrl=address(c.getResources().getText(r.findStringId(packageName, "updateServerUrl")).toString());
		c.getResources().getText(r.findStringId(packageName, "updateApkName")).toString();
		c.getResources().getText(r.findStringId(packageName, "updateSaveName")).toString();
		
		version=getVersionName(c);
	}
}
