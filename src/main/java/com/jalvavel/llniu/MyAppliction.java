/*
 * Initializes xUtils with the application when the process starts. It also builds the single
 * database config that other code reads through getDaoConfig, for example when counting unread
 * messages.
 */
package com.jalvavel.llniu;

import android.app.Application;

import org.xutils.DbManager;
import org.xutils.x;

public class MyAppliction extends Application {

    /**
     * Null until onCreate has run; every database call passes this config to x.getDb.
     */
    private static DbManager.DaoConfig daoConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        // 消息数据库，版本从3开始；清除缓存时版本加1，没有升级监听，xUtils会删掉旧库
        daoConfig = new DbManager.DaoConfig().setDbName("message.db")
                .setDbDir(getDatabasePath("message.db").getParentFile()).setDbVersion(3);
    }

    public static DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }
}
