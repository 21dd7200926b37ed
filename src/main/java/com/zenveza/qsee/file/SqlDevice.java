/*
 * Keeps the saved devices in a local SQLite table and rebuilds Device objects from it. The
 * constructor opens one writable handle through the inner helper, which creates the devices table
 * the first time the database file is made, and every query method uses that handle, so Q_Close
 * belongs after all of them. Q_CheckAll refills a caller's list and starts each device's
 * connection loop, while add, delete and update bind their values as parameters and pick rows by
 * uuid.
 */
package com.zenveza.qsee.file;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenveza.qsee.qclass.Device;

import java.util.List;

public class SqlDevice {
    private SqlOpenHelper __sqlOpenHelper;
    private SQLiteDatabase __sqlDatabase;

    public SqlDevice(Context context) {
        __sqlOpenHelper=new SqlOpenHelper(context);
        // Opening the writable database runs onCreate when the database file does not exist yet.
        __sqlDatabase = __sqlOpenHelper.getWritableDatabase();

    }
    class SqlOpenHelper extends SQLiteOpenHelper{
        /**
         * This is the database file name; the table inside it is called devices.
         */
        private static final String DBTableName="devices.db";//数据库名字
        private static final String KEY_NICKNAME="name";
        private static final String KEY_UUID="uuid";
        private static final String KEY_PASSWORD="password";
        public SqlOpenHelper(Context context) {
            // Version 1 with an empty onUpgrade, so raising the version number would leave the
            // schema as it is.
            super(context, DBTableName, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 创建表
            db.execSQL("CREATE TABLE IF NOT EXISTS devices"
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " "+KEY_NICKNAME+" TEXT,"
                    + " "+KEY_UUID+" TEXT,"
                    + " "+KEY_PASSWORD+" TEXT)");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }
    /**
     * 查询所有 Device
     */
    public int Q_CheckAll(List<Device> list) {
        // The list is emptied first, so the return value counts only the rows read by this call.
        list.clear();
        Cursor cursor = __sqlDatabase.rawQuery("select * from devices",null);

        while (cursor.moveToNext()) {
            Device device=new Device();
            device.__nickname= cursor.getString(cursor.getColumnIndex("name")); //获取第二列的值
            device.__uuid = cursor.getString(cursor.getColumnIndex("uuid"));//获取第三列的值
            device.__password = cursor.getString(cursor.getColumnIndex("password"));
            // Each loaded device starts its own background connect loop here, so loading the list
            // also starts network activity.
            device.startHeart();
            device.updateICon();
            list.add(device);
        }
        cursor.close();
        return list.size();
    }
    /**
     * 添加一条信息
     * @param info
     */
    public void Q_Add(Device info) {
        String strSql="insert into devices(name,uuid,password)VALUES(?,?,?)";
        // The table has no unique constraint on uuid, so adding the same uuid twice gives two
        // rows, and a later delete or update by that uuid touches both.
        __sqlDatabase.execSQL(strSql,new Object[]{info.__nickname,info.__uuid,info.__password});

    }
    /**
     * 删除一条信息
     * @param uuid
     */
    public void Q_Delete(String uuid) {
        __sqlDatabase.execSQL("delete from devices where uuid = ?",new Object[]{uuid});
    }
    /**
     * 更新
     */
    public void Q_Update(Device device) {
        // The uuid is the row key and is never changed by this statement; only the name and
        // password are.
        __sqlDatabase.execSQL("update devices set name = ?, password=? where uuid=?",
                new Object[]{device.__nickname, device.__password, device.__uuid});
    }
    /**
     * 关闭数据库
     */
    public void Q_Close() {
        // The isOpen check makes a second call do nothing.
        if(__sqlDatabase.isOpen())	{
            __sqlDatabase.close();
        }

    }
}
