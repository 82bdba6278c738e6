/*
 * Builds a map from column name to ColumnEntity for an entity class by reading its @Column fields
 * through reflection. It walks from the class itself up through each superclass until it reaches
 * Object. buildColumnMap creates an insertion-ordered map and hands it to collectColumns, which
 * fills it recursively. A name already in the map is never replaced, so a column declared in a
 * subclass wins over a same-named one in a superclass.
 */
package db.mapping;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xutils.common.util.LogUtil;
import org.xutils.db.annotation.Column;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.db.table.ColumnEntity;

public final class ColumnEntityMapper {

    public static void collectColumns(Class<?> entityType, HashMap<String, ColumnEntity> columnMap) {

        // Object ends the recursion, since each pass steps to getSuperclass.
        if (Object.class.equals(entityType)) {
            return;
        }

        try {
            Field[] fields = entityType.getDeclaredFields();
            for (Field field : fields) {
                int modify = field.getModifiers();
                // Static and transient fields never become columns, even when they carry @Column.
                if (Modifier.isStatic(modify) || Modifier.isTransient(modify)) {
                    continue;
                } // end if

                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    Class<?> fieldType = field.getType();
                    if (ColumnConverterFactory.isSupportColumnConverter(fieldType)) {
                        ColumnEntity columnEntity = new ColumnEntity(entityType, field, column);
                        if (!columnMap.containsKey(columnEntity.getName())) {
                            columnMap.put(columnEntity.getName(), columnEntity);
                        }
                    }
                } // end (column != null)
            }

            collectColumns(entityType.getSuperclass(), columnMap);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * Synchronized on the ColumnEntityMapper class, so concurrent builds run one at a time. The
     * returned map lists subclass columns before superclass ones.
     */
    public static synchronized LinkedHashMap<String, ColumnEntity> buildColumnMap(
            Class<?> entityType) {

        LinkedHashMap<String, ColumnEntity> columnMap = new LinkedHashMap<String, ColumnEntity>();
        collectColumns(entityType, columnMap);
        return columnMap;
    }
}
