/*
 * Persists TSGeofence records in one SQLite table through a single process-wide GeofenceStore, and
 * reads them back by identifier, all at once, or by distance from a point. Writes turn a geofence
 * into ContentValues that hold the sine and cosine of its latitude and longitude beside the raw
 * degrees, and reads rebuild each cursor row through TSGeofence.Builder. Every public database
 * method gets the connection from getDatabase, which reopens it when closed, and then locks on
 * that connection object. The write methods and getAll first clear a shared error list, which
 * callers read afterwards through getErrors.
 */
package com.dorbefen.locationmanager.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The constructor is private and is called only from createInstance, so the process holds one
 * store and one cached connection.
 */
public class GeofenceStore {

    /**
     * Declared volatile so that the unlocked null check in getInstance sees a store that
     * createInstance has fully built.
     */
    private static volatile GeofenceStore instance    = null;
    /**
     * Earth radius in kilometres, used to turn a search radius in metres into an angle. It is a
     * long, but the division in getGeofencesNear takes place in double arithmetic.
     */
    private static long          earthRadiusKm = 6371;
    private SQLiteDatabase database;
    /**
     * Holds the application context passed in by createInstance. Keeping it rather than an
     * activity's context means the singleton does not keep a short-lived screen alive.
     */
    private Context        context;
    /**
     * Shared by every call and cleared in place by clearErrors, so one call's messages last only
     * until the next call that clears them.
     */
    private List<String> errors = new ArrayList<>();

    private GeofenceStore(Context context) {
        this.context = context;
        // Opens the connection eagerly. A SQLiteCantOpenDatabaseException raised here propagates
        // out of getInstance, and no instance is stored.
        getDatabase();   // ensure database connection.
    }

    /**
     * Converts degrees to radians. For example, 90 gives π/2 and 180 gives π.
     */
    private static double toRadians(double degrees) {
        return Math.PI * degrees / 180.0;
    }
    /**
     * Singleton access to the geofence store.
     */
    public static GeofenceStore getInstance(Context context) {
        // The first check is unlocked and is the fast path. The synchronized createInstance
        // repeats the check, so two racing first callers still build only one store.
        if (instance == null) {
            instance = createInstance(context);
        }
        return instance;
    }

    /**
     * Each column is located by name through getColumnIndex, so the column order of the query does
     * not matter. A TSGeofence.Exception from build() propagates, and every caller logs it and
     * drops that row.
     */
    private TSGeofence toGeofence(Cursor rs) throws TSGeofence.Exception {
        // Flags are stored as integers. Only the value 1 reads as true, and 0 or any other value
        // reads as false.
        boolean notifyOnEntry = rs.getInt(rs.getColumnIndex(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")))) == 1;
        boolean notifyOnExit = rs.getInt(rs.getColumnIndex(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")))) == 1;
        boolean notifyOnDwell = rs.getInt(rs.getColumnIndex(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")))) == 1;
        return new TSGeofence.Builder()
                .setIdentifier(rs.getString(rs.getColumnIndex(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")))))
                .setRadius(rs.getFloat(rs.getColumnIndex(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")))))
                .setLatitude(rs.getDouble(rs.getColumnIndex(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")))))
                .setLongitude(rs.getDouble(rs.getColumnIndex(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")))))
                .setNotifyOnEntry(notifyOnEntry)
                .setNotifyOnExit(notifyOnExit)
                .setNotifyOnDwell(notifyOnDwell)
                .setLoiteringDelay(rs.getInt(rs.getColumnIndex(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")))))
                .setExtras(rs.getString(rs.getColumnIndex(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")))))
                .build();
    }

    /**
     * Fills one row's values, keyed by the names that LocationDatabase.LiteralResolver returns.
     * Both addGeofence and addGeofences insert this map unchanged.
     */
    private ContentValues toContentValues(TSGeofence geofence) {
        ContentValues cv = new ContentValues();
        JSONObject extras = geofence.getExtras();

        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),           geofence.getIdentifier());
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),                     geofence.getRadius());
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),                   geofence.getLatitude());
        // Besides the degrees, the sine and cosine of latitude and longitude are stored as
        // radians-based values. For example, latitude 30 stores sin 0.5 and cos ≈ 0.866, which are
        // the same kind of values getGeofencesNear computes for the query point.
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),                      Math.sin(toRadians(geofence.getLatitude())));
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),                        Math.cos(toRadians(geofence.getLatitude())));
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),                  geofence.getLongitude());
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),                        Math.sin(toRadians(geofence.getLongitude())));
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),                        Math.cos(toRadians(geofence.getLongitude())));
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),               geofence.getNotifyOnEntry());
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),                geofence.getNotifyOnExit());
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),                geofence.getNotifyOnDwell());
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),                geofence.getLoiteringDelay());
        // A geofence with no extras gets a NULL column rather than a string.
        cv.put(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),                         (extras != null) ? extras.toString() : null);

