/*
 * Keeps the app's device list in memory and in the SqlDevice database through one shared instance.
 * init loads the list and must run first, because add, update, delete and get return false or null
 * while no Context is set. isLegalDevice and isLegalUpdate vet input before add or update, posting
 * a Message2MainEventBus event on the default EventBus for the first failed check and returning
 * its error code. Each database call opens a fresh SqlDevice and closes it under __lock, the lock
 * that also guards the list.
 */
package com.zenveza.qsee.qclass;

import android.content.Context;

import com.zenveza.qsee.file.SqlDevice;
import com.zenveza.qsee.qbus.BUS_MESSAGE;
import com.zenveza.qsee.qbus.Message2MainEventBus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DevicesManager
{
    /**
     * Stays null until init; add, update, delete and get return false or null while it is.
     */
    private Context      __context = null;
    private List<Device> __devicesList = new ArrayList<Device>();
    private Lock         __lock = new ReentrantLock();

    public static DevicesManager __devicesManager = null;
    /**
     * Created on the first call and reused by every later call.
     */
    public static DevicesManager getInstance() {
        if (__devicesManager == null)
            __devicesManager = new DevicesManager();
        return __devicesManager;
    }

    public void init(Context context)
    {
        __context = context;

        __lock.lock();
        SqlDevice qSql = new SqlDevice(__context);
        // The shared list is handed to Q_CheckAll while __lock is held, and the SqlDevice is
        // closed before unlocking.
        qSql.Q_CheckAll(__devicesList);
        qSql.Q_Close();
        __lock.unlock();
    }

    private void notifyEmptyMainMessage(int what) {
        // The event carries only the what code; no other field is set.
        Message2MainEventBus __eventMessage = new Message2MainEventBus();
        __eventMessage.what = what;
        EventBus.getDefault().post(__eventMessage);
    }

    /**
     * Returns 1 for an empty nickname, 3 for an empty password, 5 if another uuid already uses the
     * nickname. A passing check returns 0 and posts no event.
     */
    public int isLegalUpdate(String newNickName, String newPassword, Device device) {
        int results = CONSTANT.ERROR_CODE.RESULT_OK;
        if (newNickName.isEmpty()) {
            notifyEmptyMainMessage(BUS_MESSAGE.MSG_NICKNAME_EMPTY);
            results = CONSTANT.ERROR_CODE.ERR_EMPTY_NAME;
        } else if (newPassword.isEmpty()) {
            notifyEmptyMainMessage(BUS_MESSAGE.MSG_PASSWORD_EMPTY);
            results = CONSTANT.ERROR_CODE.ERR_EMPTY_PASSWORD;
        } else {
            __lock.lock();
            for (Device dev : __devicesList) {
                // Skipping entries with the device's own uuid lets a device keep its current
                // nickname while its password changes.
                if (dev.__uuid.compareTo(device.__uuid) != 0)
                    if (dev.__nickname.compareTo(newNickName) == 0) {
                        // Event and result codes differ here.
                        notifyEmptyMainMessage(BUS_MESSAGE.MSG_SAME_NAME);
                        results = CONSTANT.ERROR_CODE.ERR_NICKNAME_SAME;
                        break;
                    }
            }
            __lock.unlock();
        }

        return results;
    }

    /**
     * Checks run in order and the first failure wins: nickname 1, uuid 2, uuid format 6, password
     * 3, duplicate nickname 5, duplicate uuid 4. A passing check returns 0.
     */
    public int isLegalDevice(Device device)
    {
        int results = CONSTANT.ERROR_CODE.RESULT_OK;

        if (device.__nickname.isEmpty()) {
            notifyEmptyMainMessage(BUS_MESSAGE.MSG_NICKNAME_EMPTY);
            results = CONSTANT.ERROR_CODE.ERR_EMPTY_NAME;
        } else if (device.__uuid.isEmpty()) {
            notifyEmptyMainMessage(BUS_MESSAGE.MSG_UUID_EMPTY);
            results = CONSTANT.ERROR_CODE.ERR_EMPTY_UUID;
        } else if (!ShareMethod.isLegalUUID(device.__uuid)) {
            notifyEmptyMainMessage(BUS_MESSAGE.MSG_UUID_LENGTH);
            results = CONSTANT.ERROR_CODE.ERR_UUID_LENGTH;
        } else if (device.__password.isEmpty()) {
            notifyEmptyMainMessage(BUS_MESSAGE.MSG_PASSWORD_EMPTY);
            results = CONSTANT.ERROR_CODE.ERR_EMPTY_PASSWORD;
        } else {
            __lock.lock();
            for (Device dev : __devicesList) {
               // Both tests run for each stored device in turn, so the earliest clash in list
               // order decides: a uuid match earlier in the list is reported before a nickname
               // match later in it.
               if (dev.__nickname.compareTo(device.__nickname) == 0) {
                   notifyEmptyMainMessage(BUS_MESSAGE.MSG_SAME_NAME);
                   results = CONSTANT.ERROR_CODE.ERR_NICKNAME_SAME;
                   break;
               }
               if (dev.__uuid.compareTo(device.__uuid) == 0) {
                   notifyEmptyMainMessage(BUS_MESSAGE.MSG_UUID_EXIST);
                   results = CONSTANT.ERROR_CODE.ERR_ALREADY_EXIST;
                   break;
               }
            }
            __lock.unlock();
        }

        return results;
    }

    /**
     * No duplicate check happens here; isLegalDevice does that. The device goes into the list
     * first, then into the database.
     */
    public boolean add(Device device)
    {
        boolean results = false;
        if (__context == null) return results;

        __lock.lock();
        __devicesList.add(device);

        SqlDevice qSql = new SqlDevice(__context);
        qSql.Q_Add(device);
        qSql.Q_Close();

        __lock.unlock();

        results = true;
        return results;
    }

    public boolean update(Device device)
    {
        boolean results = false;
        if (__context == null) return results;

        __lock.lock();
        // Only the database row is written and __devicesList is left as is, so the in-memory entry
        // shows the edit only if it is the same Device object the caller changed.
        SqlDevice qSql = new SqlDevice(__context);
        qSql.Q_Update(device);
        qSql.Q_Close();
        __lock.unlock();

        results = true;
        return results;
    }

    public boolean delete(Device device)
    {
        boolean results = false;
        if (__context == null) return results;

        __lock.lock();
        // remove drops the first entry equal to device by Device.equals, while the database row is
        // deleted by uuid.
        __devicesList.remove(device);

        SqlDevice qSql = new SqlDevice(__context);
        qSql.Q_Delete(device.__uuid);
        qSql.Q_Close();

        __lock.unlock();
        results = true;
        return results;
    }

    public Device get(int n)
    {
        Device results = null;
        if (__context == null) return results;

        int count = __devicesList.size();
        // An index at or past the end gives null.
        if (n >= count) return results;

        __lock.lock();
        results = __devicesList.get(n);
        __lock.unlock();

        return results;
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List getDevicesList() {
        return __devicesList;
    }

    public void clearHeart()
    {
        // Calls stopHeart on every listed device without taking __lock.
        for (Device device : __devicesList) {
            device.stopHeart();
        }
    }
}
