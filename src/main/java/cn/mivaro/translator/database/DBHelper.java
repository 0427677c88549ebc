/*
 * A single SQLiteOpenHelper builds its tables at runtime from annotated model classes. For each
 * class in tables, the ValueObject annotation gives the table name and each FieldProp field marked
 * dbField becomes a typed column, between a fixed id key column and a trailing time column. On an
 * upgrade or downgrade it reads the existing table names from sqlite_master, drops and recreates
 * the queued tables in one transaction, and then drops any names listed in dropTables. The insert,
 * delete, update and execSQL helpers each open the writable database, run one statement, close it
 * in finally and return -1 when the call fails.
 */
package cn.mivaro.translator.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ValueObject;
import cn.mivaro.translator.bean.pub.Module;
import cn.mivaro.translator.business.translate.bean.TranslateItem;
import cn.mivaro.translator.util.MyApp;
import cn.mivaro.translator.util.ReflectUtil;
import cn.mivaro.translator.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;

/* ========================================================================
 * SQLiteDatabase 手机本地数据库
 * 连接，断开数据库
 * ========================================================================
 */
public final class DBHelper extends SQLiteOpenHelper {

    /**
     * Tables are created in this array's order. createTable calls vo.tbName() with no null check,
     * so each class here must carry the ValueObject annotation.
     */
    public final Class<?>[] tables = {
            TranslateItem.class};

