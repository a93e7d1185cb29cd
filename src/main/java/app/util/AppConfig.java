package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppConfig {
	static String packageName="com.example.app";
	public static String serverUrl;
	static String version="5.1";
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
		serverUrl=c.getResources().getText(r.findStringId(packageName, "updateServerUrl")).toString();
		c.getResources().getText(r.findStringId(packageName, "updateApkName")).toString();
		c.getResources().getText(r.findStringId(packageName, "updateSaveName")).toString();
		
		version=getVersionName(c);
	}
}
