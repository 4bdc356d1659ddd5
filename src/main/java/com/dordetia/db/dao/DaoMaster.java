/*
 * Ties the schema together. The static methods create or drop the tables of all seven DAO classes,
 * and the helper classes call them from SQLiteOpenHelper's create and upgrade callbacks. An
 * instance registers the same seven DAO classes so that newSession can pass their configs to a
 * DaoSession.
 */
package com.dordetia.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 7): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this value with the version stored in the database file. Raising
     * it sends an existing database through onUpgrade, which in DevOpenHelper deletes the rows of
     * every table.
     */
    public static final int SCHEMA_VERSION = 7;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        SipInformationDao.createTable(db, ifNotExists);
        CollectionRecordDao.createTable(db, ifNotExists);
        CollectionDataDao.createTable(db, ifNotExists);
        DisasterRecordDao.createTable(db, ifNotExists);
        DisasterFILEDao.createTable(db, ifNotExists);
        LocalContactsDao.createTable(db, ifNotExists);
        CallLogsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the first missing table makes execSQL throw, and the tables after
        // it are not dropped.
        SipInformationDao.dropTable(db, ifExists);
        CollectionRecordDao.dropTable(db, ifExists);
        CollectionDataDao.dropTable(db, ifExists);
        DisasterRecordDao.dropTable(db, ifExists);
        DisasterFILEDao.dropTable(db, ifExists);
        LocalContactsDao.dropTable(db, ifExists);
        CallLogsDao.dropTable(db, ifExists);
    }
    
    /**
     * This class stays abstract because it does not implement onUpgrade; a subclass such as
     * DevOpenHelper must supply it.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // The flag is false because onCreate runs only for a newly created database, where
            // none of the tables exist yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and creates them anew. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The flag is true because some tables may already be missing; all stored rows are
            // lost here.
            dropAllTables(db, true);
            // Rebuilds the empty tables at the current SCHEMA_VERSION.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Only DAO classes registered here get a config in daoConfigMap for newSession to use.
        registerDaoClass(SipInformationDao.class);
        registerDaoClass(CollectionRecordDao.class);
        registerDaoClass(CollectionDataDao.class);
        registerDaoClass(DisasterRecordDao.class);
        registerDaoClass(DisasterFILEDao.class);
        registerDaoClass(LocalContactsDao.class);
        registerDaoClass(CallLogsDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Without an argument, the session uses the Session identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