    private DBHelper() {
        // Using the application context ties the helper to the process-wide context rather than to
        // a caller's. The null factory selects the default cursor factory.
        super(MyApp.context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 获取数据库帮助单例
     */
    public static DBHelper getInstance() {
        // The helper is built on the first call and cached in a static field, so later calls
        // return the same instance.
        DBHelper helper = DBHelper.databaseHelper;
        if (helper == null) {
            helper = new DBHelper();
            DBHelper.databaseHelper = helper;
        }
        return helper;
    }

    public static DBHelper getCityDataHelper() {
        // This is a second cached instance, but it comes from the same constructor, so it opens
        // the same database name and version as getInstance.
        DBHelper helper = DBHelper.cityDataHelper;
        if (helper == null) {
            helper = new DBHelper();
            DBHelper.cityDataHelper = helper;
        }
        return helper;
    }

    public static final int ERROR_CODE = -1;

    /**
     * id字段
     */
    public static final String ID = "id";

    //服务器端ID
    public static final String SERVERID = "serverId";
    //用户ID
    public static final String USERID = "userId";
    //状态
    public static final String STATUS = "status";


    /**
     * version 字段
     */
    public static final String VERSION = "version";
    /**
     * time字段
     */
    public static final String TIME = "time";

    private static final String DATABASE_NAME = "suitcase.db";
    private static final int DATABASE_VERSION = 1;

    private static DBHelper databaseHelper;
    private static DBHelper cityDataHelper;

    /**
     * These comma-separated names are dropped in onUpgrade, after updateTables has run. An empty
     * string means nothing is dropped.
     */
    private static String dropTables = "";//版本升级时将要删掉的表

    /**
     * These are the comma-joined names read from sqlite_master in onUpgrade. They are tested with
     * indexOf and contains, which match substrings, not whole names.
     */
    private String exitTables = "";
    /**
     * 键值分隔符
     */
    private static final String SPLIT_LETTER = "~";
    /**
     * 表标记,主要用于字符串拆分
     */
    private static final String TABLE_LABEL = "table";
    /**
     * 执行onUpgradw是旧版本号
     */
    int oldVersion;
    /**
     * 执行onUpgradw是新版本号
     */
    int newVersion;

    /**
     * 至于需要升级的表
     */
    private static String updateTables = "";//暂定，版本需要升级的表(表里边的字段增加、修改、删除时候)

    /**
     * 保留字段
     */
    public static final String RESERVE1 = "reserve1";
    public static final String RESERVE2 = "reserve2";
    public static final String RESERVE3 = "reserve3";
    public static final String RESERVE4 = "reserve4";
    public static final String RESERVE5 = "reserve5";

    /****************************************************************
     * * *
     * 本地数据库操作
     * * ** * * *
     */

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If createAllTables throws, the exception is only logged and endTransaction runs without
        // setTransactionSuccessful, so every table created so far is rolled back.
        try {
            db.beginTransaction();
            createAllTables(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("================", e.toString());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 创建数据表
     *
     * @param db 数据库
     */
    private void createAllTables(SQLiteDatabase db) {
        int tableSize = tables.length;
        for (int i = 0; i < tableSize; i++) {
            createTable(db, tables[i]);
        }
    }

    /**
     * 创建指定的数据表
     *
     * @param db 数据库
     * @param moduleClz 要注册成表的module
     */
    private void createTable(final SQLiteDatabase db, final Class<?> moduleClz) {
        ValueObject vo = moduleClz.getAnnotation(ValueObject.class);
        // Any table whose name is not found in exitTables is queued for a rebuild; on first
        // install exitTables is empty, so every table is queued, the names separated by commas.
        if (exitTables.indexOf(vo.tbName()) == -1) {
            updateTables = "".equals(updateTables) ? vo.tbName() : updateTables + "," + vo.tbName();
        }
        final String createTable = "create table if not exists ";
        final String primaryKey = " Integer primary key autoincrement";
        final String text = " text";
        final String integer = " Integer";
        final String bool = " BOOLEAN";
        final String real = " float";
        final char leftBracket = '(';
        final char rightBracket = ')';
        final char comma = ',';
        final int stringBufferSize = 170;

        // 表创建
        StringBuffer sql = new StringBuffer(stringBufferSize);
        // For a table named t, the buffer now holds "create table if not exists t(id Integer
        // primary key autoincrement,".
        sql.append(createTable).append(vo.tbName()).append(leftBracket).append(ID).append(primaryKey).append(comma);

        // 授权
        final Field[] fields = moduleClz.getDeclaredFields();

        // Every declared field is made accessible with one bulk call inside a privileged block
        // before the loop reads its annotations.
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                AccessibleObject.setAccessible(fields, true);
                return null;
            }
        });

        FieldProp fp = null;
        // 字段创建
        String name = null;
        String valueType = null;
        ArrayList<String> dbIndexList = new ArrayList<String>();
        for (Field field : fields) {
            fp = field.getAnnotation(FieldProp.class);
            // A field becomes a column only if it has FieldProp with dbField true. A keyName that
            // StringUtils does not treat as null replaces the Java field name as the column name.
            if (fp != null && fp.dbField()) {
                if (StringUtils.isNull(fp.keyName())) {
                    name = field.getName();
                } else {
                    name = fp.keyName();
                }
                if (fp.dbIndex()) {
                    dbIndexList.add(name);
                }
                // Only string, int, float and boolean fields get a column type. Any other type is
                // skipped by continue and adds no column.
                if (ReflectUtil.isString(field)) {
                    valueType = text;
                } else if (ReflectUtil.isInt(field)) {
                    valueType = integer;
                } else if (ReflectUtil.isFloat(field)) {
                    valueType = real;
                } else if (ReflectUtil.isBoolean(field)) {
                    valueType = bool;
                } else {
                    continue;
                }

                sql.append(name);
                sql.append(valueType);
                sql.append(comma);
            }
        }
        // 附加字段
        sql.append(TIME).append(text).append(rightBracket);

        // 创建表
        db.execSQL(sql.toString());

        if (dbIndexList.size() > 0) {
            // 索引语句（只拼接，不执行）
            final String createIndex = "create index if not exists ";
            StringBuffer indexsql = new StringBuffer(stringBufferSize);
            indexsql.append(createIndex).append(vo.dbIndexName()).append(" on ").append(vo.tbName()).append(leftBracket);

            // For index columns a and b, the loop yields "create index if not exists idxName on
            // t(a,b)": a comma follows each name except the last, which gets the closing bracket.
            int indexNum = dbIndexList.size();
            for (int i = 0; i < indexNum; i++) {
                indexsql.append(dbIndexList.get(i));
                if (i == indexNum - 1) {
                    indexsql.append(rightBracket);
                } else {
                    indexsql.append(comma);
                }
            }
        }
    }

    /**
     * 数据库升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // exitTables is read before updateTables runs, so createTable's check compares against the
        // tables that existed before any drop in this upgrade.
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        exitTables = getExitTables(db);
        //升级表
        updateTables(db);
        //删除旧表
        dropTables(db, dropTables);
    }

    /**
     * Each name is dropped on its own with needClose set to false, so the handle that onUpgrade
     * passes in stays open. An exception ends the loop silently.
     */
    public void dropTables(SQLiteDatabase db, String tables) {
        try {
            if (tables == null || "".equals(tables.trim())) {
                return;
            }
            String[] updateTableArr = tables.split(",");
            if (updateTableArr == null || updateTableArr.length <= 0) {
                return;
            }
            for (int i = 0; i < updateTableArr.length; i++) {
                dropTable(db, updateTableArr[i], false);
            }
        } catch (Exception e) {

        }
    }

    private void updateTables(SQLiteDatabase db) {
        if (updateTables == null || "".equals(updateTables.trim())) {
            return;
        }
        // Dropping, recreating and init share one transaction, so an exception rolls back every
        // table to its state before the upgrade; it is thrown on, so the version is not raised.
        db.beginTransaction();
        // The list is split before createAllTables runs, so names that createTable queues during
        // this call are not dropped in this pass.
        String[] updateTableArr = updateTables.split(",");
        try {
            for (String updateTable : updateTableArr) {
                db.execSQL("drop table if exists " + updateTable);
            }
            createAllTables(db);
            init(db, true);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * This is called with true after the queued tables are recreated, inside the same transaction,
     * and its body is empty.
     */
    private void init(SQLiteDatabase db, boolean init) {
    }


    /**
     * An unfiltered query reads the table's column names. The column is added as text only when no
     * existing name equals columnName, errors are ignored, and the cursor is always closed.
     */
    private void addColumn(SQLiteDatabase db, String tableName, String columnName) {
        if (exitTables.contains(tableName)) {
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, null, null, null, null, null, null);
                String[] columns = cursor.getColumnNames();
                boolean isExit = false;
                for (String column : columns) {
                    if (column.equals(columnName)) {
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    db.execSQL("alter table " + tableName + " add column " + columnName + " text;");
                }
            } catch (Exception ex) {

            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    private String getExitTables(SQLiteDatabase db) {
        StringBuffer tables = new StringBuffer();
        Cursor cursor = null;
        try {
            // sqlite_master also lists indexes, views and triggers, so their names are included
            // too. Two entries a and b give "a,b,", with a trailing comma.
            cursor = db.query("sqlite_master", new String[]{"name"}, null, null, null, null, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int j = 0; j < count; j++) {
                tables.append(cursor.getString(0)).append(',');
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tables.toString();
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version decrease runs the same rebuild path as an upgrade instead of
        // SQLiteOpenHelper's default downgrade behaviour.
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * The return value is the rowid from db.insert, or -1 on failure. The id column of that row is
     * then read back and stored in module.id, and the method is synchronized with dropTable.
     */
    public synchronized long insert(String table, String columnName, ContentValues values, Module module) {
        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            SQLiteDatabase readDb = getReadableDatabase();
            id = db.insert(table, columnName, values);
            Cursor cursor = readDb.rawQuery("select id from " + table + " where rowid = " + id, null);

            // When the insert returns -1, the query matches no row and module.id keeps its old
            // value.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                module.id = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            id = ERROR_CODE;
        } finally {
            // The database is closed after every call, and the next helper call reopens it through
            // getWritableDatabase.
            closeDb(db);
        }

        return id;
    }

    public void closeDb(SQLiteDatabase db) {
        // A null or already closed handle is left alone.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        // The method returns the number of deleted rows, or -1 if the delete throws.
        int rows = -1;
        try {
            db = getWritableDatabase();
            rows = db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
        } finally {
            closeDb(db);
        }

        return rows;
    }

    /**
     * The caller supplies the handle, and needClose decides whether it is closed afterwards, so
     * several deletes can share one open database.
     */
    public int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs, boolean needClose) {
        int rows = -1;
        try {
            rows = db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
        } finally {
            if (needClose) {
                closeDb(db);
            }
        }

        return rows;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        int rows = -1;
        try {
            db = getWritableDatabase();
            rows = db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
        } finally {
            closeDb(db);
        }

        return rows;
    }

    /**
     * The statement returns no rows: 1 means it ran and -1 means it threw.
     */
    public int execSQL(String sql) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.execSQL(sql);
            return 1;
        } catch (Exception e) {
        } finally {
            if (db != null) {
                closeDb(db);
            }
        }
        return -1;
    }


    /**
     * A null handle is replaced by the writable database. Because "if exists" is used, a missing
     * table is not an error.
     */
    private synchronized void dropTable(SQLiteDatabase db, String tableName, boolean needClose) {
        try {
            if (db == null) {
                db = getWritableDatabase();
            }
            db.execSQL("drop table if exists " + tableName);
        } catch (Exception e) {
        } finally {
            if (needClose) {
                closeDb(db);
            }
        }
    }

    /**
     * 解析一行“键~值”文本：以表标记开头时设置表名，否则放入values。
     *
     * @param table 表名
     * @param os
     * @param values 字段值
     * @param s 待解析的文本
     * @throws IOException
     */
    private void putContentValue(StringBuffer table, ByteArrayOutputStream os, ContentValues values, String s)
            throws IOException {
        // "table~words" replaces the table buffer with "words", "name~ apple" puts name→"apple",
        // and a line without "~" is ignored. Any key that starts with "table" is read as a table
        // label.
        int idx1 = s.indexOf(SPLIT_LETTER);
        if (idx1 != -1) {
            if (s.startsWith(TABLE_LABEL)) {
                table.delete(0, table.length());
                String tempTable = s.substring(idx1 + 1).trim();
                table.append(tempTable);
            } else {
                String key = s.substring(0, idx1).trim();
                String value = s.substring(idx1 + 1).trim();
                values.put(key, value);
            }
        }
    }
}
