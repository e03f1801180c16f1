/*
 * Application object that keeps the signed-in user's name, password, department and profile,
 * tracks open activities, and sets up the AQuery network and image caches. onCreate applies global
 * AQuery limits, publishes the instance for getInstance and loads the saved credentials from the
 * USER preferences. The create methods add the token and app-name headers and memory and file
 * caching to callbacks before a request. Activities must be registered through addActivity for
 * exit or cancell to finish them.
 */
package com.bririlor.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.brinelio.android.base.BaseApplication;
import com.bririlor.app.bean.student.UserInfoEntity;

import java.util.LinkedList;
import java.util.List;

public class App<T> extends BaseApplication {

    public static String TOKEN = "token";// 令牌请求头KEY
    public static String APPNAME = "app";// APP名称请求头KEY
    /**
     * Assigned only in onCreate, so getInstance returns null before the application is created.
     */
    private static App instance;
    /**
     * Sent as the token header value by every header-adding builder, and starts empty.
     */
    private String token = "";
    private final String TAG = getClass().getName();
    private String userName = "";// 用户名
    private String passWord = "";// 密码
    private String deptName;
    /**
     * Filled by addActivity and finished in list order by exit and cancell.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    private UserInfoEntity userInfoEntity;

    public App() {
        Log.d(TAG, "App()");
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }


    public UserInfoEntity getUserInfoEntity() {
        return userInfoEntity;
    }

    public void setUserInfoEntity(UserInfoEntity userInfoEntity) {
        this.userInfoEntity = userInfoEntity;
    }

    /**
     * 获取网络图片
     */
    public BitmapAjaxCallback createImageNoHead() {
        BitmapAjaxCallback BAcb = new BitmapAjaxCallback();
        BAcb.memCache(true).fileCache(true);
        return BAcb;
    }

    /**
     * 获取带请求头的网络图片
     */
    public BitmapAjaxCallback createImageHead() {
        BitmapAjaxCallback BAcb = new BitmapAjaxCallback();
        // Each chained call returns the same callback, so BAcb ends up with both headers and both
        // caches set.
        BAcb.header(TOKEN, token).header(APPNAME, Url.APPNAME).memCache(true).fileCache(true);
        return BAcb;
    }

    /**
     * 获取带请求头的网络图片
     */
    public BitmapAjaxCallback createImageHead(BitmapAjaxCallback BAcb) {
        // Configures the caller's callback in place and returns that same object.
        BAcb.header(TOKEN, token).header(APPNAME, Url.APPNAME).memCache(true).fileCache(true);
        return BAcb;
    }

    /**
     * 请求得到网络数据
     */
    public AjaxCallback<T> createHead(AjaxCallback<T> callback, Long time) {
        callback.header(TOKEN, token).header(APPNAME, Url.APPNAME).memCache(true)
                .fileCache(true).expire(time);
        return callback;
    }

    /**
     * 请求得到网络数据
     */
    public AjaxCallback<T> createHead(AjaxCallback<T> callback) {
        // Identical to the two-argument overload except that the expiry is fixed at -1.
        callback.header(TOKEN, token).header(APPNAME, Url.APPNAME).memCache(true)
                .fileCache(true).expire(-1l);
        return callback;
    }

    /**
     * 请求得到网络数据
     */
    public AjaxCallback<T> createNoHead(AjaxCallback<T> callback, Long time) {
        // Caching only, with no token or app-name headers.
        callback.memCache(true).fileCache(true).expire(time);
        return callback;
    }

    /**
     * 获取网络数据
     */
    public AjaxCallback<T> createNoHead(AjaxCallback<T> callback) {
        callback.memCache(true).fileCache(true).expire(-1l);
        return callback;
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 删除Activity
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Ends the process right after asking each activity to finish, so the list is never
        // cleared here.
        System.exit(0);
    }

    /**
     * Finishes every tracked activity but keeps the process alive, then rereads the credentials
     * from the same keys onCreate uses, replacing any values set since.
     */
    public void cancell() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        SharedPreferences share = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userName = share.getString("userCode", "");
        passWord = share.getString("userPasswd", "");
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        AQUtility.setDebug(true);
        // Global settings made before any request: a 20000 ms (20 s) timeout and at most 8
        // concurrent network requests.
        AjaxCallback.setTimeout(20000);
        AjaxCallback.setNetworkLimit(8);
        BitmapAjaxCallback.setIconCacheLimit(20);
        BitmapAjaxCallback.setCacheLimit(40);
        // 400 * 400 gives a pixel limit of 160,000, and the max pixel limit is 2,000,000.
        BitmapAjaxCallback.setPixelLimit(400 * 400);
        BitmapAjaxCallback.setMaxPixelLimit(2000000);
        super.onCreate();
        instance = this;
        // Missing keys fall back to empty strings, which match the field defaults.
        SharedPreferences share = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userName = share.getString("userCode", "");
        passWord = share.getString("userPasswd", "");
    }

    @Override
    public void onTerminate() {
        Log.d(TAG, "onTerminate()");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory()");
        // Drops the bitmap cache before the framework's own low-memory handling.
        BitmapAjaxCallback.clearCache();
        super.onLowMemory();
    }
}