        return cv;
    }


    /**
     * Synchronized on the class. The second null check stops a caller that waited on the lock from
     * replacing a store another thread has just created.
     */
    private static synchronized GeofenceStore createInstance(Context context) {
        if (instance == null) {
            instance = new GeofenceStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs a selection query that binds the identifier as an argument. It reports true when the
     * cursor has at least one row, and it closes the cursor before returning.
     */
    private boolean exists(String identifier) {
        Cursor c = getDatabase().query(
                LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),
                new String[] {LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist(""))},
                LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),
                new String[] {identifier},
                null, null, null,
                LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")));

        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    private void clearErrors() {
        this.errors.clear();
    }

    /**
     * Reuses the cached connection while it stays open. After it has been closed, the next call
     * gets a fresh writable database from LocationDatabase. An open failure is logged and then
     * rethrown to the caller.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            try {
                // create DB instance once, by assigning to global.
                database = LocationDatabase.getInstance(context).getWritableDatabase();
                TSLog.logger.debug(TSLog.ok(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist(""))));
            } catch (SQLiteCantOpenDatabaseException e) {
                TSLog.logger.error(TSLog.error(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist(""))), e);
                throw e;
            }
        }
        return database;
    }

    /**
     * Add List of TSGeofence
     * @return number of geofences inserted
     */
    public int addGeofences(List<TSGeofence> geofences) {
        // The whole batch runs in one transaction, and a failed geofence only adds a message while
        // the loop goes on to the next one. setTransactionSuccessful is called regardless, so
        // every row that did insert is committed. The return value counts only inserts that gave a
        // positive row id.
        clearErrors();
        long id;
        int i = 0;
        SQLiteDatabase db = getDatabase();
        // Java monitors are reentrant, so the nested removeGeofence call can lock the same
        // connection object again without deadlocking.
        synchronized (db) {
            db.beginTransaction();
            for (TSGeofence geofence : geofences) {
                try {
                    ContentValues cv = toContentValues(geofence);
                    String identifier = geofence.getIdentifier();
                    // Destroy existing geofence if exists.
                    if (exists(identifier)) {
                        // removeGeofence clears the shared list, so messages from earlier
                        // geofences in this batch are copied first and put back at the front. Any
                        // message from the removal itself follows them.
                        List<String> earlier = new ArrayList<>(errors);
                        removeGeofence(identifier);
                        errors.addAll(0, earlier);
                    }
                    id = db.insertOrThrow(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")), null, cv);
                    if (id > 0) {
                        TSLog.logger.info(TSLog.ok(identifier));
                        i++;
                    }
                } catch (SQLiteException e) {
                    this.errors.add(e.getMessage());
                    TSLog.logger.error(TSLog.error(e.getMessage()), e);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return i;
        }
    }

    /**
     * Returns any persisted errors raised during persistence API call.
     */
    public List<String> getErrors() {
        // Returns the field itself, not a copy, so its contents change when the next clearing call
        // runs.
        return errors;
    }

    /**
     * Returns at most limit geofences, with radius in metres and the point in degrees. The four
     * sine and cosine values, the cosDelta threshold and limit are joined as text into the SQL
     * string, so no bind arguments are used.
     */
    public List<TSGeofence> getGeofencesNear(double radius, double latitude, double longitude, int limit) {
        Cursor c = null;
        List<TSGeofence> results = new ArrayList<>();
        SQLiteDatabase db = getDatabase();

        Double sinLatitude = Math.sin(toRadians(latitude));
        Double cosLatitude = Math.cos(toRadians(latitude));
        Double sinLongitude = Math.sin(toRadians(longitude));
        Double cosLongitude = Math.cos(toRadians(longitude));

        // Turns the radius into the cosine of the central angle it spans. For example, 1000 m
        // gives 1 / 6371 ≈ 0.000157 rad and a cosDelta of ≈ 0.9999999877. A larger radius gives a
        // smaller cosDelta.
        Double cosDelta = Math.cos(radius / 1000.0 / earthRadiusKm);

        String query = LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) + sinLatitude +
                LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) + cosLatitude +
                LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) + cosLongitude +
                LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) + sinLongitude +
                LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) +
                LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) +
                LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) + cosDelta +
                LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) +
                limit;

        synchronized (db) {
            try {
                c = db.rawQuery(query, null);
                while (c.moveToNext()) {
                    try {
                        // A row that the builder rejects is logged and skipped, so the result can
                        // hold fewer entries than the query returned.
                        results.add(toGeofence(c));
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return results;
        }
    }

    /**
     * Add a single TSGeofence
     */
    public boolean addGeofence(TSGeofence geofence) {
        // Replaces any geofence with the same identifier. It returns true only when the insert
        // gives a positive row id, and a SQLiteException sets id to 0 and records the message.
        clearErrors();
        long id;
        String identifier;
        SQLiteDatabase db = getDatabase();
        synchronized (db) {
            try {
                ContentValues cv = toContentValues(geofence);
                // Reads the identifier back out of the ContentValues under its column key, not
                // from the geofence. Both give the same value because toContentValues copies
                // getIdentifier into that key.
                identifier = cv.get(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist(""))).toString();
                // Ensure existing geofence is destroyed first if exists.
                if (exists(identifier)) {
                    // Unlike addGeofences, this does not keep earlier errors. Nothing has been
                    // recorded yet at this point, since clearErrors ran at the start of the
                    // method.
                    removeGeofence(identifier);
                }
                id = db.insertOrThrow(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")), null, cv);
                TSLog.logger.info(TSLog.ok(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) + identifier));
            } catch (SQLiteException e) {
                this.errors.add(e.getMessage());
                TSLog.logger.error(TSLog.error(e.getMessage()), e);
                id = 0;
            }
        }
        return id > 0;
    }

    /**
     * Destroy a TSGeofence.  The geofence must exist to be destroyed
     */
    public boolean removeGeofence(String identifier) {
        // Returns true only when exactly one row was deleted. A missing identifier adds an error
        // and logs a warning. More than one matching row adds an error and logs an error, and
        // those rows are still deleted.
        clearErrors();
        int affectedRows = 0;
        SQLiteDatabase database = getDatabase();
        synchronized (database) {
            affectedRows = database.delete(
                    LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),
                    LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),
                    new String[] {identifier});
            if (affectedRows == 1) {
                TSLog.logger.info(TSLog.ok(identifier));
            } else if (affectedRows == 0) {
                errors.add(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) + identifier + LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")));
                TSLog.logger.warn(TSLog.warn(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) + identifier));
            } else {
                errors.add(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) + identifier + LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")));
                TSLog.logger.error(TSLog.error(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")) + identifier));
            }
        }
        return (affectedRows == 1);
    }

    /**
     * Return the number of stored TSGeofence instances.
     */
    public int count() {
        // Runs a raw query and returns the integer in the first column of its first row.
        SQLiteDatabase database = getDatabase();
        String sql = LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist(""));

        Cursor cursor = null;
        synchronized (database) {
            try {
                cursor = database.rawQuery(sql, null);
                cursor.moveToFirst();
                return cursor.getInt(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns the geofence built from the first matching row. It returns null when no row matches
     * or when the builder rejects that row.
     */
    public TSGeofence getGeofence(String identifier) {
        Cursor cursor = null;
        TSGeofence geofence = null;
        SQLiteDatabase database = getDatabase();
        synchronized (database) {
            try {
                cursor = database.query(
                        LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),
                        null,
                        LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),
                        new String[] {identifier},
                        null, null, null,
                        LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist(""))
                );
                if (cursor.moveToFirst()) {
                    try {
                        geofence = toGeofence(cursor);
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return geofence;
        }
    }

    /**
     * Destroy all models from persistence storage.
     */
    public boolean removeAll() {
        // Passing a null where clause deletes every row in the table. The method returns true
        // whenever delete reports a count of zero or more.
        clearErrors();
        int affectedRows = 0;
        SQLiteDatabase database = getDatabase();
        synchronized(database) {
            affectedRows = database.delete(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")), null, null);
            if (affectedRows >= 0) {
                TSLog.logger.info(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")));
            } else {
                errors.add(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")));
                TSLog.logger.error(TSLog.error(LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist(""))));
            }
        }
        return (affectedRows >= 0);
    }

    /**
     * Return all persisted TSGeofence instances
     */
    public List<TSGeofence> getAll() {
        // Reads every row of the table with no filter, order or limit. Rows the builder rejects
        // are logged and left out of the list.
        clearErrors();
        List<TSGeofence> geofences = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;

        synchronized(database) {
            try {
                cursor = database.query(
                        false,
                        LocationDatabase.LiteralResolver.resolve(LocationDatabase.LiteralCodec.persist("")),
                        null, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    try {
                        geofences.add(toGeofence(cursor));
                    } catch (TSGeofence.Exception e) {
                        TSLog.logger.error(TSLog.error(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return geofences;
    }
}
