/*
 * Holds the app's session state for every screen: static token, server URL, school, user, school
 * name and device id, plus per-instance module lists, address, role and type account ids, school
 * type and selected index. onCreate loads the SQLCipher native libraries, stores the instance,
 * starts xUtils, creates the activity list and builds the shared image options. Base activities
 * register and deregister themselves through addActivity and removeActivity, so finishActivities
 * and exitApp can close every registered screen. The getXOrRedirect methods return the stored
 * value, or start StartAct and return null when it is not set.
 */
package xzd.xiaozhida.com.Application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.xutils.x;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StartAct;
import xzd.xiaozhida.com.bean.Mouble;
import xzd.xiaozhida.com.bean.School;
import xzd.xiaozhida.com.bean.URL;
import xzd.xiaozhida.com.bean.User;

public class MyApplication extends Application {

    /**
     * Static, so every caller of getToken sees the value last passed to the instance method
     * setToken; it stays null until then.
     */
    static String token;

    public static String getToken() {
        return token;
    }

    static URL url;

    public DisplayImageOptions displayOptions;

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    static MyApplication instance;

    /**
     * Created in onCreate; addActivity, removeActivity and finishActivities depend on it, so they
     * can only run after that.
     */
    List<Activity> activities;

    static School school;

    static User user;

    /**
     * Null until setMoubleLists runs; getMoubleListsOrRedirect treats null as a missing session
     * and sends the user to StartAct.
     */
    List<List<Mouble>> moubleLists;

    public static MyApplication getInstance() {
        return instance;
    }

    public static School getSchool() {
        return school;
    }

    public static String getSchoolName() {
        return schoolName;
    }

    public static String getDeviceIdString() {
        return deviceId;
    }

    public static URL getUrl() {
        return url;
    }

    /**
     * These start as empty strings, so their getters return an empty string rather than null
     * before the setters run.
     */
    static String schoolName = "";

    static String deviceId = "";

    String address;

    private int selectedIndex;

    String roleAccountId, typeAccountId;

    int schoolType;

    public static void setSchoolName(String schoolName) {
        MyApplication.schoolName = schoolName;
    }

    public static void setDeviceId(String deviceId) {
        MyApplication.deviceId = deviceId;
    }

    public static void setCurrentUser(User user) {
        MyApplication.user = user;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }


    public void exitApp(){
        // Every registered activity is finished before System.exit(0) ends the process with status
        // 0.
        finishActivities();
        System.exit(0);
    }

    public void finishActivities(){
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public String getAddress() {
        return address;
    }

    /**
     * 加载属性配置
     */
    public void initDisplayOptions() {
        // The null check means repeated calls reuse the options built the first time.
        if (displayOptions == null) {
            // All three placeholder states use the same default drawable. Images are cached in
            // memory and on disk and scaled down by whole-number sample factors. RGB_565 stores 2
            // bytes per pixel instead of the 4 used by ARGB_8888.
            displayOptions = new DisplayImageOptions.Builder().
                    showImageOnLoading(R.drawable.image_default).
                    showImageForEmptyUri(R.drawable.image_default).
                    showImageOnFail(R.drawable.image_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(0)
                    .resetViewBeforeLoading(true)
                    .build();
        }
    }

    public List<List<Mouble>> getMoubleListsOrRedirect() {
        try {
            if(moubleLists==null){
                    // FLAG_ACTIVITY_NEW_TASK is required because the application context, not an
                    // activity, starts StartAct.
                    Intent intent = new Intent(getApplicationContext(), StartAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                    return null;
            }
        } catch (Exception e) {
            // If starting StartAct throws, the trace is printed and execution falls through to
            // return the still-null field.
            e.printStackTrace();
        }
        return moubleLists;
    }

    public School getSchoolOrRedirect() {
        try {
            // school is static, so this checks the same value that setSchool and getSchool share.
            if(school==null){
                Intent intent = new Intent(getApplicationContext(), StartAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return school;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }


    public User getUserOrRedirect() {
        try {
            if(user==null){
                Intent intent = new Intent(getApplicationContext(), StartAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before any SQLCipher database is opened anywhere in the app.
        SQLiteDatabase.loadLibs(this);// 加载 SQLCipher 所需的本地库
        instance = this;

        x.Ext.init(this);

        activities = new LinkedList<>();

        initDisplayOptions();
    }


    public User getUserInfo() {
        return user;
    }

    public void setToken(String newToken) {
        token = newToken;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMoubleLists(List<List<Mouble>> moubleLists) {
        this.moubleLists = moubleLists;
    }

    public void setSchool(School school) {
        // Although this is written as this.school, it assigns the static field, so the value is
        // shared process-wide.
        this.school = school;
    }

    public void setRoleAccountId(String roleAccountId) {
        this.roleAccountId = roleAccountId;
    }

    public void setTypeAccountId(String typeAccountId) {
        this.typeAccountId = typeAccountId;
    }

    public int getSchoolType() {
        return schoolType;
    }

    public void setSchoolType(int schoolType) {
        this.schoolType = schoolType;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setUrl(URL url) {
        // Like school, url is static, so this instance setter changes what the static getUrl
        // returns.
        this.url = url;
    }

    public void setUser(User user1) {
        user=user1;
    }
}
