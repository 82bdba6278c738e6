/*
 * Persists SDK settings and page-tracking state as rows of one two-column SQLite table keyed by
 * integer ids, and mirrors them into static fields of SdkConfig. Each save method writes one id,
 * either as plain text through replaceStringRecord or as bytes passed through the inherited
 * encrypt and written by replaceBlobRecord. Both writers use SQLite replace, so each id holds at
 * most one row. applyRemoteConfig takes a map of remote keys, stores or deletes the matching 20xx
 * rows and updates SdkConfig at once, while loadAllRecords reads the rows back into the same
 * fields. The way an id is saved (text or blob) must therefore match the case that reads it.
 * Database errors are logged through Logger rather than rethrown.
 */
package com.getui.gs.ias.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.getui.gs.ias.core.SdkConfig;
import com.getui.gs.ias.db.bean.PageInfo;
import com.getui.gs.ias.util.Logger;

import java.util.Map;

/**
 * A single shared instance is obtained through getInstance; the private constructor keeps other
 * code from building a second store over the same table.
 */
public class ConfigStore extends BaseDao {

    /**
     * Created lazily by getInstance on first use and then reused.
     */
    private static ConfigStore mInstance = null;

    private ConfigStore() {}

    /**
     * Checks without the lock for the common case, then checks again while holding the class lock,
     * so two threads arriving together create only one instance.
     */
    public static ConfigStore getInstance() {
        if (mInstance == null) {
            synchronized (ConfigStore.class) {
                if (mInstance == null) {
                    mInstance = new ConfigStore();
                }
            }
        }

        return mInstance;
    }

    @Override
    public String getTableName() {
        return "r";
    }

    @Override
    public String getCreateTableSql() {
        return "create table if not exists r(s integer primary key, b text)";
    }

    /**
     * Stores SdkConfig.dynamicConfigTimestamp as decimal text under id 1001, so 12345 becomes
     * "12345", which loadAllRecords turns back into a long with Long.parseLong.
     */
    public void saveConfigTimestamp() {
        replaceStringRecord(1001, String.valueOf(SdkConfig.dynamicConfigTimestamp));
    }

    /**
     * A null SdkConfig.dynamicConfig is stored as SQL NULL. loadAllRecords then reads null for
     * 1002 and skips it, leaving the field as it is in memory.
     */
    public void saveConfigString() {
        replaceStringRecord(1002, SdkConfig.dynamicConfig);
    }

    /**
     * The tag becomes bytes in the platform default charset and goes through the inherited encrypt
     * before being stored under 3001. A null tag throws NullPointerException here, outside the
     * write's own catch, so it reaches the caller.
     */
    public void saveDynamicTag(String dynamicTag) {
        replaceBlobRecord(3001, encrypt(dynamicTag.getBytes()));
    }

    /**
     * Same encrypted-blob scheme as saveDynamicTag under id 3002; loadAllRecords decrypts it back
     * into SdkConfig.configAc.
     */
    public void saveConfigAc(String configAc) {
        replaceBlobRecord(3002, encrypt(configAc.getBytes()));
    }

    /**
     * Encrypted under 3003 and restored into SdkConfig.configAb.
     */
    public void saveConfigAb(String configAb) {
        replaceBlobRecord(3003, encrypt(configAb.getBytes()));
    }

    /**
     * The number is written as decimal text before encryption, so loading can decrypt it to a
     * string and parse it with Long.parseLong; -5 is stored as the encrypted bytes of "-5".
     */
    public void saveConfigLong(long configLong) {
        replaceBlobRecord(3004, encrypt(String.valueOf(configLong).getBytes()));
    }

