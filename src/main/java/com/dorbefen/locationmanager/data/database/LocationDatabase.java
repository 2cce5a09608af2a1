/*
 * Keeps one shared SQLiteOpenHelper for the process, opened under a resolved name at schema
 * version 4. getInstance builds that instance lazily through a locked re-check and binds it to the
 * application context, so every caller gets the same helper. The framework then drives the schema:
 * onCreate runs two statements, onUpgrade applies migrations in steps starting at the stored
 * version, and onDowngrade runs statements chosen by the target version and then calls onCreate.
 */
package com.dorbefen.locationmanager.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorbefen.locationmanager.logger.TSLog;

public class LocationDatabase extends SQLiteOpenHelper {
    /**
     * Passed to the SQLiteOpenHelper constructor: raising it makes the framework call onUpgrade
     * with the stored version as oldVersion, so each raise needs a matching case there; lowering
     * it triggers onDowngrade.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Resolved once during class initialization; these two are visible outside this class, while
     * the rest stay private.
     */
    public static final String FIRST_SQL = LiteralResolver.resolve(LiteralCodec.persist(""));
    public static final String SECOND_SQL = LiteralResolver.resolve(LiteralCodec.persist(""));

    private static final String THIRD_SQL = LiteralResolver.resolve(LiteralCodec.persist(""));

    private static final String FOURTH_SQL = LiteralResolver.resolve(LiteralCodec.persist(""));
    private static final String FIFTH_SQL = LiteralResolver.resolve(LiteralCodec.persist(""));
    private static final String SIXTH_SQL = LiteralResolver.resolve(LiteralCodec.persist(""));
    private static final String SEVENTH_SQL = LiteralResolver.resolve(LiteralCodec.persist(""));
    private static final String EIGHTH_SQL = LiteralResolver.resolve(LiteralCodec.persist(""));
    private static final String NINTH_SQL = LiteralResolver.resolve(LiteralCodec.persist(""));
    private static final String TENTH_SQL = LiteralResolver.resolve(LiteralCodec.persist(""));
    private static final String ELEVENTH_SQL = LiteralResolver.resolve(LiteralCodec.persist(""));

    /**
     * Being volatile lets getInstance read the field without a lock and still see a fully
     * constructed helper once createInstance has set it.
     */
    private static volatile LocationDatabase instance = null;

    private LocationDatabase(Context context) {
        super(context, LiteralResolver.resolve(LiteralCodec.persist("")), null, DATABASE_VERSION);
    }

    /**
     * Unlocked fast path: only calls that see instance as null reach the synchronized method, and
     * the singleton keeps the application context rather than a shorter-lived caller context.
     */
    public static LocationDatabase getInstance(Context context) {
        if (instance == null) {
            instance = createInstance(context.getApplicationContext());
        }
        return instance;
    }

    private static synchronized LocationDatabase createInstance(Context context) {
        // Re-checked under the lock because two threads can both see null in getInstance; without
        // this the second would build another helper.
        if (instance == null) {
            instance = new LocationDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs the two statements in order; onDowngrade reuses this method after its own
        // statements.
        db.execSQL(LiteralResolver.resolve(LiteralCodec.persist("")));
        db.execSQL(LiteralResolver.resolve(LiteralCodec.persist("")));
        TSLog.logger.debug(LiteralResolver.resolve(LiteralCodec.persist("")));
        TSLog.logger.debug(LiteralResolver.resolve(LiteralCodec.persist("")));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A target of 1 runs both statements, a target of 2 runs only the second, and any other
        // target runs neither before onCreate.
        switch (newVersion) {
            case 1:
                db.execSQL(LiteralResolver.resolve(LiteralCodec.persist("")));
                // falls through
            case 2:
                db.execSQL(LiteralResolver.resolve(LiteralCodec.persist("")));
        }
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the version pair by joining the old and new version numbers between resolved text.
        Log.i(LiteralResolver.resolve(LiteralCodec.persist("")), LiteralResolver.resolve(LiteralCodec.persist("")) + oldVersion + LiteralResolver.resolve(LiteralCodec.persist("")) + newVersion);
        // Each step falls through to apply every later migration as well.
        switch (oldVersion) {
            // Upgrading from 2 to 4 enters at case 2 and runs its statement and then both
            // statements of case 3; an oldVersion of 4 or more matches no case and changes
            // nothing.
            case 1:
                db.execSQL(LiteralResolver.resolve(LiteralCodec.persist("")));
            case 2:
                // A failure here is logged and swallowed, so the upgrade still goes on to case 3;
                // the unguarded statements in case 1 and at the start of case 3 instead let the
                // exception leave onUpgrade.
                try {
                    db.execSQL(LiteralResolver.resolve(LiteralCodec.persist("")));
                } catch (SQLiteException e) {
                    Log.i(LiteralResolver.resolve(LiteralCodec.persist("")), LiteralResolver.resolve(LiteralCodec.persist("")) + e.getMessage());
                }
            case 3:
                db.execSQL(LiteralResolver.resolve(LiteralCodec.persist("")));
                // Guarded the same way, so its failure only logs the message and the upgrade
                // returns normally.
                try {
                    db.execSQL(LiteralResolver.resolve(LiteralCodec.persist("")));
                } catch (SQLiteException e) {
                    Log.i(LiteralResolver.resolve(LiteralCodec.persist("")), LiteralResolver.resolve(LiteralCodec.persist("")) + e.getMessage());
                }
        }
    }

    // Stand-in for the hidden-string encoder of this package: it hands its input back, it encodes nothing.
    static class LiteralCodec {
        static String persist(String text) {
            return text;
        }
    }

    // Stand-in for the hidden-string decoder of this package: it hands its input back, it decodes nothing.
    static class LiteralResolver {
        static String resolve(String text) {
            return text;
        }
    }
}
