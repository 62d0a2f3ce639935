/*
 * Keeps the app's local SQLite data: a favorites table of location strings, a per-episode watch
 * log keyed by anime path and episode name, and tables for purchases and offline videos. Most
 * public methods open the database through the helper, run one operation and close it again, so no
 * connection is held between calls. recordWatch drives the watch log: it looks the row up with
 * findWatched, then either inserts a new row or increments the stored count. getFavorites matches
 * the stored favorite keys against the product map in AppState and rebuilds
 * AppState.favoriteLocations as a side effect. clearFavorites deletes only while AppState reports
 * favorites as synced.
 */
package com.selrilix.anime.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrilix.anime.bean.AnimeProduct;
import com.selrilix.anime.bean.WatchRecord;
import com.selrilix.anime.state.AppState;

import java.util.ArrayList;
import java.util.Collections;

public class AnimeDatabaseHelper extends SQLiteOpenHelper {

    public AnimeDatabaseHelper(Context context) {

        // Schema version 3 has to match the highest oldVersion branch in onUpgrade; raising it
        // without adding a branch there creates no new tables on existing installs.
        super(context, "watchanime_v2.db", null, 3);
   
    }
    
    
   
    

    /**
     * Returns the number of rows changed, which is 0 when no row matches the path and episode
     * name; the record's own LAST_UPDATED is written alongside the new count.
     */
    private int updateWatchCount(WatchRecord record) {
    	  // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        

             // 2. update
            long watchCount=Long.parseLong(record.getWatchCount());
             String where = "ANIME_PATH = ? AND "+"EPISODE_NAME = ? " ;
             // WATCH_COUNT is a TEXT column, so the value is parsed, incremented and written back
             // as a string, e.g. "4" becomes "5"; a non-numeric value makes Long.parseLong throw
             // before any update runs.
             watchCount=watchCount+1;
             ContentValues values = new ContentValues();
             values.put("LAST_UPDATED",record.getLastUpdated());                
             values.put("WATCH_COUNT",String.valueOf(watchCount));
           
             // The argument order must follow the placeholders in the where clause: path first,
             // then episode name.
             String[] args = {record.getAnimePath(),record.getEpisodeName()};     
             int i = db.update("watched_list", // table
            values, // values
            where, // selections
             args); //selection args

     // 3. close
     if (db != null) {
    	 
         db.close();
     }
     
     return i;
    }
    
    /**
     * Inserts without checking for an existing row; its only caller, recordWatch, runs findWatched
     * first so that each path and episode pair gets a single row.
     */
    private void insertWatched(WatchRecord record) {
    
    SQLiteDatabase db = this.getWritableDatabase();
    // 2.  create ContentValues to add key "column"/value
    ContentValues values = new ContentValues();
    values.put("ANIME_PATH", record.getAnimePath());
    values.put("EPISODE_NAME", record.getEpisodeName());
    values.put("LAST_UPDATED", record.getLastUpdated());
    values.put("WATCH_COUNT", record.getWatchCount());
    // 3. insert
    db.insert("watched_list", // table
             null, //nullColumnHack
            values); // key/value -> keys = column names/ values = column values

    // 4. close
    if (db != null) {
        db.close();
    }

	}
    
    
    /**
     * Does nothing unless AppState says favorites are synced; otherwise every favorite row is
     * deleted and VACUUM then rebuilds the database file to release the freed pages.
     */
    public void clearFavorites() {
    	if(AppState.isFavoritesSynced()){
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	db.execSQL("DELETE FROM myfavorites");
	    	db.execSQL("VACUUM");
    	}
    	
    }
    
    /**
     * There is no unique constraint on location, so adding the same location twice stores two
     * rows; isFavorite and removeFavorite both handle any number of matching rows.
     */
    public void addFavorite(String location) {
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2.  create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("location", location);

        // 3. insert
        db.insert("myfavorites", // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values

        // 4. close
        if (db != null) {
            db.close();
        }

    }
    
    /**
     * The first viewing inserts a record built from the path and name alone; later viewings go
     * through updateWatchCount, which adds one to the stored count.
     */
    public void recordWatch(String animePath,String episodeName)
    {
    	WatchRecord wr=findWatched(animePath,episodeName);
    	if(wr==null)
    	{
    		wr=new WatchRecord(animePath,episodeName);
    		insertWatched(wr);
    	}
    	else
    	{
    		updateWatchCount(wr);
    	}
        
    }
 
    /**
     * Returns the first matching row as a WatchRecord, or null when none exists; columns are
     * looked up by name, so their order in the projection does not matter.
     */
    public WatchRecord findWatched(String animePath,String episodeName) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor =
                db.query("watched_list",  // a. table
                        new String[] { "ANIME_PATH", "EPISODE_NAME", "LAST_UPDATED", "WATCH_COUNT" }, // b. column names
                        "ANIME_PATH = ? AND EPISODE_NAME = ? ", // c. selections
                        new String[] { animePath,episodeName }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit

        // 3. if we got results get the first one
        WatchRecord book=null;
        if (cursor != null)
        {
            // Positions the cursor on the first row; getCount then decides between building the
            // record and leaving the result null.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
            	book=new WatchRecord(
    			        cursor.getString(cursor.getColumnIndex("ANIME_PATH")),	        		
    			        cursor.getString(cursor.getColumnIndex("EPISODE_NAME")),
    			        cursor.getString(cursor.getColumnIndex("LAST_UPDATED")),
    			        cursor.getString(cursor.getColumnIndex("WATCH_COUNT")));
                    
                    if (db != null) {
                        db.close();

                       }
                    if(cursor!=null){
                    	 cursor.close();
                    }
            }
            else
            {
            	if(cursor!=null){
               	 	cursor.close();
            	}
            	if(db!=null)
            	{
            		db.close();
            	}
            }
        }

    return book;
    }
    