    /**
     * Each page field goes under its own 400x id as a separate replace, so a failed write is
     * logged and the following writes still run. A null page name throws before any row is
     * written, while a null isExit value throws only after the other rows are stored.
     */
    public void savePageInfo(PageInfo pageInfo) {
        replaceBlobRecord(4001, encrypt(pageInfo.getPageName().getBytes()));
        // An empty or null from-name skips the write. The row saved for an earlier page then stays
        // in place, and loadAllRecords restores that older value.
        if (!TextUtils.isEmpty(pageInfo.getFromName())) {
            replaceBlobRecord(4002, encrypt(pageInfo.getFromName().getBytes()));
        }
        // Enter time goes under 4004 and exit time under 4003; loadAllRecords uses the same
        // mapping, so the two must be changed together.
        replaceBlobRecord(4004, encrypt(String.valueOf(pageInfo.getEnterTime()).getBytes()));
        replaceBlobRecord(4003, encrypt(String.valueOf(pageInfo.getExitTime()).getBytes()));
        // The title and webview title follow the same rule as the from-name: an empty value leaves
        // any previous row untouched.
        if (!TextUtils.isEmpty(pageInfo.getTitle())) {
            replaceBlobRecord(4005, encrypt(pageInfo.getTitle().getBytes()));
        }
        if (!TextUtils.isEmpty(pageInfo.getWebviewTitle())) {
            replaceBlobRecord(4006, encrypt(pageInfo.getWebviewTitle().getBytes()));
        }

        replaceBlobRecord(4007, encrypt(pageInfo.getIsExit().getBytes()));
        Logger.log("page... setPageInfo pageName:"+pageInfo.getPageName()+",from:"+pageInfo.getFromName()+",enterTime:"+pageInfo.getEnterTime()+",exitTime:"+pageInfo.getExitTime()+",title:"+pageInfo.getTitle()+",wvTitle:"+pageInfo.getWebviewTitle()+",isExit:"+pageInfo.getIsExit());
    }

    /**
     * Stored as plain text under 3008, unlike most 30xx ids, because loadAllRecords reads 3008
     * with getString; the write form and the read form must stay in step.
     */
    public void saveIsFirstBindDevice(String isFirstBindDevice) {
        replaceStringRecord(3008, isFirstBindDevice);
    }

    /**
     * Plain text under 3019, matching the getString read in loadAllRecords.
     */
    public void saveIsFirstBindDeviceNew(String isFirstBindDeviceNew) {
        replaceStringRecord(3019, isFirstBindDeviceNew);
    }

    /**
     * Plain text under 3020, read back as a string into SdkConfig.isBackgroundStart.
     */
    public void saveIsBackgroundStart(String isBackgroundStart) {
        replaceStringRecord(3020, isBackgroundStart);
    }

    /**
     * Encrypted decimal text under 3009; loadAllRecords fetches 3009 as a blob and decrypts it
     * before Long.parseLong.
     */
    public void saveUploadEventTime(long time) {
        replaceBlobRecord(3009, encrypt(String.valueOf(time).getBytes()));
    }

    /**
     * Encrypted decimal text under 3018, restored into SdkConfig.bindInfoTimestamp.
     */
    public void saveBindInfoTime(long bindInfoTimestamp) {
        replaceBlobRecord(3018, encrypt(String.valueOf(bindInfoTimestamp).getBytes()));
    }

    /**
     * Encrypted under 3021 and restored as is into SdkConfig.baseConfigs. A null argument throws
     * before the write.
     */
    public void saveBaseConfigs(String baseConfigs) {
        replaceBlobRecord(3021, encrypt(baseConfigs.getBytes()));
    }

    /**
     * Start and end timestamps use ids 3022 and 3023, both stored as encrypted decimal text.
     */
    public void saveSdkStartTime(long sdkStartTimestamp) {
        replaceBlobRecord(3022, encrypt(String.valueOf(sdkStartTimestamp).getBytes()));
    }

    public void saveSdkEndTime(long sdkEndTimestamp) {
        replaceBlobRecord(3023, encrypt(String.valueOf(sdkEndTimestamp).getBytes()));
    }

