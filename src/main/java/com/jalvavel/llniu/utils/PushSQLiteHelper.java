/*
 * Opens message.db at version 1 and creates one push-message table. The table has an autoincrement
 * _id plus time, title, content, type, note and user-id columns, and the SQL strings are built
 * from the column constants.
 */
package com.jalvavel.llniu.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushSQLiteHelper extends SQLiteOpenHelper {
   private final static String DATABASE_NAME = "message.db";
   private final static int VERSION = 1;
   private final  String TABLE_NAME = "MSGSTABLEUSER1";//表名
   private final  String TIME = "msgTime";//时间
   private final  String TITLE = "msgTitle";//标题
   private final  String CONTENT = "msgContent";//内容
   private final  String MESSAGETYPE = "msgType";//消息类型
   private final  String INFOMESSAGE = "msgOpt";//消息备注
   private final  String USERID = "teacherId";//用户ID

   /**
    * "if not exists" makes a repeated create harmless if the table is already there.
    */
   private final  String CREATE_SQLITE = "create table if not exists " + TABLE_NAME
           + "(_id integer primary key autoincrement," + TIME + " integer," + TITLE + " text,"
           + CONTENT + " text," + MESSAGETYPE + " text," + INFOMESSAGE + " text," + USERID
           + " integer)";

   private final  String DELETE_SQLITE = "drop table if exists " + TABLE_NAME;

   public PushSQLiteHelper(Context context) {
      super(context, DATABASE_NAME, null, VERSION);
   }

   public void onCreate(SQLiteDatabase db) {
      db.execSQL(CREATE_SQLITE);
   }

   /**
    * Any version change drops the table and recreates it, so every stored message is lost. Raising
    * VERSION is what triggers this.
    */
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      db.execSQL(DELETE_SQLITE);
      db.execSQL(CREATE_SQLITE);
   }

}
