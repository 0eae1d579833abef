/*
 * Holds process-wide static state: the Application instance, the logged-in user, a lazily built
 * database helper and the most recently shown activity. The nested Instance is the Application
 * class; its onCreate stores the instance, resets the user and database, and registers
 * ActivityTracker, which keeps currentActivity up to date. getUser restores a saved user only
 * after that onCreate has run.
 */
package com.telrevex.cloud;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.PrefUtil;
import app.util.StorageDirs;

import com.google.gson.Gson;
import com.jacky.table.DbHelper;
import com.telrevex.cloud.bean.UserBean;

import java.lang.ref.WeakReference;

/**
 * 全局入口：Application 实例、当前用户、数据库、当前 Activity。
 * The Application itself is the nested class Instance (manifest name ".App$Instance"): a static
 * getUser() cannot live in a Context subclass, because Context already has an instance getUser().
 */
public final class App {

    private static Instance instance;
    private static UserBean user;
    private static DbHelper database;
    /**
     * Held weakly so that a finished activity is not kept in memory by this static field.
     */
    private static WeakReference<Activity> currentActivity;

    private App() {}

    public static Instance getInstance() {
        return instance;
    }

    public static class Instance extends Application {

        @Override
        public void onCreate() {
            super.onCreate();
            instance = this;
            user = null;
            database = null;
            StorageDirs.init();
            // Registered in onCreate, so every activity created or resumed from then on is
            // tracked.
            registerActivityLifecycleCallbacks(new ActivityTracker());
        }

        /**
         * 保存当前用户（null 清除），下次启动时仍可读取。
         */
        public void saveUser(UserBean bean) {
            // The cached field and the stored JSON are updated together, so getUser returns the
            // same bean now and after a restart.
            user = bean;
            if (bean == null) {
                PrefUtil.remove("file_user", "user");
            } else {
                PrefUtil.putString("file_user", "user", new Gson().toJson(bean));
            }
        }
    }

    /**
     * 当前登录用户，首次读取时从 file_user 恢复；未登录时为 null。
     */
    public static UserBean getUser() {
        // Restoration is attempted only while no user is cached and after onCreate has set
        // instance; when no JSON is saved the result stays null and the next call tries again.
        if (user == null && instance != null) {
            String json = PrefUtil.getString("file_user", "user");
            if (!TextUtils.isEmpty(json)) {
                user = new Gson().fromJson(json, UserBean.class);
            }
        }
        return user;
    }

    /**
     * 数据库在 WelcomeActivity 中 init。
     */
    public static synchronized DbHelper getDatabase() {
        // Synchronized so that concurrent first calls build only one helper.
        if (database == null) {
            database = new DbHelper();
        }
        return database;
    }

    /**
     * 当前显示（最近创建或恢复）的 Activity，没有时为 null。
     */
    public static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Updating on both create and resume makes the most recently shown activity current;
            // returning to an older activity makes that one current again.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the tracked one; destroying any other
            // activity leaves the reference alone.
            if (getCurrentActivity() == activity) {
                currentActivity = null;
            }
        }
    }
}
