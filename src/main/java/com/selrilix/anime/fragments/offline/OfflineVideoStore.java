/*
 * Stores offline video records in the SQLite table offline_videos and manages the video files they
 * point to. Rows are created by insertPurchase with download_status "0" and later changed by
 * updateDownloadStatus, with "1" counting as downloaded; rows are found either by the hashed key
 * or by access_file. Each method opens the database through the helper, runs one query, insert,
 * update or delete, and closes the helper. getInstance keeps one shared store built on the main
 * activity, and the opened database handle is kept in a static field.
 */
package com.selrilix.anime.fragments.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.state.AppState;

import java.io.File;
import java.util.ArrayList;

public class OfflineVideoStore {

    private static String TAG = OfflineVideoStore.class.getName();

    private final AnimeDatabaseHelper dbHelper;
    /**
     * Static, so every store object shares the handle from the latest openDatabase call; it is
     * valid only between openDatabase and closeDatabase.
     */
    private static SQLiteDatabase database;

    public static OfflineVideoStore instance;

    public OfflineVideoStore(Context context) {
        dbHelper = new AnimeDatabaseHelper(context);
    }

    /**
     * Created lazily with AppState.getMainActivity() as the context; later calls return the same
     * object.
     */
    public static OfflineVideoStore getInstance() {
        if(instance == null){
            instance = new OfflineVideoStore(AppState.getMainActivity());
        }

        return instance;
    }

    /**
     * Insert a record into the offline_videos table, with download status "0"
     * and no local location yet
     * 
     * @param receiptId
     *            : hashed and stored as the record key
     * @param name
     *            : name of the video
     * @param cost
     *            : stored in the cost column
     * @param email
     *            : stored in the email column
     * @param accessFile
     *            : the file the video is accessed by
     * @param purchaseDate
     *            : used to order the stored videos
     */
    public void insertPurchase(String receiptId, String name, String cost,
            String email, String accessFile, String purchaseDate) {
        openDatabase();
        ContentValues values = new ContentValues();
        // The key column stores AppState.hashMd5(receiptId), so key lookups must hash the receipt
        // id the same way, as isDownloaded and getAccessFile do.
        values.put("key", AppState.hashMd5(receiptId));
        values.put("name", name);
        values.put("access_file", accessFile);
        values.put("download_status", "0");
        // local_location holds the text "null" until updateLocalLocation sets a real path.
        values.put("local_location", "null");
        values.put("email", email);
        values.put("cost", cost);
        values.put("purchase_date", purchaseDate);

        // Any SQLException from the insert is logged as a warning and the new row is dropped; the
        // database is closed either way.
        try {
            database.insertOrThrow("offline_videos", null, values);
        } catch (SQLException sqle) {
            Log.w(TAG,
                    "A purchase with given receipt id already exists, simply discard the new purchase record");
        }
        closeDatabase();
    }

