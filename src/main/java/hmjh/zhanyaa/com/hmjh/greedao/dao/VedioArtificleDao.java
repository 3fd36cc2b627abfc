/*
 * Maps VedioArtificle objects to and from rows of the VEDIO_ARTIFICLE SQLite table through
 * greenDAO's AbstractDao, keyed by a Long stored in the "_id" column. createTable and dropTable
 * manage the schema. The two bindValues overloads write an entity's 18 persisted fields into
 * statement parameters, and readKey and the two readEntity overloads read them back from a cursor.
 * All of these share one column order, ordinals 0 to 17 in Properties, so the CREATE statement,
 * the bind indexes (ordinal + 1) and the cursor offsets must change together when a column is
 * added or moved.
 */
package hmjh.zhanyaa.com.hmjh.greedao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "VEDIO_ARTIFICLE".
*/

public class VedioArtificleDao extends AbstractDao<VedioArtificle, Long> {

    /**
     * Table name; it matches the quoted name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "VEDIO_ARTIFICLE";

    /**
     * Properties of entity VedioArtificle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, the entity field name, a primary-key flag
         * and a column name. The ordinal is the column's cursor offset in readEntity and is one
         * less than its parameter index in bindValues. Only Id is flagged as the key, and its
         * column is "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Status = new Property(1, int.class, "status", false, "STATUS");
        public final static Property Prosess = new Property(2, long.class, "prosess", false, "PROSESS");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property VedioWhere = new Property(4, String.class, "VedioWhere", false, "VEDIO_WHERE");
        public final static Property Belong = new Property(5, String.class, "belong", false, "BELONG");
        public final static Property VedioUrl = new Property(6, String.class, "VedioUrl", false, "VEDIO_URL");
        public final static Property SaveTime = new Property(7, long.class, "saveTime", false, "SAVE_TIME");
        /**
         * Size uses the boxed Float type, so a missing size can be stored as NULL in the REAL
         * column. Properties with primitive types map to NOT NULL columns.
         */
        public final static Property Size = new Property(8, Float.class, "size", false, "SIZE");
        public final static Property KeySTS = new Property(9, String.class, "keySTS", false, "KEY_STS");
        public final static Property Status_where = new Property(10, int.class, "status_where", false, "STATUS_WHERE");
        public final static Property ContentId = new Property(11, int.class, "contentId", false, "CONTENT_ID");
        public final static Property Content = new Property(12, String.class, "content", false, "CONTENT");
        public final static Property Cover = new Property(13, String.class, "cover", false, "COVER");
        public final static Property Duration = new Property(14, int.class, "duration", false, "DURATION");
        public final static Property MediaUrl = new Property(15, String.class, "mediaUrl", false, "MEDIA_URL");
        /**
         * The boolean is stored in an INTEGER column as 1 for true and 0 for false.
         */
        public final static Property ShowColumn = new Property(16, boolean.class, "showColumn", false, "SHOW_COLUMN");
        public final static Property Title = new Property(17, String.class, "title", false, "TITLE");
    }


    public VedioArtificleDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This variant passes the owning DaoSession to AbstractDao along with the configuration.
     */
    public VedioArtificleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so running
        // it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with no id bound lets SQLite
        // assign the key. Columns for primitive fields are NOT NULL, while the String and Float
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VEDIO_ARTIFICLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STATUS\" INTEGER NOT NULL ," + // 1: status
                "\"PROSESS\" INTEGER NOT NULL ," + // 2: prosess
                "\"USER_ID\" TEXT," + // 3: userId
                "\"VEDIO_WHERE\" TEXT," + // 4: VedioWhere
                "\"BELONG\" TEXT," + // 5: belong
                "\"VEDIO_URL\" TEXT," + // 6: VedioUrl
                "\"SAVE_TIME\" INTEGER NOT NULL ," + // 7: saveTime
                "\"SIZE\" REAL," + // 8: size
                "\"KEY_STS\" TEXT," + // 9: keySTS
                "\"STATUS_WHERE\" INTEGER NOT NULL ," + // 10: status_where
                "\"CONTENT_ID\" INTEGER NOT NULL ," + // 11: contentId
                "\"CONTENT\" TEXT," + // 12: content
                "\"COVER\" TEXT," + // 13: cover
                "\"DURATION\" INTEGER NOT NULL ," + // 14: duration
                "\"MEDIA_URL\" TEXT," + // 15: mediaUrl
                "\"SHOW_COLUMN\" INTEGER NOT NULL ," + // 16: showColumn
                "\"TITLE\" TEXT);"); // 17: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error rather than
        // being ignored.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VEDIO_ARTIFICLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VedioArtificle entity) {
        // Clearing first matters because a null field skips its bind. Without the clear, a reused
        // statement would keep the previous entity's value in that parameter instead of NULL.
        stmt.clearBindings();
 
        // A null id is left unbound, so it is NULL, and on insert the AUTOINCREMENT key supplies
        // the value.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter indexes are 1-based, so each one is the Property ordinal plus one; for
        // example, status has ordinal 1 and is bound at index 2.
        stmt.bindLong(2, entity.getStatus());
        stmt.bindLong(3, entity.getProsess());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        String VedioWhere = entity.getVedioWhere();
        if (VedioWhere != null) {
            stmt.bindString(5, VedioWhere);
        }
 
        String belong = entity.getBelong();
        if (belong != null) {
            stmt.bindString(6, belong);
        }
 
        String VedioUrl = entity.getVedioUrl();
        if (VedioUrl != null) {
            stmt.bindString(7, VedioUrl);
        }
        stmt.bindLong(8, entity.getSaveTime());
 
        // The Float is widened to double for bindDouble; for example, 2.5f is stored as 2.5 in the
        // REAL column.
        Float size = entity.getSize();
        if (size != null) {
            stmt.bindDouble(9, size);
        }
 
        String keySTS = entity.getKeySTS();
        if (keySTS != null) {
            stmt.bindString(10, keySTS);
        }
        stmt.bindLong(11, entity.getStatus_where());
        stmt.bindLong(12, entity.getContentId());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(13, content);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(14, cover);
        }
        stmt.bindLong(15, entity.getDuration());
 
        String mediaUrl = entity.getMediaUrl();
        if (mediaUrl != null) {
            stmt.bindString(16, mediaUrl);
        }
        // The boolean becomes 1L or 0L, which readEntity turns back into a boolean with getShort
        // != 0.
        stmt.bindLong(17, entity.getShowColumn() ? 1L: 0L);
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(18, title);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VedioArtificle entity) {
        // Uses the same indexes and null handling as the DatabaseStatement overload above; the two
        // must be edited together so both paths write identical rows.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStatus());
        stmt.bindLong(3, entity.getProsess());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        String VedioWhere = entity.getVedioWhere();
        if (VedioWhere != null) {
            stmt.bindString(5, VedioWhere);
        }
 
        String belong = entity.getBelong();
        if (belong != null) {
            stmt.bindString(6, belong);
        }
 
        String VedioUrl = entity.getVedioUrl();
        if (VedioUrl != null) {
            stmt.bindString(7, VedioUrl);
        }
        stmt.bindLong(8, entity.getSaveTime());
 
        Float size = entity.getSize();
        if (size != null) {
            stmt.bindDouble(9, size);
        }
 
        String keySTS = entity.getKeySTS();
        if (keySTS != null) {
            stmt.bindString(10, keySTS);
        }
        stmt.bindLong(11, entity.getStatus_where());
        stmt.bindLong(12, entity.getContentId());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(13, content);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(14, cover);
        }
        stmt.bindLong(15, entity.getDuration());
 
        String mediaUrl = entity.getMediaUrl();
        if (mediaUrl != null) {
            stmt.bindString(16, mediaUrl);
        }
        stmt.bindLong(17, entity.getShowColumn() ? 1L: 0L);
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(18, title);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so with offset 0 the key comes
        // from column 0. A NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VedioArtificle readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position in the VedioArtificle constructor's order, which is the
        // column order. Nullable columns are checked with isNull first, so a NULL size becomes
        // null rather than 0, while primitive columns are read directly.
        VedioArtificle entity = new VedioArtificle( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // status
            cursor.getLong(offset + 2), // prosess
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // VedioWhere
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // belong
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // VedioUrl
            cursor.getLong(offset + 7), // saveTime
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // size
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // keySTS
            cursor.getInt(offset + 10), // status_where
            cursor.getInt(offset + 11), // contentId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // content
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // cover
            cursor.getInt(offset + 14), // duration
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // mediaUrl
            cursor.getShort(offset + 16) != 0, // showColumn
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // title
        );
        // The new instance comes only from the 18 columns, so entity fields that have no column
        // keep their defaults.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VedioArtificle entity, int offset) {
        // Fills an existing instance instead of allocating a new one, using the same offsets as
        // the constructing readEntity above; fields with no column are left untouched.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatus(cursor.getInt(offset + 1));
        entity.setProsess(cursor.getLong(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVedioWhere(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBelong(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVedioUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSaveTime(cursor.getLong(offset + 7));
        entity.setSize(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setKeySTS(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus_where(cursor.getInt(offset + 10));
        entity.setContentId(cursor.getInt(offset + 11));
        entity.setContent(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCover(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDuration(cursor.getInt(offset + 14));
        entity.setMediaUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Any non-zero stored value reads as true, which matches the 1 or 0 written by bindValues.
        entity.setShowColumn(cursor.getShort(offset + 16) != 0);
        entity.setTitle(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VedioArtificle entity, long rowId) {
        // Copies the SQLite rowid into the entity after an insert. Because "_id" is an INTEGER
        // PRIMARY KEY, it is the rowid, so the entity's id then equals its key in the table.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VedioArtificle entity) {
        // Returns null for a null entity instead of dereferencing it. hasKey, by contrast, calls
        // getId on its argument, so it needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VedioArtificle entity) {
        // True as soon as an id is set, whether insert assigned it or a caller set it directly.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the DAO run update operations on these entities.
        return true;
    }
    
}
