/*
 * Keeps a local SQLite copy of home-screen categories and slider banners so they can be read back
 * without the network. Server JSON arrays are written with the insert methods, and a clear method
 * empties a table before a fresh load. The get methods turn all rows back into model objects. Each
 * public method opens its own database handle and closes it before returning, so calls share no
 * open connection. The schema is created once, at version 1, in onCreate.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Category;
import app.model.Slider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataStore extends SQLiteOpenHelper {

    /**
     * c_id is an INTEGER PRIMARY KEY, so it becomes the row id. SQLite's type affinity stores an
     * inserted string such as "7" as the integer 7.
     */
    String createCategoryTable = "CREATE TABLE category(c_id INTEGER PRIMARY KEY,category TEXT,image TEXT,parent TEXT)";

    String createSliderTable = "CREATE TABLE slider(id INTEGER PRIMARY KEY,image TEXT,category TEXT)";

    public HomeDataStore(Context context) {
        // Sets the database file name and schema version; raising the version makes Android call
        // onUpgrade on existing installs.
        super(context, "citydirectory", null, 1);
    }

    public void clearCategories(){
        SQLiteDatabase database = getWritableDatabase();
        database.delete("category", null, null);
        database.close();
    }

    /**
     * Does not clear first, so call clearCategories before it to replace the table.
     * SQLiteDatabase.insert returns -1 instead of throwing on a constraint error, so a c_id
     * already present is skipped silently.
     */
    public void insertCategories(JSONArray array) {
        SQLiteDatabase database = getWritableDatabase();
        for (int i = 0; i < array.length(); i++) {
            // A JSON object missing any of the four keys throws JSONException. Only that object is
            // skipped, and the loop moves on.
            try {
                JSONObject object = array.getJSONObject(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("c_id", object.getString("c_id"));
                contentValues.put("category", object.getString("category"));
                contentValues.put("image", object.getString("image"));
                contentValues.put("parent", object.getString("parent"));
                database.insert("category", null, contentValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        database.close();
    }

    public void clearSliders(){
        SQLiteDatabase database = getWritableDatabase();
        database.delete("slider", null, null);
        database.close();
    }

    /**
     * Follows the same rules as insertCategories: no clearing, duplicate ids skipped, malformed
     * entries skipped one at a time.
     */
    public void insertSliders(JSONArray array) {
        SQLiteDatabase database = getWritableDatabase();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", object.getString("id"));
                contentValues.put("image", object.getString("image"));
                contentValues.put("category", object.getString("category"));
                database.insert("slider", null, contentValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        database.close();
    }

    public ArrayList<Category> getCategories(){
        ArrayList<Category> list = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();

        String[] projection = {
                "c_id",
                "category",
                "image",
                "parent"
        };

        // There is no WHERE or ORDER BY, so every row comes back, in an order SQL does not
        // guarantee.
        Cursor cursor = database.query(
                "category",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("c_id"));
            String title = cursor.getString(cursor.getColumnIndexOrThrow("category"));
            String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            // Builds each Category from id, name and image; ids come back as strings even though
            // they are stored as integers.
            list.add(new Category(id, title, image));
        }
        cursor.close();
        database.close();
        return list;
    }

    public ArrayList<Slider> getSliders(){
        ArrayList<Slider> list = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();

        String[] projection = {
                "id",
                "image",
                "category"
        };

        // Returns every slider row; an empty table yields an empty list rather than null.
        Cursor cursor = database.query(
                "slider",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
            list.add(new Slider(id, image, category));
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Runs only when the database file does not exist yet, creating both tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createCategoryTable);
        db.execSQL(createSliderTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