    /**
     * A non-empty value is stored under its 20xx id and applied to SdkConfig. A missing or empty
     * value deletes the row and restores the built-in default, so a later loadAllRecords finds no
     * row and keeps that default. All keys share one try block, so a value that fails to parse
     * stops processing and leaves every later key as it was. A null map throws at the first get
     * and is logged, leaving everything unchanged.
     */
    public void applyRemoteConfig(Map<String, String> configs) {
        // 有值则写库并生效，无值则删除记录并恢复默认值
        try {
            // For 2003 the raw string is stored before Integer.parseInt runs. A value such as
            // "abc" is therefore written to the database, then the parse throws,
            // SdkConfig.reqMaxRecord keeps its old value, and the stored row later fails to parse
            // in loadAllRecords, which logs it.
            String reqMaxRecord = configs.get("sdk.ias.one.req.max.records");
            if (!TextUtils.isEmpty(reqMaxRecord)) {
                replaceStringRecord(2003, reqMaxRecord);

                SdkConfig.reqMaxRecord = Integer.parseInt(reqMaxRecord);
            } else {
                deleteRecord(2003);

                SdkConfig.reqMaxRecord = 100;
            }

            String uploadBIInterval = configs.get("sdk.ias.upload.bi.interval");
            if (!TextUtils.isEmpty(uploadBIInterval)) {
                // Here the string is parsed inside the write, so it is normalised ("+12" and
                // "0012" are both stored as "12") and a bad value throws before anything is
                // stored.
                replaceStringRecord(2006, String.valueOf(Integer.parseInt(uploadBIInterval)));

                SdkConfig.uploadBIInterval = Integer.parseInt(uploadBIInterval);
            } else {
                deleteRecord(2006);

                SdkConfig.uploadBIInterval = 10;
            }

            // Stored as the raw string and parsed afterwards, in the same order as 2003.
            String uploadBIEventLimitedMaxCount = configs.get("sdk.ias.upload.bi.event.limited.max.count");
            if (!TextUtils.isEmpty(uploadBIEventLimitedMaxCount)) {
                replaceStringRecord(2007, uploadBIEventLimitedMaxCount);

                SdkConfig.uploadBIEventLimitedMaxCount = Integer.parseInt(uploadBIEventLimitedMaxCount);
            } else {
                deleteRecord(2007);

                SdkConfig.uploadBIEventLimitedMaxCount = 10;
            }

            String uploadBILimitedMaxByte = configs.get("sdk.ias.upload.bi.limited.max.byte");
            if (!TextUtils.isEmpty(uploadBILimitedMaxByte)) {
                // Parsed before storing, so "05120" is saved as "5120"; the default when the key
                // is absent is 5120.
                replaceStringRecord(2008, String.valueOf(Integer.parseInt(uploadBILimitedMaxByte)));

                SdkConfig.uploadBILimitedMaxByte = Integer.parseInt(uploadBILimitedMaxByte);
            } else {
                deleteRecord(2008);

                SdkConfig.uploadBILimitedMaxByte = 5120;
            }

            // Raw string stored, then parsed; the default is 10 when the key is absent.
            String uploadBILimitedMaxCount = configs.get("sdk.ias.upload.bi.max.count");
            if (!TextUtils.isEmpty(uploadBILimitedMaxCount)) {
                replaceStringRecord(2009, uploadBILimitedMaxCount);

                SdkConfig.uploadBILimitedMaxCount = Integer.parseInt(uploadBILimitedMaxCount);
            } else {
                deleteRecord(2009);

                SdkConfig.uploadBILimitedMaxCount = 10;
            }

            // Strategy type defaults to 0. loadAllRecords can also set the same field from the
            // encrypted id 3012.
            String dConfUploadBIStratType = configs.get("sdk.ias.upload.strat.type");
            if (!TextUtils.isEmpty(dConfUploadBIStratType)) {
                replaceStringRecord(2010, dConfUploadBIStratType);

                SdkConfig.uploadBIStratType = Integer.parseInt(dConfUploadBIStratType);
            } else {
                deleteRecord(2010);

                SdkConfig.uploadBIStratType = 0;
            }

            // The remote value is multiplied by 1000 before it is stored and before it is applied,
            // so "3" becomes 3000 in both places. loadAllRecords uses the stored figure without
            // multiplying again, and the fallback of 1000L is in the same scaled unit.
            String uploadBIValidActiveMinTime = configs.get("sdk.ias.upload.bi.valid.active.min.time");
            if (!TextUtils.isEmpty(uploadBIValidActiveMinTime)) {
                replaceStringRecord(2011, String.valueOf(Long.parseLong(uploadBIValidActiveMinTime) * 1000));

                SdkConfig.uploadBIValidActiveMinTime = Long.parseLong(uploadBIValidActiveMinTime) * 1000;
            } else {
                deleteRecord(2011);

                SdkConfig.uploadBIValidActiveMinTime = 1000L;
            }

            // Same scaling as 2011: "60" is stored and applied as 60000. The fallback 10800000L
            // equals 10800 times 1000.
            String uploadBIValidActiveMaxTime = configs.get("sdk.ias.upload.bi.valid.active.max.time");
            if (!TextUtils.isEmpty(uploadBIValidActiveMaxTime)) {
                replaceStringRecord(2012, String.valueOf(Long.parseLong(uploadBIValidActiveMaxTime) * 1000));

                SdkConfig.uploadBIValidActiveMaxTime = Long.parseLong(uploadBIValidActiveMaxTime) * 1000;
            } else {
                deleteRecord(2012);

                SdkConfig.uploadBIValidActiveMaxTime = 10800000L;
            }

            // Boolean.parseBoolean accepts "true" in any letter case and treats every other
            // non-empty string as false, so "yes" is stored as "false". The stored text is always
            // "true" or "false", and the default here is false.
            String uploadAlwaysCollectEnable = configs.get("sdk.component.always.collect.enable");
            if (!TextUtils.isEmpty(uploadAlwaysCollectEnable)) {
                replaceStringRecord(2013, String.valueOf(Boolean.parseBoolean(uploadAlwaysCollectEnable)));

                SdkConfig.alwaysCollectEnable = Boolean.parseBoolean(uploadAlwaysCollectEnable);
            } else {
                deleteRecord(2013);

                SdkConfig.alwaysCollectEnable = false;
            }


            // Same boolean handling as 2013, but the default when the key is absent is true.
            String uploadAlwaysHookEnable = configs.get("sdk.component.always.hook.enable");
            if (!TextUtils.isEmpty(uploadAlwaysHookEnable)) {
                replaceStringRecord(2014, String.valueOf(Boolean.parseBoolean(uploadAlwaysHookEnable)));

                SdkConfig.alwaysHookEnable = Boolean.parseBoolean(uploadAlwaysHookEnable);
            } else {
                deleteRecord(2014);

                SdkConfig.alwaysHookEnable = true;
            }

            // Boolean.valueOf and Boolean.parseBoolean give the same result for every string, so
            // the stored text matches the applied flag. The default is true.
            String uploadInitGeshuEnable = configs.get("sdk.ias.init.geshu.enable");
            if (!TextUtils.isEmpty(uploadInitGeshuEnable)) {
                replaceStringRecord(2015, String.valueOf(Boolean.valueOf(uploadInitGeshuEnable)));

                SdkConfig.initGeshuEnable = Boolean.parseBoolean(uploadInitGeshuEnable);
            } else {
                deleteRecord(2015);

                SdkConfig.initGeshuEnable = true;
            }

            // The page event, SDK stat and app list flags below follow the same pattern as 2015,
            // each defaulting to true when its key is missing.
            String uploadPageEventEnable = configs.get("sdk.ias.page.event.enable");
            if (!TextUtils.isEmpty(uploadPageEventEnable)) {
                replaceStringRecord(2016, String.valueOf(Boolean.valueOf(uploadPageEventEnable)));

                SdkConfig.pageEventEnable = Boolean.parseBoolean(uploadPageEventEnable);
            } else {
                deleteRecord(2016);

                SdkConfig.pageEventEnable = true;
            }

            String uploadSdkStatEnable = configs.get("sdk.ias.upload.sdk.stat.enable");
            if (!TextUtils.isEmpty(uploadSdkStatEnable)) {
                replaceStringRecord(2017, String.valueOf(Boolean.valueOf(uploadSdkStatEnable)));

                SdkConfig.sdkStatEnable = Boolean.parseBoolean(uploadSdkStatEnable);
            } else {
                deleteRecord(2017);

                SdkConfig.sdkStatEnable = true;
            }

            String uploadSdkAppListEnable = configs.get("sdk.ias.upload.sdk.applist.enable");
            if (!TextUtils.isEmpty(uploadSdkAppListEnable)) {
                replaceStringRecord(2018, String.valueOf(Boolean.valueOf(uploadSdkAppListEnable)));

                SdkConfig.sdkAppListEnable = Boolean.parseBoolean(uploadSdkAppListEnable);
            } else {
                deleteRecord(2018);

                SdkConfig.sdkAppListEnable = true;
            }

        } catch (Throwable e) {
            // Keys handled before the failing one keep their new rows and values; the failing key
            // and every later key are left as they were.
            Logger.error(e);
        }

        // Runs even after a caught failure, so it logs whatever mix of new and old values
        // resulted.
        Logger.log("reqMaxRecord:" + SdkConfig.reqMaxRecord + ",uploadBIInterval" + SdkConfig.uploadBIInterval + ",uploadBILimitedMacCount" + SdkConfig.uploadBILimitedMaxCount + ",uploadBIEventLimitedMaxCount" + SdkConfig.uploadBIEventLimitedMaxCount
                + ",uploadBILimitedMaxByte" + SdkConfig.uploadBILimitedMaxByte + ",uploadBILimitedMaxCount" + SdkConfig.uploadBILimitedMaxCount + ",dConfUploadBIStratType" + SdkConfig.uploadBIStratType);
    }