    /**
     * Keeps only the stored keys that are present in AppState.productsById, so favorites whose
     * products have not been parsed yet are left out of both the list and favoriteLocations.
     */
    public ArrayList<AnimeProduct> getFavorites() {
    	ArrayList<AnimeProduct> favs=new ArrayList<AnimeProduct>();
    	
 	    SQLiteDatabase db = this.getWritableDatabase();
	    String query = "SELECT  * FROM myfavorites";
	    Cursor cursor = db.rawQuery(query, null);
	    // Rebuilt below as the "/"-joined locations of all known favorites
	    AppState.favoriteLocations="";	    
	    if (cursor != null &&cursor.moveToFirst()) {
		           do {
		            	String k=cursor.getString(cursor.getColumnIndex("location"));
		            	if(AppState.productsById!=null && AppState.productsById.containsKey(k))
		            	{
		            		AnimeProduct p=AppState.productsById.get(k);		            		
			            	// The product's location, with "Anime/" removed, is what gets appended
			            	// to the joined string.
			            	String loc=p.getLocation().replace("Anime/", "");
							// A slash is put before a location only once the accumulated string is
							// longer than one character, e.g. "ab" followed by "cd" gives "ab/cd".
							if(AppState.favoriteLocations.length()> 1)
							{
	                     		AppState.favoriteLocations+="/";
	                     	}
	                     	
	                     	AppState.favoriteLocations+=loc;
	                     	
		            		favs.add(p);
		            	}
		            	
		           } while (cursor.moveToNext());
	     }		
	       if(cursor!=null)
	       { 
		     cursor.close();
	       }
	       // Only the returned list is reversed; favoriteLocations keeps the order in which the
	       // cursor returned the rows.
	       Collections.reverse(favs);
	       if (db != null) {
	           db.close();
	          }
		 
	    return favs;
	}
    
    
    
    
    /**
     * Removes every row with this location, including duplicates that addFavorite may have stored.
     */
    public void removeFavorite(String location) {
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. delete
        db.delete("myfavorites", //table name
                "location = ?",  // selections
                new String[] { location }); //selections args

        // 4. close
        if (db != null) {
            db.close();
        }

    }
    
    /**
     * Any number of matching rows above zero counts as a favorite; the result is false only when
     * the cursor is non-null and empty, so a null cursor yields true.
     */
    public boolean isFavorite(String location) {

        SQLiteDatabase db = this.getReadableDatabase();

        // a. build the query
        String query = "Select * from myfavorites where location = ?";

        // b. execute the query
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(location) });
        boolean fav;
        if (cursor != null && cursor.getCount() <= 0) {
            cursor.close();
            if (db != null) {
                db.close();
            }
            fav = false;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            fav = true;
        }
        return fav;

    }

    /**
     * Builds the full version-3 schema on a fresh install; the purchases and offline_videos
     * statements have to stay identical to those in onUpgrade so that new and upgraded databases
     * end up with the same tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_KEY_TABLE = "CREATE TABLE myfavorites (_id INTEGER PRIMARY KEY,location TEXT )";
        db.execSQL(CREATE_KEY_TABLE);
        String CREATE_WATCHED_TABLE = "CREATE TABLE watched_list (_id INTEGER PRIMARY KEY,ANIME_PATH TEXT,EPISODE_NAME TEXT,WATCH_COUNT TEXT,LAST_UPDATED TEXT )";

        db.execSQL(CREATE_WATCHED_TABLE);
        db.execSQL(
                "create table purchases(receipt_id text primary key not null, user_id text not null, status text not null );"
        );
        db.execSQL(
                "create table offline_videos(key text primary key not null, name text not null, access_file text not null, download_status text not null, local_location text not null, email text not null, cost text not null, purchase_date text not null );"
        );

    }

    /**
     * A downgrade starts from a version above 3, so neither oldVersion check in onUpgrade passes
     * and the existing tables are left as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The migrations are cumulative and run in order: a version-1 database gets both tables, a
        // version-2 database only offline_videos; myfavorites and watched_list are never created
        // here, so they must already exist.
        if (oldVersion < 2) {
            db.execSQL(
                    "create table purchases(receipt_id text primary key not null, user_id text not null, status text not null );"
            );
        }
        if (oldVersion < 3) {
            db.execSQL(
                    "create table offline_videos(key text primary key not null, name text not null, access_file text not null, download_status text not null, local_location text not null, email text not null, cost text not null, purchase_date text not null );"
            );
        }


    }



}
