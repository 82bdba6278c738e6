/*
 * Stores DownloadState columns as INTEGER by writing each state's code and reading it back through
 * fromValue, so an unknown stored code comes back as STOPPED.
 */
package app.download3;

import android.database.Cursor;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

/**
 * 下载状态转化类(对缓存数据库的转化)
 */
public class DownloadStateConverter implements ColumnConverter<DownloadState> {
    //字段值转化为数据库值
    @Override
    public Object fieldValue2DbValue(DownloadState fieldValue) {
        // fieldValue must not be null here, since getValue is called on it.
        return fieldValue.getValue();
    }

    //获取字段值
    @Override
    public DownloadState getFieldValue(Cursor cursor, int index) {
        return DownloadState.fromValue(cursor.getInt(index));
    }

    //获取数据库类型
    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
