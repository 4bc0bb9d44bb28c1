/*
 * Opens the bundled content database, copies it from an asset when SQLite reports the file as new
 * or outdated, and attaches a second user database on every open. The constructor opens once so
 * that onCreate or onUpgrade can run, and those methods only set flags. After closing, it copies
 * the asset over the file outside the open helper and stamps user_version 4. A counter makes close
 * reach the real close only when opens and closes balance.
 */
package com.ralvivex.grammar.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;
    private static File databaseFile;

    private boolean copyPending = false;
    private boolean upgradePending = false;
    private Context context;
    private int openCount = 0;

    /**
     * Lazily builds one shared helper on the application context.
     */
    public final static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, "grammarapp.sqlite", null, 4);

        SQLiteDatabase database = null;

        this.context = context;

        try {
            // This open is what runs onCreate or onUpgrade and sets the pending flags. The close
            // right after it brings openCount back to zero, so the file is closed before it is
            // overwritten.
            database = getReadableDatabase(); // dummy call to create/open database

            if (database != null) {
                close();
                database = null;
            }

            databaseFile = context.getDatabasePath("grammarapp.sqlite");

            if (copyPending) {
                copyAsset();
            }

            if (upgradePending) {
                applyUpgrade();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    private void applyUpgrade() {
        // apply upgrade changes to the existing table here
    }

    /**
     * Streams the asset in 1 KB chunks over the database file, replacing whatever SQLite created
     * there.
     */
    private void copyAsset() {
        AssetManager assetManager = context.getResources().getAssets();

        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open("data.jpg");
            out = new FileOutputStream(databaseFile);

            byte[] buffer = new byte[1024];
            int read;

            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }


        } catch (IOException e) {
            e.printStackTrace();
            // The partial file is dropped, so the next start creates it again and copies anew.
            context.deleteDatabase("grammarapp.sqlite");
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        // Stamping version 4 makes the next open find the current version, so neither onCreate nor
        // onUpgrade runs again and no second copy happens.
        setUserVersion();
        copyPending = false;
    }

    private void setUserVersion() {
        SQLiteDatabase database = null;

        try {
            database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

            database.execSQL("PRAGMA user_version = 4");
        } catch (SQLiteException e) {
            // no action needed
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    @Override
    public  synchronized void close() {
        openCount--;

        if (openCount == 0) {
            super.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        copyPending = true;
    }

    @Override
    public synchronized void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
        openCount++;

        // Attaches the user database file as schema user on every open, so its tables can be
        // queried next to the content tables. SQLite's ATTACH creates the file if it does not
        // exist.
        database.execSQL("ATTACH DATABASE '" + context.getDatabasePath("user.sqlite").getAbsolutePath() + "' AS user;");

        if (!database.isReadOnly()) {
            database.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Content is replaced by a fresh copy rather than migrated; upgradePending then makes
     * applyUpgrade run after the copy.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        copyPending = true;
        upgradePending = true;
    }

}
