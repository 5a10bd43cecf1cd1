/*
 * Maps TSUser to the SQLite table TSUser for greenDAO. Column positions are fixed by the
 * Properties ordinals, and createTable, the two bindValues overloads and both readEntity overloads
 * all rely on that same 0-to-4 order. The token column passes through TSUser.TSTokenConverter in
 * both directions. After an insert, greenDAO calls updateKeyAfterInsert, which copies the new row
 * id into the entity.
 */
package com.velnotro.parking.httplib.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TSUser".
 */
public class TSUserDao extends AbstractDao<TSUser, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "TSUser";

    /**
     * Properties of entity TSUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal used as the cursor offset in
         * readEntity. The bind index in bindValues is that ordinal plus one. For example, userId
         * is ordinal 1, bind index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Mobile = new Property(3, String.class, "mobile", false, "MOBILE");
        /**
         * Typed String, not TSToken, because queries compare against the stored JSON text.
         */
        public final static Property TsToken = new Property(4, String.class, "tsToken", false, "TS_TOKEN");
    }

    /**
     * One converter per DAO, reused for every bind and read.
     */
    private final TSUser.TSTokenConverter tsTokenConverter = new TSUser.TSTokenConverter();

    public TSUserDao(DaoConfig config) {
        super(config);
    }

    public TSUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the result is "CREATE TABLE IF NOT EXISTS \"TSUser\" (...)", so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TSUser\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"USERNAME\" TEXT," + // 2: username
                "\"MOBILE\" TEXT," + // 3: mobile
                "\"TS_TOKEN\" TEXT);"); // 4: tsToken
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TSUser\"";
        db.execSQL(sql);
    }

    /**
     * greenDAO reuses compiled statements, so the bindings from the previous entity must be
     * cleared first. A null field is then simply left unbound and is stored as SQL NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TSUser entity) {
        // Without this call, a field that is null on this entity would keep the value bound for
        // the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves the key unbound, so SQLite's AUTOINCREMENT assigns one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }
        // The token is bound as its JSON string. A null token leaves the column NULL rather than
        // storing the text "null".
        TSToken tsToken = entity.getTsToken();
        if (tsToken != null) {
            stmt.bindString(5, tsTokenConverter.convertToDatabaseValue(tsToken));
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the raw Android SQLiteStatement path.
     * Any column change has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TSUser entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }
        TSToken tsToken = entity.getTsToken();
        if (tsToken != null) {
            stmt.bindString(5, tsTokenConverter.convertToDatabaseValue(tsToken));
        }
    }

    /**
     * The key is column 0 of the row. A NULL key reads as null, not 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * offset lets the row start partway through the cursor, for example when greenDAO reads joined
     * columns. Each column is then read at offset plus its ordinal.
     */
    @Override
    public TSUser readEntity(Cursor cursor, int offset) {
        // Every column is null-checked before reading, because cursor.getLong on NULL would give 0
        // instead of null.
        TSUser entity = new TSUser( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mobile
                cursor.isNull(offset + 4) ? null : tsTokenConverter.convertToEntityProperty(cursor.getString(offset + 4)) // tsToken
        );
        return entity;
    }

    /**
     * Refills an existing instance in place, using the same offsets and null rules as the
     * constructing overload.
     */
    @Override
    public void readEntity(Cursor cursor, TSUser entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMobile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTsToken(cursor.isNull(offset + 4) ? null : tsTokenConverter.convertToEntityProperty(cursor.getString(offset + 4)));
    }

    /**
     * Called after an insert. It stores the new row id on the entity, so later updates and deletes
     * find the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(TSUser entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Null-safe: a null entity yields a null key.
     */
    @Override
    public Long getKey(TSUser entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity, so a null argument throws.
     */
    @Override
    public boolean hasKey(TSUser entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO run update statements against TSUser rows.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
