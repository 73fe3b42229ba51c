// Small working replacement of xUtils' Selector: a query on one entity class with "column op ?" conditions.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private final StringBuilder whereClause = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Adds the condition "columnName op value", joined to earlier ones with AND. The value is bound
     * as a parameter; a null value with "=" or "!=" becomes IS NULL / IS NOT NULL.
     */
    public Selector where(String columnName, String op, Object value) {
        if (whereClause.length() > 0) {
            whereClause.append(" AND ");
        }
        whereClause.append('"').append(columnName).append('"');
        if (value == null) {
            if ("=".equals(op.trim())) {
                whereClause.append(" IS NULL");
            } else {
                whereClause.append(" IS NOT NULL");
            }
        } else {
            whereClause.append(' ').append(op.trim()).append(" ?");
            whereArgs.add(toArg(value));
        }
        return this;
    }

    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value.toString();
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE condition without the keyword, or "" when there is none. */
    public String getWhereClause() {
        return whereClause.toString();
    }

    public String[] getWhereArgs() {
        return whereArgs.toArray(new String[whereArgs.size()]);
    }
}
