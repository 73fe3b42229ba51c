// Small working replacement of xUtils' DbUtils: stores plain Java objects in an SQLite table made from their fields.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Each class gets a table named after its full class name ('.' replaced by '_'). Its columns are
 * the class's and its superclasses' non-static, non-transient fields of type String, int, long,
 * boolean or double (boxed types too); fields of other types are not stored. A field named "id"
 * is the primary key (auto-increment when it is an int or long); a class without one gets a
 * hidden auto-increment "id" column.
 */
public class DbUtils {

    private static final String ID = "id";

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private final Set<String> createdTables = new HashSet<String>();
    /** Row ids of objects read by findFirst, so update() can find a row whose id field is empty. */
    private final Map<Object, Long> loadedRowIds = new WeakHashMap<Object, Long>();

    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (creating if needed) the database file dbName in the app's database directory. */
    public static DbUtils create(Context context, String dbName) {
        SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        return new DbUtils(db);
    }

    /** When true, saveAll runs in one transaction: all rows are stored or none. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        try {
            createTableIfNotExist(table);
            database.execSQL("DELETE FROM \"" + table.name + "\"");
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the object; an auto-increment id field gets the new row's id. */
    public synchronized void save(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        try {
            // xUtils' save does not write the new id back to the object (its saveBindingId does);
            // here insert writes it whenever the auto-increment id was null or 0.
            insert(entity);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            if (allowTransaction) {
                database.beginTransaction();
            }
            try {
                for (Object entity : entities) {
                    if (entity != null) {
                        insert(entity);
                    }
                }
                if (allowTransaction) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (allowTransaction) {
                    database.endTransaction();
                }
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** The first matching row as a new object, or null when no row matches. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        TableInfo table = tableOf(selector.getEntityType());
        String sql = "SELECT rowid AS \"__rowid\", * FROM \"" + table.name + "\"";
        String where = selector.getWhereClause();
        if (where.length() > 0) {
            sql += " WHERE " + where;
        }
        sql += " LIMIT 1";
        Cursor cursor = null;
        try {
            createTableIfNotExist(table);
            cursor = database.rawQuery(sql, selector.getWhereArgs());
            if (!cursor.moveToFirst()) {
                return null;
            }
            Object entity = table.newInstance();
            for (Column column : table.columns) {
                int index = cursor.getColumnIndex(column.name);
                if (index >= 0) {
                    column.read(cursor, index, entity);
                }
            }
            loadedRowIds.put(entity, cursor.getLong(cursor.getColumnIndex("__rowid")));
            return (T) entity;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the named columns (all columns when none are named) of the row with the object's id.
     * An object read by findFirst is matched by its row even when its id field is empty.
     */
    public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
        if (entity == null) {
            return;
        }
        TableInfo table = tableOf(entity.getClass());
        Object idValue = table.idColumn != null ? table.idColumn.get(entity) : null;
        String whereClause;
        String[] whereArgs;
        if (idValue != null && !(table.idColumn.auto && ((Number) idValue).longValue() == 0)) {
            whereClause = "\"" + ID + "\" = ?";
            whereArgs = new String[]{idValue.toString()};
        } else {
            // The fallback to the row read by findFirst is added here; xUtils' update throws when
            // the id value is null. An auto-increment id of 0 also counts as empty here.
            Long rowId = loadedRowIds.get(entity);
            if (rowId == null) {
                throw new DbException("the id of " + entity.getClass().getName() + " is empty");
            }
            whereClause = "rowid = ?";
            whereArgs = new String[]{rowId.toString()};
        }
        Set<String> names = null;
        if (updateColumnNames != null && updateColumnNames.length > 0) {
            names = new HashSet<String>();
            for (String name : updateColumnNames) {
                names.add(name);
            }
        }
        ContentValues values = new ContentValues();
        for (Column column : table.columns) {
            if (column == table.idColumn) {
                continue;
            }
            if (names == null || names.contains(column.name)) {
                column.put(values, entity);
            }
        }
        if (values.size() == 0) {
            return;
        }
        try {
            createTableIfNotExist(table);
            database.update("\"" + table.name + "\"", values, whereClause, whereArgs);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public synchronized void close() {
        if (database.isOpen()) {
            database.close();
        }
    }

    private void insert(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        createTableIfNotExist(table);
        ContentValues values = new ContentValues();
        boolean autoId = false;
        for (Column column : table.columns) {
            if (column == table.idColumn && column.auto) {
                Object value = column.get(entity);
                if (value == null || ((Number) value).longValue() == 0) {
                    autoId = true;
                    continue;
                }
            }
            column.put(values, entity);
        }
        long rowId;
        if (values.size() == 0) {
            rowId = database.insertOrThrow("\"" + table.name + "\"", ID, null);
        } else {
            rowId = database.insertOrThrow("\"" + table.name + "\"", null, values);
        }
        if (autoId) {
            table.idColumn.setLong(entity, rowId);
        }
    }

    private void createTableIfNotExist(TableInfo table) {
        if (createdTables.contains(table.name)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
        if (table.idColumn == null) {
            sql.append('"').append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        } else if (table.idColumn.auto) {
            sql.append('"').append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        } else {
            sql.append('"').append(ID).append("\" ").append(table.idColumn.sqlType).append(" PRIMARY KEY");
        }
        for (Column column : table.columns) {
            if (column != table.idColumn) {
                sql.append(", \"").append(column.name).append("\" ").append(column.sqlType);
            }
        }
        sql.append(')');
        database.execSQL(sql.toString());
        createdTables.add(table.name);
    }

    private static TableInfo tableOf(Class<?> type) throws DbException {
        if (type == null) {
            throw new DbException("no entity class");
        }
        synchronized (TABLES) {
            TableInfo table = TABLES.get(type);
            if (table == null) {
                table = new TableInfo(type);
                TABLES.put(type, table);
            }
            return table;
        }
    }

    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final List<Column> columns = new ArrayList<Column>();
        Column idColumn;

        TableInfo(Class<?> type) {
            this.type = type;
            // No @Table, @Column, @Id or @Transient annotation is read here, unlike xUtils, where
            // they can set the table name, column names, the key and skipped fields.
            this.name = type.getName().replace('.', '_').replace('$', '_');
            Set<String> seen = new HashSet<String>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                        continue;
                    }
                    String sqlType = sqlTypeOf(field.getType());
                    if (sqlType == null || !seen.add(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Column column = new Column(field, sqlType);
                    columns.add(column);
                    // Only a field named exactly "id" becomes the key here; xUtils also takes a
                    // field marked @Id or one named "_id".
                    if (ID.equals(field.getName())) {
                        idColumn = column;
                        column.auto = "INTEGER".equals(sqlType) && field.getType() != boolean.class
                                && field.getType() != Boolean.class;
                    }
                }
            }
        }

        Object newInstance() throws DbException {
            try {
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception e) {
                throw new DbException("cannot create " + type.getName(), e);
            }
        }

        private static String sqlTypeOf(Class<?> t) {
            if (t == String.class) {
                return "TEXT";
            }
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == boolean.class || t == Boolean.class) {
                return "INTEGER";
            }
            if (t == double.class || t == Double.class) {
                return "REAL";
            }
            // Fields of any other type give null and are skipped; xUtils' DbUtils also stores
            // types such as float, short, byte, char and Date through its column converters.
            return null;
        }
    }

    private static final class Column {
        final Field field;
        final String name;
        final String sqlType;
        boolean auto;

        Column(Field field, String sqlType) {
            this.field = field;
            this.name = field.getName();
            this.sqlType = sqlType;
        }

        Object get(Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void setLong(Object entity, long value) throws DbException {
            try {
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) {
                    field.set(entity, (int) value);
                } else {
                    field.set(entity, value);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void put(ContentValues values, Object entity) throws DbException {
            Object value = get(entity);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Boolean) {
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            }
        }

        void read(Cursor cursor, int index, Object entity) throws DbException {
            Class<?> t = field.getType();
            try {
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (t == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }
}