    /**
     * Deletes the row for one id; an id with no row affects nothing. Failures are logged, not
     * reported to the caller.
     */
    private void deleteRecord(int id) {
        try {
            // The id is bound as a string, and SQLite applies the integer affinity of column s to
            // it before comparing, so "2003" matches the row with id 2003.
            dbHelper.getWritableDatabase().delete(
                    getTableName(),
                    "s=?",
                    new String[]{"" + id}
            );
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Inserts or overwrites the text value for an id. replace removes any existing row with the
     * same primary key first, so saving twice leaves one row holding the latest value. Errors are
     * logged only.
     */
    private void replaceStringRecord(int id, String s) {
        try {
            ContentValues values = new ContentValues();
            values.put("s", id);
            // A null string is stored as SQL NULL.
            values.put("b", s);

            dbHelper.getWritableDatabase().replace(
                    "r",
                    null,
                    values
            );
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Same replace logic as replaceStringRecord, but the value is stored as a blob; the callers
     * have already passed it through encrypt.
     */
    private void replaceBlobRecord(int id, byte[] blob) {
        try {
            ContentValues values = new ContentValues();
            values.put("s", id);
            values.put("b", blob);

            dbHelper.getWritableDatabase().replace(
                    "r",
                    null,
                    values
            );
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Reads every row and copies recognised ids back into SdkConfig fields. Ids it does not
     * recognise are ignored. A parse error in one row is caught inside that row's case, so the
     * loop continues with the next row.
     */
    public void loadAllRecords() {
        Cursor cursor = null;
        try {
            // No selection is given, so every row is returned; the empty argument array goes with
            // the null where-clause.
            cursor = dbHelper.getReadableDatabase().query(
                    "r",
                    null,
                    null,
                    new String[]{},
                    null,
                    null,
                    null
            );

            // moveToFirst returns false on an empty table, so nothing is read and every SdkConfig
            // field keeps its in-memory value.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws if a column is missing. That is caught by the
                    // outer handler and ends the whole load.
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("s"));

                    // 按 key 取明文字段或加密字段
                    String stringValue = null;
                    byte[] blobValue = null;
                    switch (id) {
                        case 1001:
                        case 1002:
                        case 2003:
                        case 2006:
                        case 2007:
                        case 2008:
                        case 2009:
                        case 2010:
                        case 2011:
                        case 2012:
                        case 2013:
                        case 2014:
                        case 2015:
                        case 2016:
                        case 2017:
                        case 2018:
                        case 3008:
                            stringValue = cursor.getString(cursor.getColumnIndexOrThrow("b"));
                            break;
                        // saveUploadEventTime writes 3009 as an encrypted blob, so it is fetched
                        // as bytes here.
                        case 3009:
                            blobValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        case 3001:
                        case 3002:
                        case 3003:
                        case 3004:
                        case 3011:
                        case 3012:
                        case 3013:
                        case 3014:
                        case 3015:
                        case 3016:
                        case 3017:
                        case 3018:
                            blobValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        // 3019 and 3020 are written with replaceStringRecord, hence getString.
                        case 3019:
                            stringValue = cursor.getString(cursor.getColumnIndexOrThrow("b"));
                            break;
                        case 3020:
                            stringValue = cursor.getString(cursor.getColumnIndexOrThrow("b"));
                            break;
                        // savePageInfo writes all of the page ids 4001 to 4007 with
                        // replaceBlobRecord.
                        case 4001: {
                            blobValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        }
                        case 4002: {
                            blobValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        }
                        case 4003: {
                            blobValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        }
                        case 4004: {
                            blobValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        }
                        case 4005: {
                            blobValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        }
                        case 4006: {
                            blobValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        }
                        case 4007:
                            blobValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        // 3021 to 3023 come from saveBaseConfigs, saveSdkStartTime and
                        // saveSdkEndTime.
                        case 3021:
                        case 3022:
                        case 3023:
                            blobValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                    }

                    // 把读出的值写回全局配置
                    if (!TextUtils.isEmpty(stringValue) || blobValue != null) {
                        switch (id) {
                            // Text ids go straight into their field, parsed where the field is
                            // numeric. A failing parse is logged and the field keeps its previous
                            // value.
                            case 1001: {
                                try {
                                    SdkConfig.dynamicConfigTimestamp = Long.parseLong(stringValue);
                                    Logger.log("read config from db --- key:" + id + "#dynamic config timestamp, value:" + SdkConfig.dynamicConfigTimestamp);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            case 1002: {
                                try {
                                    SdkConfig.dynamicConfig = stringValue;
                                    Logger.log("read config from db --- key:" + id + "#dynamic tag, value:" + SdkConfig.dynamicConfig);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            // Encrypted ids are first turned back into text with the inherited
                            // decryptToString, then parsed where the field is numeric.
                            case 3001: {
                                try {
                                    SdkConfig.dynamicTag = decryptToString(blobValue);
                                    Logger.log("read config from db --- key:" + id + "#dynamic tag, value:" + SdkConfig.dynamicTag);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            // Restores the value stored by applyRemoteConfig. The default of 100
                            // applies only when no row exists, because applyRemoteConfig deletes
                            // the row when the key is absent.
                            case 2003: {
                                try {
                                    SdkConfig.reqMaxRecord = Integer.parseInt(stringValue);
                                    Logger.log("read config from db --- key:" + id + "#dynamic tag, value:" + SdkConfig.reqMaxRecord);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            case 3002: {
                                try {
                                    SdkConfig.configAc = decryptToString(blobValue);
                                    Logger.log("read config from db --- key:" + id + "#dynamic tag, value:" + SdkConfig.configAc);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            case 3003: {
                                try {
                                    SdkConfig.configAb = decryptToString(blobValue);
                                    Logger.log("read config from db --- key:" + id + "#dynamic tag, value:" + SdkConfig.configAb);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            case 2006: {
                                try {
                                    SdkConfig.uploadBIInterval = Integer.parseInt(stringValue);
                                    Logger.log("read upload bi interval from db : " + SdkConfig.uploadBIInterval);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 2007: {
                                try {
                                    SdkConfig.uploadBIEventLimitedMaxCount = Integer.parseInt(stringValue);
                                    Logger.log("read upload bi event limited max count from db : " + SdkConfig.uploadBIEventLimitedMaxCount);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 2008: {
                                try {
                                    SdkConfig.uploadBILimitedMaxByte = Integer.parseInt(stringValue);
                                    Logger.log("read upload bi limited max byte from db : " + SdkConfig.uploadBILimitedMaxByte);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 2009: {
                                try {
                                    SdkConfig.uploadBILimitedMaxCount = Integer.parseInt(stringValue);
                                    Logger.log("read upload bi limited max count from db : " + SdkConfig.uploadBILimitedMaxCount);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 2010: {
                                try {
                                    SdkConfig.uploadBIStratType = Integer.parseInt(stringValue);
                                    Logger.log("read upload bi strategy type from db : " + SdkConfig.uploadBIStratType);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            // The stored figure is already in milliseconds, so it is used as is: a
                            // row holding "3000" gives 3000.
                            case 2011: {
                                try {
                                    SdkConfig.uploadBIValidActiveMinTime = Long.parseLong(stringValue);
                                    Logger.log("read upload bi valid active min time from db : " + SdkConfig.uploadBIValidActiveMinTime);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 2012: {
                                try {
                                    SdkConfig.uploadBIValidActiveMaxTime = Long.parseLong(stringValue);
                                    Logger.log("read upload bi valid active time max from db : " + SdkConfig.uploadBIValidActiveMaxTime);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            // Any stored text other than "true" in some letter case yields false.
                            case 2013: {
                                try {
                                    SdkConfig.alwaysCollectEnable = Boolean.parseBoolean(stringValue);
                                    Logger.log("read upload always collect enable from db : " + SdkConfig.alwaysCollectEnable);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 2014: {
                                try {
                                    SdkConfig.alwaysHookEnable = Boolean.parseBoolean(stringValue);
                                    Logger.log("read upload always hook enable from db : " + SdkConfig.alwaysHookEnable);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 2015: {
                                try {
                                    SdkConfig.initGeshuEnable = Boolean.parseBoolean(stringValue);
                                    Logger.log("read init geshu enable from db : " + SdkConfig.initGeshuEnable);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 2016: {
                                try {
                                    SdkConfig.pageEventEnable = Boolean.parseBoolean(stringValue);
                                    Logger.log("read page event enable from db : " + SdkConfig.pageEventEnable);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 2017: {
                                try {
                                    SdkConfig.sdkStatEnable = Boolean.parseBoolean(stringValue);
                                    Logger.log("read sdk stat enable from db : " + SdkConfig.sdkStatEnable);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 2018: {
                                try {
                                    SdkConfig.sdkAppListEnable = Boolean.parseBoolean(stringValue);
                                    Logger.log("read sdk applist enable from db : " + SdkConfig.sdkAppListEnable);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            // configLong is saved as encrypted decimal text, so it is decrypted
                            // and then parsed, in that order. A row that fails either step leaves
                            // the previous value.
                            case 3004: {
                                try {
                                    SdkConfig.configLong = Long.parseLong(decryptToString(blobValue));
                                    Logger.log("read config from db --- key:" + id + "#dynamic tag, value:" + SdkConfig.configLong);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            // This id sets the same uploadBIStratType as text id 2010. Whichever
                            // of the two rows the cursor returns later wins, and the query asks
                            // for no particular order.
                            case 3012: {
                                try {
                                    SdkConfig.uploadBIStratType = Integer.parseInt(decryptToString(blobValue));
                                    Logger.log("read config from db --- key:" + id + "#dynamic tag, value:" + SdkConfig.uploadBIStratType);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            case 3013: {
                                try {
                                    SdkConfig.uploadPeriodMinutes = Integer.parseInt(decryptToString(blobValue));
                                    Logger.log("read upload period minutes from db : " + SdkConfig.uploadPeriodMinutes);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 3014: {
                                try {
                                    SdkConfig.pingDomain = Integer.parseInt(decryptToString(blobValue));
                                    Logger.log("read config from db --- key:" + id + "#dynamic tag, value:" + SdkConfig.pingDomain);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            case 3015: {
                                try {
                                    SdkConfig.tranDataE2TMessage = decryptToString(blobValue);
                                    Logger.log("read config from db --- key:" + id + "#dynamic tag, value:" + SdkConfig.tranDataE2TMessage);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            case 3016: {
                                try {
                                    SdkConfig.extraDynamicTag = decryptToString(blobValue);
                                    Logger.log("read config from db --- key:" + id + "#dynamic tag, value:" + SdkConfig.extraDynamicTag);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            case 3011: {
                                try {
                                    SdkConfig.tranDataE2TTimestamp = Long.parseLong(decryptToString(blobValue));
                                    Logger.log("read tranDataE2TTimestamp from db : " + SdkConfig.tranDataE2TTimestamp);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 3017: {
                                try {
                                    SdkConfig.uploadPeriodEnable = Boolean.parseBoolean(decryptToString(blobValue));
                                    Logger.log("read config from db --- key:" + id + "#dynamic tag, value:" + SdkConfig.uploadPeriodEnable);
                                } catch (Throwable t) {
                                    Logger.error(t);
                                }
                                break;
                            }
                            case 3009: {
                                try {
                                    SdkConfig.uploadEventTimestamp = Long.parseLong(decryptToString(blobValue));
                                    Logger.log("read uploadEventTimestamp from db : " + SdkConfig.uploadEventTimestamp);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 3008: {
                                try {
                                    if (TextUtils.isEmpty(stringValue)) {
                                        stringValue = "1";
                                    }
                                    SdkConfig.isFirstBindDevice = stringValue;
                                    Logger.log("read isFirstBindDevice from db : " + SdkConfig.isFirstBindDevice);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            // The text stored by saveIsFirstBindDeviceNew is copied into the field
                            // unchanged.
                            case 3019: {
                                try {
                                    if (TextUtils.isEmpty(stringValue)) {
                                        stringValue = String.valueOf(System.currentTimeMillis());
                                    }
                                    SdkConfig.isFirstBindDeviceNew = stringValue;
                                    Logger.log("read isFirstBindDevice_new from db : " + SdkConfig.isFirstBindDeviceNew);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 3020: {
                                try {
                                    if (TextUtils.isEmpty(stringValue)) {
                                        stringValue = "0";
                                    }
                                    SdkConfig.isBackgroundStart = stringValue;
                                    Logger.log("read KEY_ISBACKGROUND_START from db : " + SdkConfig.isBackgroundStart);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            // Page fields restore the last page saved by savePageInfo. The
                            // from-name, title and webview title may belong to an older page if a
                            // later save skipped them as empty.
                            case 4001: {
                                try {
                                    SdkConfig.pageCurrentName = decryptToString(blobValue);
                                    Logger.log("read pageCurrentName from db :" + SdkConfig.pageCurrentName);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 4002: {
                                try {
                                    SdkConfig.pageFromName = decryptToString(blobValue);
                                    Logger.log("read pageFromName from db :" + SdkConfig.pageFromName);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            // Enter time is read from 4004 and exit time from 4003, matching
                            // savePageInfo. Text that is not a number throws
                            // NumberFormatException, which is logged.
                            case 4004: {
                                try {
                                    SdkConfig.pageEnterTime = Long.valueOf(decryptToString(blobValue));
                                    Logger.log("read pageEnterTime from db :" + SdkConfig.pageEnterTime);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 4003: {
                                try {
                                    SdkConfig.pageExitTime = Long.valueOf(decryptToString(blobValue));
                                    Logger.log("read pageExitTime from db :" + SdkConfig.pageExitTime);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 4005: {
                                try {
                                    SdkConfig.pageTitle = decryptToString(blobValue);
                                    Logger.log("read pageTitle from db :" + SdkConfig.pageTitle);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 4006: {
                                try {
                                    SdkConfig.pageWebviewTitle = decryptToString(blobValue);
                                    Logger.log("read pageWebviewTitle from db :" + SdkConfig.pageWebviewTitle);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 4007: {
                                try {
                                    SdkConfig.pageIsExit = decryptToString(blobValue);
                                    Logger.log("read pageIsExit from db :" + SdkConfig.pageIsExit);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            // Restores the time written by saveBindInfoTime as encrypted decimal
                            // text.
                            case 3018: {
                                try {
                                    SdkConfig.bindInfoTimestamp = Long.parseLong(decryptToString(blobValue));
                                    Logger.log("read bindInfoTimestamp from db : " + SdkConfig.bindInfoTimestamp);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 3021: {
                                try {
                                    SdkConfig.baseConfigs = decryptToString(blobValue);
                                    Logger.log("read baseConfigs from db : " + SdkConfig.baseConfigs);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            case 3022: {
                                try {
                                    SdkConfig.sdkStartTimestamp = Long.parseLong(decryptToString(blobValue));
                                    Logger.log("read sdkStartTimestamp from db : " + SdkConfig.sdkStartTimestamp);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            }
                            // This case has no break, which changes nothing because it is the last
                            // case of the switch.
                            case 3023: {
                                try {
                                    SdkConfig.sdkEndTimestamp = Long.parseLong(decryptToString(blobValue));
                                    Logger.log("read sdkEndTimestamp from db : " + SdkConfig.sdkEndTimestamp);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            // Errors outside a case, such as a failure of the query itself, end the load here.
            // Rows already processed keep their applied values.
            Logger.error(t);
        } finally {
            // The cursor is closed on every path, including after an error; a failure while
            // closing is only logged.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                    Logger.error(t);
                }
            }
        }
    }

}