    /**
     * Removes the file on disk and every row whose access_file matches; file errors do not stop
     * the row delete.
     */
    public void deleteVideo(String accessFile){
        String[] whereValues = new String[] { accessFile };

        //delete file
        try{
            // getLocalLocation opens and closes the database on its own; with no matching row it
            // returns null, new File throws NullPointerException, and the catch below logs it
            // before the row delete still runs.
            File file = new File(getLocalLocation(accessFile));
            if(file != null){
                file.delete();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        openDatabase();

        // delete returns the number of rows removed, 0 when none matched.
        int updateCount = database.delete("offline_videos",
                "access_file = ?",
                whereValues);
        Log.d(TAG, "updatePurchaseStatus: updated "
                + updateCount);
        closeDatabase();

    }

    /**
     * Overwrites download_status on every row with this access_file; only the value "1" later
     * counts as downloaded.
     */
    public void updateDownloadStatus(String accessFile, String downloadStatus) {
        openDatabase();
        String[] whereValues = new String[] { accessFile };
        ContentValues values = new ContentValues();
        values.put("download_status", downloadStatus);
        int updateCount = database.update("offline_videos",
                values,
                "access_file = ?",
                whereValues);
        Log.d(TAG, "updatePurchaseStatus: updated "
                + updateCount);
        closeDatabase();

    }

    /**
     * Sets the path that getLocalLocation returns, deleteVideo removes, and the episode lists
     * expose as the video path.
     */
    public void updateLocalLocation(String accessFile, String localLocation) {
        openDatabase();
        String[] whereValues = new String[] { accessFile };
        ContentValues values = new ContentValues();
        values.put("local_location", localLocation);
        int updateCount = database.update("offline_videos",
                values,
                "access_file = ?",
                whereValues);
        Log.d(TAG, "updatePurchaseStatus: updated "
                + updateCount);
        closeDatabase();

    }

    /**
     * key is the unhashed receipt id; it is hashed here to match the stored key column. Returns
     * true only when the first matching row has status "1".
     */
    public boolean isDownloaded(String key) {
        openDatabase();
        Cursor cursor = database.query(
                "offline_videos",
                new String[] { "download_status" },
                "key = ?", new String[] { AppState.hashMd5(key) },
                null, null, null);

        // moveToFirst on an empty result leaves the cursor after the last row, which the next
        // check uses to detect no match.
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {// no record found
            Log.d(TAG, "getPurchaseRecord: no record found for receipt id"
                    + " (" + AppState.hashMd5(key)
                    + ")");
            cursor.close();
            return false;
        } else {
            String downloadStatus = cursor.getString(cursor.getColumnIndex("download_status"));
            cursor.close();
            closeDatabase();
            return downloadStatus.equals("1");
        }
    }

    /**
     * Looks up by access_file as stored, without hashing; returns null when no row matches.
     */
    public String getLocalLocation(String productId) {
        openDatabase();

        Cursor cursor = database.query(
                "offline_videos",
                new String[] { "local_location" },
                "access_file = ?", new String[] { productId },
                null, null, null);

        cursor.moveToFirst();
        if (cursor.isAfterLast()) {// no record found
            Log.d(TAG, "getPurchaseRecord: no record found for receipt id"
                    + " (" + productId
                    + ")");
            cursor.close();
            return null;
        } else {
            String accessFile = cursor.getString(cursor.getColumnIndex("local_location"));
            cursor.close();
            closeDatabase();
            return accessFile;
        }
    }

    /**
     * Open the database connection, must call this method before actually
     * making database queries or updates
     */
    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Close the database connection, must call this method after actually
     * making database queries or updates
     */
    public void closeDatabase() {
        dbHelper.close();
    }

    /**
     * Maps a receipt id to the access_file of its first matching row, or null when none exists.
     */
    public String getAccessFile(String receiptId) {
        openDatabase();
        Cursor cursor = database.query(
                "offline_videos",
                new String[] { "access_file" },
                "key = ?", new String[] { AppState.hashMd5(receiptId) },
                null, null, null);

        cursor.moveToFirst();
        if (cursor.isAfterLast()) {// no record found
            Log.d(TAG, "getPurchaseRecord: no record found for receipt id"
                    + " (" + AppState.hashMd5(receiptId)
                    + ")");
            cursor.close();
            return null;
        } else {
            String accessFile = cursor.getString(cursor.getColumnIndex("access_file"));
            cursor.close();
            closeDatabase();
            return accessFile;
        }
    }

    /**
     * Returns rows with download_status "1", newest purchase_date first, as EpisodeProduct
     * objects: name becomes the title, local_location the video path and access_file the video
     * URL.
     */
    public ArrayList<EpisodeProduct> getDownloadedEpisodes() {

        openDatabase();
        String[] columns = new String[] {
                "name",
                "local_location",
                "access_file"
        };

        String whereClause = "download_status = ?";
        String[] whereArgs = new String[] {
                "1"
        };

        Cursor cursor = database.query(
                "offline_videos",
                columns,
                whereClause,
                whereArgs,
                null,
                null,
                "purchase_date DESC");

        cursor.moveToFirst();
        // Stays null when no row matches, so callers get null rather than an empty list.
        ArrayList<EpisodeProduct> products = null;
        if (cursor.isAfterLast()) {// no record found
            cursor.close();
        } else {
            products = new ArrayList<EpisodeProduct>();
            // The do-while reads the row moveToFirst already positioned before advancing, so the
            // first row is included.
            do {
                EpisodeProduct obj = new EpisodeProduct();

                String localLocation = cursor.getString(cursor.getColumnIndex("local_location"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String accessFile = cursor.getString(cursor.getColumnIndex("access_file"));

                obj.setTitle(name);
                obj.setVideoPath(localLocation);
                obj.setVideoUrl(accessFile);
                products.add(obj);
            } while (cursor.moveToNext());
            cursor.close();
            closeDatabase();
        }

        return products;

    }

    /**
     * Same mapping and order as getDownloadedEpisodes, but for rows still at download_status "0".
     */
    public ArrayList<EpisodeProduct> getPendingEpisodes() {

        openDatabase();
        String[] columns = new String[] {
                "name",
                "local_location",
                "access_file"
        };

        String whereClause = "download_status = ?";
        String[] whereArgs = new String[] {
                "0"
        };

        Cursor cursor = database.query(
                "offline_videos",
                columns,
                whereClause,
                whereArgs,
                null,
                null,
                "purchase_date DESC");

        cursor.moveToFirst();
        // null, not an empty list, when nothing is pending.
        ArrayList<EpisodeProduct> products = null;
        if (cursor.isAfterLast()) {// no record found
            cursor.close();
        } else {
            products = new ArrayList<EpisodeProduct>();
            // Each row becomes one EpisodeProduct, in the cursor's purchase_date DESC order.
            do {
                EpisodeProduct obj = new EpisodeProduct();

                String localLocation = cursor.getString(cursor.getColumnIndex("local_location"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String accessFile = cursor.getString(cursor.getColumnIndex("access_file"));

                obj.setTitle(name);
                obj.setVideoPath(localLocation);
                obj.setVideoUrl(accessFile);
                products.add(obj);
            } while (cursor.moveToNext());
            cursor.close();
            closeDatabase();
        }

        return products;

    }
}
