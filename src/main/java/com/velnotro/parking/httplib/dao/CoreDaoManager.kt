/*
 * Keeps one app-wide DAO session over the "TSmartCore" SQLite database; daoSession stays null
 * until init runs, so init must come first.
 */
package com.velnotro.parking.httplib.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.velnotro.parking.httplib.entity.DaoMaster
import com.velnotro.parking.httplib.entity.DaoSession

object CoreDaoManager {

    private lateinit var mHelper: DaoMaster.DevOpenHelper
    private lateinit var db: SQLiteDatabase
    private lateinit var mDaoMaster: DaoMaster
    var daoSession: DaoSession? = null
        private set

    /**
     * A second call replaces the helper, database and session.
     */
    fun init(context: Context) {
        mHelper = DaoMaster.DevOpenHelper(context, "TSmartCore", null);
        db = mHelper.writableDatabase;
        mDaoMaster = DaoMaster(db);
        daoSession = mDaoMaster.newSession();
    }
}
