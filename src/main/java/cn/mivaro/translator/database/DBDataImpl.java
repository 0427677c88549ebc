/*
 * Wraps a SQLite database obtained from DBHelper with helpers to drop, check and clear tables,
 * insert in batches, run selects, counts and max queries, and apply updates, deletes and raw SQL.
 * Writes pass through moduleToContentValues, which reads a Module subclass's FieldProp-annotated
 * fields by reflection and always adds a time column. Reads pass through changeToList and
 * changeToModule, which build one instance of the given class per cursor row by matching column
 * names to field names. Most methods open a database, do their work and close cursor and database
 * in a finally block, while the overloads taking an SQLiteDatabase leave closing to a closeDB
 * flag. Errors are mostly swallowed and show up only as -1, false or an empty or short list.
 */
package cn.mivaro.translator.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.bean.pub.Module;
import cn.mivaro.translator.util.Constant;
import cn.mivaro.translator.util.ReflectUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DBDataImpl
{
    private final static String TAG = null;
    /**
     * Write handle shared by the write methods: each call reassigns it and closes it in its own
     * finally block, so its value only means something while that call holds the dbHelper lock.
     */
    private SQLiteDatabase database;
    /**
     * Set once from DBHelper.getInstance(); every public method except getInstance synchronizes on
     * it, so database work from different threads runs one call at a time.
     */
    private DBHelper dbHelper;
    private static DBDataImpl dbdataimpl = null;

    private DBDataImpl()
    {
        dbHelper = DBHelper.getInstance();
    }

    //取得
    public static DBDataImpl getInstance()
    {
        // Creates the single instance on the first call and hands back that same object on every
        // later call.
        if (null == dbdataimpl)
        {
            dbdataimpl = new DBDataImpl();
        }
        return dbdataimpl;
    }

    /****删除表**/
    public void dorptable(String tableName)
    {
        synchronized (dbHelper)
        {
            try
            {
                // Any exception from opening the database or dropping the table is swallowed, and
                // the database is closed either way, so the caller gets no sign of failure.
                database = dbHelper.getWritableDatabase();
                dbHelper.dropTables(database, tableName);
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (database != null)
                {
                    database.close();
                }
            }
        }
    }

    /**
     * 判断某张表是否存在
     *
     * @param tableName 表名
     * @return
     */
    public boolean isTheTableExist(String tableName)
    {
        synchronized (dbHelper)
        {

            try
            {
                database = dbHelper.getWritableDatabase();
                // sqlite_master has one row per schema object, so any row with a matching tbl_name
                // means the table exists; the name is bound as a ? argument rather than
                // concatenated.
                String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?"; // 通过查询构造sql语句
                Cursor cursor = database.rawQuery(sql, new String[]{tableName});
                // Returns false when the table is missing and also when any query error occurs.
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.close();
                    return true;
                }
                if (cursor != null)
                {
                    cursor.close();
                }
            } catch (Exception e)
            {
                return false;
            } finally
            {
                if (database != null)
                {
                    database.close();
                }
            }
            return false;
        }
    }

    /**
     * 删除表中所有数据
     *
     * @param
     */
    public void clearFeedTable(String FEED_TABLE_NAME)
    {
        // The table name is concatenated into the SQL, so it must be a plain table name and not
        // user text.
        String sql = "DELETE FROM " + FEED_TABLE_NAME + ";";
        synchronized (dbHelper)
        {
            try
            {
                database = dbHelper.getWritableDatabase();
                database.execSQL(sql);
                int maxId = 0;
                // After the delete, the AUTOINCREMENT counter for this table in sqlite_sequence is
                // set back to 0, so the next inserted row gets id 1 again; for a table without
                // AUTOINCREMENT this update matches no row and changes nothing.
                sql = "update sqlite_sequence set seq=" + maxId + " where name=?";
                database.execSQL(sql, new Object[]{FEED_TABLE_NAME});
            } catch (Exception e)
            {
            } finally
            {
                if (database != null)
                {
                    database.close();
                }
            }
        }
    }

    /**
     * 验证某张表是否cleared(表中数据全部被清空)
     *
     * @param tableName
     * @return
     */
    public boolean isTheTableClear(String tableName)
    {
        synchronized (dbHelper)
        {
            try
            {
                database = dbHelper.getWritableDatabase();
                // Counts rows by loading every row of the table. A count of 0 returns true, while
                // a missing table makes the query throw, which returns false.
                Cursor cur = database.rawQuery("select * from '" + tableName + "'", null);
                int count = cur.getCount();
                cur.close();
                if (count < 1)
                {
                    return true;
                }
            } catch (Exception e)
            {
                return false;
            } finally
            {
                if (database != null)
                {
                    database.close();
                }
            }
            return false;
        }

    }

    // batch insert
    public long insert(String table, ArrayList<? extends Module> moduleList)
    {
        // Return value: 0 for a null or empty list, -1 if an insert failed or the batch was rolled
        // back, and otherwise the rowid of the last inserted row.
        long flag = 0;
        synchronized (dbHelper)
        {
            if (moduleList != null)
            {
                try
                {
                    database = dbHelper.getWritableDatabase();
                    // A second handle taken from getReadableDatabase, used only for the id lookup
                    // after each insert.
                    SQLiteDatabase readDB = dbHelper.getReadableDatabase();
                    // All rows go into one transaction; endTransaction in the finally block
                    // commits only if setTransactionSuccessful was reached.
                    database.beginTransaction();
                    int size = moduleList.size();
                    for (int i = 0; i < size; i++)
                    {
                        // SQLiteDatabase.insert returns -1 on failure without throwing, so once
                        // flag is -1 the remaining items are skipped. The transaction is still
                        // marked successful, so rows inserted before the failure are committed.
                        if (flag != -1)
                        {
                            ContentValues vlue = moduleToContentValues(moduleList.get(i));
                            flag = database.insert(table, "", vlue);
                            // The rowid is mapped back to the table's own id column. For example,
                            // rowid 7 gives the id copied into moduleList.get(i).id.
                            Cursor cursor = readDB.rawQuery("select id from " + table + " where rowid = " + flag, null);
                            // When flag is -1, the lookup for rowid -1 finds no row, so the
                            // module's id is left unchanged.
                            if (null != cursor && cursor.getCount() == 1)
                            {
                                cursor.moveToFirst();
                                moduleList.get(i).id = cursor.getInt(0);
                            }
                            if (null != cursor)
                            {
                                cursor.close();
                            }
                        }
                    }
                    // Not reached if an exception is thrown. endTransaction in finally then rolls
                    // back every row of the batch, and -1 is returned.
                    database.setTransactionSuccessful();
                } catch (Exception e)
                {
                    flag = -1;
                } finally
                {
                    if (database != null)
                    {
                        database.endTransaction();
                        database.close();
                    }
                }
            }
        }
        return flag;
    }

    // batch insert cityData 不考虑id 问题
    public long insertCityData(String table, ArrayList<? extends Module> moduleList)
    {
        // Uses the same transaction and -1 handling as the batch insert above, but the generated
        // ids are not copied back into the modules.
        long flag = 0;
        synchronized (dbHelper)
        {
            if (moduleList != null)
            {
                try
                {
                    database = dbHelper.getWritableDatabase();

                    database.beginTransaction();
                    int size = moduleList.size();
                    for (int i = 0; i < size; i++)
                    {
                        if (flag != -1)
                        {
                            ContentValues vlue = moduleToContentValues(moduleList.get(i));
                            // flag ends as the rowid of the last row inserted, or -1 from the
                            // first failure onward.
                            flag = database.insert(table, "", vlue);
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e)
                {
                    flag = -1;
                } finally
                {
                    if (database != null)
                    {
                        database.endTransaction();
                        database.close();
                    }
                }
            }
        }
        return flag;
    }

    // batch insert  无id
    public long insert(String table, ArrayList<ContentValues> valueList, boolean hasID)
    {
        // Inserts the ContentValues exactly as given, without moduleToContentValues, so no time
        // column is added and no ids are read back.
        long flag = 0;
        synchronized (dbHelper)
        {
            if (valueList != null)
            {
                try
                {
                    database = dbHelper.getWritableDatabase();

                    database.beginTransaction();
                    int size = valueList.size();
                    for (int i = 0; i < size; i++)
                    {
                        if (flag != -1)
                        {
                            flag = database.insert(table, "", valueList.get(i));
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e)
                {
                    flag = -1;
                } finally
                {
                    if (database != null)
                    {
                        database.endTransaction();
                        database.close();
                    }
                }
            }
        }
        return flag;
    }

    // batch insert
    public long insert(SQLiteDatabase db, String table, ArrayList<? extends Module> moduleList, boolean closeDB)
    {
        // Runs on a database the caller supplies, with no transaction of its own, so the caller
        // can group several calls in one transaction. The handle is closed only when closeDB is
        // true, and an exception stops the loop and returns the last flag value instead of -1.
        long flag = 0;
        synchronized (dbHelper)
        {
            if (moduleList != null)
            {
                try
                {
                    int size = moduleList.size();
                    for (int i = 0; i < size; i++)
                    {
                        if (flag != -1)
                        {
                            ContentValues vlue = moduleToContentValues(moduleList.get(i));
                            flag = db.insert(table, "", vlue);
                        }
                    }
                } catch (Exception e)
                {
                    e.toString();
                } finally
                {
                    if (db != null && closeDB)
                    {
                        db.close();
                    }
                }
            }
        }
        return flag;
    }

    public int delete(String table, Module module)
    {
        synchronized (dbHelper)
        {
            // The id is bound as a string argument, so id 5 becomes "5" in "id=?".
            return dbHelper.delete(table, "id=?", new String[]{"" + module.id});
        }
    }

    // delete
    public int delete(String table, String whereClause, String[] whereArgs)
    {
        synchronized (dbHelper)
        {
            return dbHelper.delete(table, whereClause, whereArgs);
        }
    }

    public int deleteCityData(String table, String whereClause, String[] whereArgs)
    {
        synchronized (dbHelper)
        {
            return dbHelper.delete(table, whereClause, whereArgs);
        }

    }

    public long insert(String table, Module module)
    {
        synchronized (dbHelper)
        {
            ContentValues vlue = moduleToContentValues(module);
            // Single-row insert. The module goes to DBHelper.insert together with its converted
            // values, which always carry a time column.
            return dbHelper.insert(table, null, vlue, module);
        }
    }

    /**
     * Runs a query with no GROUP BY or HAVING and turns each row into an instance of clazz. If the
     * query throws, the list is empty; if conversion stops partway, the list holds the rows
     * converted before the stop.
     */
    public ArrayList<Module> select(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit,
                                    Class clazz)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Module> resultList = new ArrayList<Module>();
        synchronized (dbHelper)
        {
            try
            {
                db = dbHelper.getReadableDatabase();
                cursor = db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
                changeToList(cursor, resultList, clazz);
            } catch (Exception e)
            {
            } finally
            {
                close(cursor, db);
            }
            return resultList;
        }
    }

    /**
     * Same as the overload above, but SELECT DISTINCT when distinct is true.
     */
    public ArrayList<Module> select(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                                    String orderBy, String limit, Class clazz)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Module> resultList = new ArrayList<Module>();
        synchronized (dbHelper)
        {
            try
            {
                db = dbHelper.getReadableDatabase();
                cursor = db.query(distinct, table, columns, selection, selectionArgs, null, null, orderBy, limit);
                changeToList(cursor, resultList, clazz);
            } catch (Exception e)
            {
            } finally
            {
                close(cursor, db);
            }
            return resultList;
        }
    }

    /**
     * @param table
     * @param clazz
     * @return
     */
    public ArrayList<Module> select(String table, String[] columns, Class clazz)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Module> resultList = new ArrayList<Module>();
        synchronized (dbHelper)
        {
            try
            {
                db = dbHelper.getReadableDatabase();
                // An unfiltered, unordered query; a null columns array selects every column.
                cursor = db.query(table, columns, null, null, null, null, null, null);
                changeToList(cursor, resultList, clazz);
            } catch (Exception e)
            {
            } finally
            {
                close(cursor, db);
            }
        }
        return resultList;
    }

    public ArrayList<Module> select(String table, String selection, String[] selectionArgs, Class clazz)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Module> resultList = new ArrayList<Module>();
        synchronized (dbHelper)
        {
            try
            {
                db = dbHelper.getReadableDatabase();
                cursor = db.query(table, null, selection, selectionArgs, null, null, null, null);
                changeToList(cursor, resultList, clazz);
            } catch (Exception e)
            {
                e.toString();
            } finally
            {
                close(cursor, db);
            }
            return resultList;
        }
    }

    /**
     * The cursor is closed by changeToList even when closeDB is false, so only the database
     * handle's lifetime depends on closeDB.
     */
    public ArrayList<Module> select(SQLiteDatabase db, String table, String selection, String[] selectionArgs, Class clazz, boolean closeDB)
    {
        Cursor cursor = null;
        ArrayList<Module> resultList = new ArrayList<Module>();
        synchronized (dbHelper)
        {
            try
            {
                cursor = db.query(table, null, selection, selectionArgs, null, null, null, null);
                changeToList(cursor, resultList, clazz);
            } catch (Exception e)
            {
                e.toString();
            } finally
            {
                if (closeDB)
                {
                    close(cursor, db);
                }
            }
            return resultList;
        }
    }

    public ArrayList<Module> select(String table, String selection, String[] selectionArgs, String orderby, Class clazz)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Module> resultList = new ArrayList<Module>();
        synchronized (dbHelper)
        {
            try
            {
                db = dbHelper.getReadableDatabase();
                cursor = db.query(table, null, selection, selectionArgs, null, null, orderby, null);
                changeToList(cursor, resultList, clazz);
            } catch (Exception e)
            {
            } finally
            {
                close(cursor, db);
            }
            return resultList;
        }
    }

    /**
     * sql runs as given, with selectionArgs bound to its ? placeholders; each result column name
     * must match a field of clazz or conversion stops at that row.
     */
    public ArrayList<Module> selectBySql(String sql, String[] selectionArgs, Class clazz)
    {
        synchronized (dbHelper)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            ArrayList<Module> resultList = new ArrayList<Module>();
            try
            {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, selectionArgs);
                changeToList(cursor, resultList, clazz);
            } catch (Exception e)
            {
            } finally
            {
                close(cursor, db);
            }
            return resultList;
        }
    }

    public ArrayList<Module> select(String table, Class clazz)
    {
        synchronized (dbHelper)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            ArrayList<Module> resultList = new ArrayList<Module>();
            try
            {
                db = dbHelper.getReadableDatabase();
                // Reads every row and every column of the table, in no set order.
                cursor = db.query(table, null, null, null, null, null, null, null);
                changeToList(cursor, resultList, clazz);
            } catch (Exception e)
            {
            } finally
            {
                close(cursor, db);
            }
            return resultList;
        }
    }


    /**
     * 查询城市数据
     *
     * @param table
     * @param clazz
     * @return
     */
    public ArrayList<Module> selectCityData(String table, Class clazz)
    {
        synchronized (dbHelper)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            ArrayList<Module> resultList = new ArrayList<Module>();
            try
            {
                db = dbHelper.getReadableDatabase();
                // Reads the whole table in no set order and maps each row onto clazz.
                cursor = db.query(table, null, null, null, null, null, null, null);
                changeToList(cursor, resultList, clazz);
            } catch (Exception e)
            {
            } finally
            {
                close(cursor, db);
            }
            return resultList;
        }
    }

    /**
     * 查询城市数据
     *
     * @param selection
     * @param selectionArgs
     * @return
     */
    public ArrayList<Module> selectCityData(String table, String selection, String[] selectionArgs, Class clazz)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Module> resultList = new ArrayList<Module>();
        synchronized (dbHelper)
        {
            try
            {
                db = dbHelper.getReadableDatabase();
                cursor = db.query(table, null, selection, selectionArgs, null, null, null, null);
                changeToList(cursor, resultList, clazz);
            } catch (Exception e)
            {
                e.toString();
            } finally
            {
                close(cursor, db);
            }
            return resultList;
        }
    }

    /**
     * 根据条件查询指定字段
     *
     * @param table
     * @param fieldName
     * @param orderby
     * @return
     */
    public ArrayList<String> select(String table, String[] fieldName, String orderby)
    {
        // Only the first column of each row is returned, as a string, so extra names in fieldName
        // are ignored; SQL NULL values come back as null entries. An empty result skips the loop
        // and gives an empty list.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<String> resultList = new ArrayList<String>();
        synchronized (dbHelper)
        {
            try
            {
                db = dbHelper.getReadableDatabase();
                cursor = db.query(table, fieldName, null, null, null, null, orderby, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < count; i++)
                {
                    String value = cursor.getString(0);
                    resultList.add(value);
                    cursor.moveToNext();
                }
            } catch (Exception e)
            {
            } finally
            {
                close(cursor, db);
            }
            return resultList;
        }
    }

    public ArrayList<String> select(String table, String[] fieldName, String selection, String[] selectionArgs, String orderby)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<String> resultList = new ArrayList<String>();
        synchronized (dbHelper)
        {
            try
            {
                db = dbHelper.getReadableDatabase();
                // Same as the overload above, with a WHERE clause and bound arguments added.
                cursor = db.query(table, fieldName, selection, selectionArgs, null, null, orderby, null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < count; i++)
                {
                    String value = cursor.getString(0);
                    resultList.add(value);
                    cursor.moveToNext();
                }
            } catch (Exception e)
            {
            } finally
            {
                close(cursor, db);
            }
            return resultList;
        }
    }

    public int getTotalNumber(String table, String selection, String[] selectionArgs)
    {
        synchronized (dbHelper)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = dbHelper.getReadableDatabase();
                // count(id) counts only rows whose id is not NULL. Any failure, such as a missing
                // table, returns -1, so callers must tell -1 apart from a real count of 0.
                cursor = db.query(table, new String[]{"count(id)"}, selection, selectionArgs, null, null, null, null);
                cursor.moveToFirst();
                return cursor.getInt(0);
            } catch (Exception e)
            {
                return -1;
            } finally
            {
                close(cursor, db);
            }
        }
    }

    // 返回指定栏位的最大值
    public String getMax(String table, String field, String selection, String[] selectionArgs)
    {
        synchronized (dbHelper)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String result;
            try
            {
                db = dbHelper.getReadableDatabase();
                cursor = db.query(table, new String[]{"max(" + field + ")"}, selection, selectionArgs, null, null, null, null);
                cursor.moveToFirst();
                // The max is turned into text according to its SQLite storage type: integer 42
                // becomes "42" and real 3.5 becomes "3.5". A NULL result, which is what max()
                // gives when no row matches, and a blob both fall to "-1".
                if (cursor.getType(0) == Cursor.FIELD_TYPE_STRING)
                {
                    result = cursor.getString(0);
                }
                else if (cursor.getType(0) == Cursor.FIELD_TYPE_FLOAT)
                {
                    result = cursor.getFloat(0) + "";
                }
                else if (cursor.getType(0) == Cursor.FIELD_TYPE_INTEGER)
                {
                    result = cursor.getInt(0) + "";
                }
                else
                {
                    result = -1 + "";
                }
            } catch (Exception e)
            {
                return -1 + "";
            } finally
            {
                close(cursor, db);
            }
            return result;
        }
    }

    public String getMaxField(String table, String field, String selection, String[] selectionArgs)
    {
        synchronized (dbHelper)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String result = "";
            try
            {
                db = dbHelper.getReadableDatabase();
                // Reads the max with getString, whatever its type. When no row matches, max()
                // still yields one row holding NULL, so null is returned; "-1" comes only from an
                // error or an empty cursor.
                cursor = db.query(table, new String[]{"max(" + field + ")"}, selection, selectionArgs, null, null, null, null);
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    result = cursor.getString(0);
                }
                else
                {
                    return "-1";
                }
            } catch (Exception e)
            {
                return "-1";
            } finally
            {
                close(cursor, db);
            }
            return result;
        }
    }

    public int update(String table, Module module)
    {
        synchronized (dbHelper)
        {
            ContentValues vlue = moduleToContentValues(module);
            // Writes every non-skipped FieldProp field plus the current time into the row whose id
            // equals module.id.
            return dbHelper.update(table, vlue, "id=?", new String[]{"" + module.id});
        }
    }

    // 可根据where条件更新
    public int update(String table, Module module, String whereClause, String[] whereArgs)
    {
        synchronized (dbHelper)
        {
            ContentValues vlue = moduleToContentValues(module);
            // The same conversion as the id-based update, but applied to every row matching
            // whereClause, which can be many rows or none.
            return dbHelper.update(table, vlue, whereClause, whereArgs);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        synchronized (dbHelper)
        {
            // values are written as given; unlike the Module overloads, no time column is added.
            return dbHelper.update(table, values, whereClause, whereArgs);
        }
    }

    /**
     * 执行sql语句
     *
     * @param sql
     */
    public int execSQL(String sql)
    {
        synchronized (dbHelper)
        {
            // The SQL text is run as given while the dbHelper lock is held.
            return dbHelper.execSQL(sql);
        }
    }


    /**
     * Walks the cursor from its first row, converting one row per pass. A reflection failure on
     * any row ends the walk and keeps the rows already added. The cursor is closed in finally, so
     * the callers' later close() finds it closed and skips it.
     */
    @SuppressWarnings("unchecked")
    private void changeToList(Cursor cursor, List<Module> resultList, Class clazz)
    {
        int count = cursor.getCount();
        cursor.moveToFirst();
        synchronized (dbHelper)
        {
            try
            {
                for (int i = 0; i < count; i++)
                {
                    try
                    {
                        Module module = changeToModule(cursor, clazz);
                        resultList.add(module);
                        cursor.moveToNext();
                    } catch (SecurityException e)
                    {
                        break;
                    } catch (IllegalArgumentException e)
                    {
                        break;
                    } catch (IllegalAccessException e)
                    {
                        break;
                    } catch (InstantiationException e)
                    {
                        break;
                    } catch (NoSuchFieldException e)
                    {
                        Log.e(TAG, e + "");
                        break;
                    }
                }
            } finally
            {
                cursor.close();
            }
        }
    }

    /**
     * Creates clazz through its no-arg constructor and fills one field per column. It first looks
     * for a public field, inherited ones included, and then for any field declared by clazz
     * itself. A column with no such field throws NoSuchFieldException, which ends changeToList.
     * Fields of other types keep their defaults.
     */
    private Module changeToModule(Cursor cursor, Class clazz) throws IllegalAccessException, InstantiationException, SecurityException, NoSuchFieldException
    {
        synchronized (dbHelper)
        {
            String[] columnNames = cursor.getColumnNames();
            int columncount = columnNames.length;
            Module module = (Module) clazz.newInstance();
            Field field;
            for (int j = 0; j < columncount; j++)
            {
                try
                {
                    field = clazz.getField(columnNames[j]);
                } catch (NoSuchFieldException e)
                {
                    field = clazz.getDeclaredField(columnNames[j]);
                    field.setAccessible(true);
                }
                if (ReflectUtil.isString(field))
                {
                    // Text is trimmed, so " abc " reads back as "abc", and SQL NULL stays null.
                    field.set(module, cursor.getString(j) != null ? cursor.getString(j).trim() : null);
                }
                else if (ReflectUtil.isInt(field))
                {
                    field.setInt(module, cursor.getInt(j));
                }
                else if (ReflectUtil.isFloat(field))
                {
                    field.setFloat(module, cursor.getFloat(j));
                }
                else if (ReflectUtil.isBoolean(field))
                {
                    // Booleans are stored as text, and only exactly "true" gives true; "1", "TRUE"
                    // or NULL give false, which matches how moduleToContentValues writes them.
                    String flag = cursor.getString(j);
                    if ("true".equals(flag))
                    {
                        field.setBoolean(module, true);
                    }
                    else
                    {
                        field.setBoolean(module, false);
                    }
                }
            }
            return module;
        }
    }

    /**
     * Decodes a blob back into a Bitmap and returns null for a zero-length array.
     */
    @SuppressWarnings("unused")
    private Bitmap byteToBmp(byte[] blob)
    {
        if (blob.length == 0)
        {
            return null;
        }
        return BitmapFactory.decodeByteArray(blob, 0, blob.length);
    }

    private byte[] bmpToByteArray(final Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Only fields declared by the module's runtime class that carry FieldProp with skip false are
     * written. Fields of its superclasses, Module itself included, are not read here.
     */
    private ContentValues moduleToContentValues(Module module)
    {
        ContentValues values = new ContentValues();
        final Field[] fields = module.getClass().getDeclaredFields();
        AccessController.doPrivileged(new PrivilegedAction<Void>()
        {
            public Void run()
            {
                // Makes every declared field readable in one call before the loop, so private
                // fields can be read too.
                AccessibleObject.setAccessible(fields, true);
                return null;
            }
        });
        try
        {
            for (Field field : fields)
            {
                FieldProp fp = field.getAnnotation(FieldProp.class);
                if (null == fp)
                {
                    continue;
                }
                boolean skip = fp.skip();
                if (skip)
                {
                    continue;
                }
                String name = field.getName();
                // A field whose read fails is left out of the values, and the remaining fields are
                // still written.
                try
                {
                    if (ReflectUtil.isString(field))
                    {
                        // A null string is stored as "", so it reads back as an empty string
                        // rather than null.
                        values.put(name, field.get(module) == null ? "" : (String) field.get(module));
                    }
                    else if (ReflectUtil.isInt(field))
                    {
                        values.put(name, field.getInt(module));
                    }
                    else if (ReflectUtil.isFloat(field))
                    {
                        values.put(name, field.getFloat(module));
                    }
                    else if (ReflectUtil.isBoolean(field))
                    {
                        // Booleans become the text "true" or "false", which changeToModule reads
                        // back with an exact match on "true".
                        values.put(name, field.getBoolean(module) + "");
                    }
                } catch (Exception e)
                {
                }
            }
            // Every converted module gets a time column holding the current time formatted by
            // Constant.Format.DATE_FORMAT; it replaces any value an annotated field named time put
            // in above.
            String current = Constant.Format.DATE_FORMAT.format(new Date());
            values.put("time", current);
        } catch (Exception e)
        {
        }
        return values;
    }

    /**
     * Closes the cursor if it is still open, then hands the database to DBHelper.closeDb. Each
     * step swallows its own exceptions, so a cursor failure never skips the database close.
     */
    private void close(Cursor cursor, SQLiteDatabase db)
    {
        try
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        } catch (Exception e)
        {

        }
        try
        {
            dbHelper.closeDb(db);
        } catch (Exception e)
        {

        }
    }
}
