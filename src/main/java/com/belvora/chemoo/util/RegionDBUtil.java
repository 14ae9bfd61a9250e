/*
 * Reads a province–city–district region hierarchy from a read-only SQLite file, region.db, bundled
 * in the app's assets. On the first open the asset is copied into a directory derived from the
 * data directory and the package name. The handle is kept in a field and reopened on demand after
 * it has been closed. Lookups select rows of table "region" by parentId, ordered by regionId, with
 * "0" as the parent of provinces. The list helpers map regionId and regionName into different
 * Region fields depending on the level.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.belvora.chemoo.vo.Region;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RegionDBUtil {
    private static final String DB_NAME = "region.db";
    private SQLiteDatabase db;
    private String DB_PATH = "";
    private Context context;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_REGIONTYPE = "regionType";
    public static final String COLUMN_PARENTID = "parentId";
    public static final String COLUMN_REGIONID = "regionId";
    public static final String COLUMN_REGIONNAME = "regionName";

    public RegionDBUtil(Context context) {
        this.context = context;
        // On a device whose data directory is "/data", this yields "/data/data/" followed by the
        // package name.
        DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/"
                + context.getPackageName();
    }

    /**
     * 获取所有省份列表
     *
     */
    public Cursor queryAllProvince() {
        // Rows with parentId "0" are the top level.
        return queryRegionByParentId("0");
    }

    public List<Region> queryAllProvinceAsList() {
        List<Region> regionList = new ArrayList<Region>();
        Cursor cursor = queryAllProvince();
        if (null == cursor) {
            return regionList;
        }
        while (cursor.moveToNext()) {
            Region region = new Region();
            // Provinces fill provinceId and province; the city and district helpers below fill
            // their own pairs of fields from the same two columns.
            region.provinceId = cursor.getString(cursor.getColumnIndex("regionId"));
            region.province = cursor.getString(cursor.getColumnIndex("regionName"));

            regionList.add(region);
        }

        return regionList;
    }

    /**
     * 根据地区id获取其字节点列表
     *
     * @return
     */
    public Cursor queryRegionByParentId(String parentId) {
        // The database is opened lazily, and reopened when it has been closed, for example by
        // queryNameById.
        if (null == db || !db.isOpen()) {
            db = openDB();
        }
        if (null == db) {
            // openDB returns null when the asset could not be copied, so callers get null here and
            // the list helpers return an empty list.
            return null;
        }
        String sql = "SELECT * FROM "
                + "region" + " WHERE " + COLUMN_PARENTID + " = ? order by " + COLUMN_REGIONID + " ASC";
        return db.rawQuery(sql, new String[]{parentId});
    }

    /**
     * 根据地区的父Id获取地区
     *
     * @param parentId
     * @return
     */
    public List<Region> queryCityListByParentId(String parentId) {
        List<Region> list = new ArrayList<Region>();
        Cursor cursor = queryRegionByParentId(parentId);
        if (null == cursor) {
            return list;
        }
        while (cursor.moveToNext()) {
            Region r = new Region();
            r.cityId = cursor.getString(cursor.getColumnIndex(COLUMN_REGIONID));
            r.city = cursor.getString(cursor.getColumnIndex(COLUMN_REGIONNAME));
            list.add(r);
        }
        return list;
    }

    public List<Region> queryDistrictListByParentId(String parentId) {
        List<Region> list = new ArrayList<Region>();
        Cursor cursor = queryRegionByParentId(parentId);
        if (null == cursor) {
            return list;
        }
        while (cursor.moveToNext()) {
            Region r = new Region();
            r.districtId = cursor.getString(cursor.getColumnIndex(COLUMN_REGIONID));
            r.district = cursor.getString(cursor.getColumnIndex(COLUMN_REGIONNAME));
            list.add(r);
        }
        return list;
    }

    public String queryNameById(Long id) {
        if (null == db || !db.isOpen()) {
            db = openDB();
        }
        if (null == db) {
            return null;
        }
        String sql = "SELECT "
                + COLUMN_REGIONNAME
                + " FROM "
                + "region"
                + " WHERE "
                + COLUMN_REGIONID
                + " = ?";
        // String.valueOf on a null Long yields "null", which matches no regionId.
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
        // When no row matches the result is an empty string; null is returned only when the
        // database cannot be opened.
        String name = "";
        if (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex(COLUMN_REGIONNAME));
        }
        cursor.close();
        // This closes the shared handle, so the next query reopens it through openDB.
        db.close();
        return name;
    }

    /**
     * 将数据库文件从Assets拷贝到data/data/目录下
     *
     * @param file
     */
    private boolean copyDB(File file) {
        boolean result = true;
        // The asset is copied only when the target file does not exist yet; an existing file is
        // used as is.
        if (!file.exists()) {
            try {
                InputStream is = context.getAssets().open(DB_NAME);
                FileOutputStream fot = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int count = -1;
                // Copies in 1024-byte chunks until read returns 0 or -1.
                while ((count = is.read(buffer)) > 0) {
                    fot.write(buffer, 0, count);
                }
                fot.flush();
                fot.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException makes openDB return null instead of opening the file.
                result = false;
            }
        }

        return result;
    }

    public SQLiteDatabase openDB() {
        File f = new File(DB_PATH, DB_NAME);
        if (copyDB(f)) {
            // Opened read-only, so the copied file is never written through this class.
            return SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        return null;
    }

    public void closeDB() {
        // Closing twice does nothing, and clearing the field lets queryRegionByParentId reopen the
        // database.
        if (null != db && db.isOpen()) {
            db.close();
            db = null;
        }
    }
}
