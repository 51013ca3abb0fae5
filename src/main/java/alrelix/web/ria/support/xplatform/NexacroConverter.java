/*
 * Converts between application objects (beans, maps and lists of them) and the Nexacro DataSet,
 * DataSetList and VariableList containers, in both directions. Outbound, each bean or map becomes
 * one row. Bean fields are read by reflection and map entries by key, and setValue adds a column
 * the first time a name appears, typing it with getColumnType from that first value. Inbound, each
 * column is read with the getter that matches its data type code, then written into a map or,
 * through setFieldValue, into the bean field of the same name. The row-type variants read removed
 * rows before current ones and tag each result with a RowType.
 */
package alrelix.web.ria.support.xplatform;

import com.nexacro17.xapi.data.DataSet;
import com.nexacro17.xapi.data.DataSetList;
import com.nexacro17.xapi.data.VariableList;

import alrelix.util.NullUtil;
import alrelix.web.ria.support.xplatform.model.RowType;
import alrelix.web.ria.support.xplatform.model.RowTypeEntity;
import alrelix.web.ria.support.xplatform.model.RowTypeMap;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NexacroConverter {

    /**
     * Builds a one-row DataSet from the fields declared directly on obj's class. Inherited fields
     * are left out, because getDeclaredFields returns only the class's own fields. A null obj
     * yields a named DataSet with no columns or rows, not null.
     */
    public static DataSet convertToDataSet(String dataSetName, Object obj) throws IllegalArgumentException, IllegalAccessException {
        DataSet dataSet = new DataSet(dataSetName);

        if (obj == null) {
            return dataSet;
        }

        // The row is made before any column exists, and copyFieldToRow adds each column as its
        // field is reached.
        int rowIdx = dataSet.newRow();

        Field[] fields = obj.getClass().getDeclaredFields();

        for (Field f : fields) {
            copyFieldToRow(dataSet, f, rowIdx, obj);
        }

        return dataSet;
    }

    /**
     * For a null obj the list is empty, rather than holding an empty DataSet.
     */
    public static DataSetList convertToDataSetList(String dataSetName, Object obj) throws IllegalArgumentException, IllegalAccessException {
        DataSetList dataSetList = new DataSetList();

        if (obj == null) {
            return dataSetList;
        }

        dataSetList.add(convertToDataSet(dataSetName, obj));

        return dataSetList;
    }

    /**
     * Produces one row per list element, in list order. The field array is read once, from the
     * first element's class, and reused, so every element must be an instance of that class or
     * Field.get throws IllegalArgumentException.
     */
    public static DataSet convertToDataSet(String dataSetName, List<?> objList) throws IllegalArgumentException, IllegalAccessException {
        DataSet dataSet = new DataSet(dataSetName);

        if (NullUtil.isNone(objList)) {
            return dataSet;
        }

        int rowIdx;
        Field[] fields = null;

        // Column types are fixed by the first element that supplies the name. If the first bean's
        // Integer field is null, the column is created as type 2 (string), and the integers of
        // later rows are set into that string column.
        for (Object obj : objList) {
            rowIdx = dataSet.newRow();

            if (fields == null) {
                fields = obj.getClass().getDeclaredFields();
            }

            for (Field f : fields) {
                copyFieldToRow(dataSet, f, rowIdx, obj);
            }
        }

        return dataSet;
    }

    /**
     * Unlike the single-object overload, this checks with NullUtil.isNone, so whenever that
     * reports the list, the result is an empty DataSetList.
     */
    public static DataSetList convertToDataSetList(String dataSetName, List<?> objList) throws IllegalArgumentException, IllegalAccessException {
        DataSetList dataSetList = new DataSetList();

        if (!NullUtil.isNone(objList)) {
            dataSetList.add(convertToDataSet(dataSetName, objList));
        }

        return dataSetList;
    }

    /**
     * Maps every current row to a new bean, whatever its row type. Removed rows are not read, and
     * a null DataSet gives an empty list.
     */
    public static <E> List<E> convertToObjectList(DataSet dataSet, Class<E> type) throws InstantiationException, IllegalAccessException {
        List<E> beans = new ArrayList<E>();

        if (dataSet != null) {
            int rowCount = dataSet.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                beans.add(convertSubDataSetToObject(dataSet, i, type));
            }
        }

        return beans;
    }

    /**
     * Produces change records: removed rows first, tagged DELETE, then current rows tagged INSERT
     * (type 1) or UPDATE (type 2). Current rows of any other type are left out, unlike
     * convertToMapListWithRowType, which keeps type 0 as UNDEFINED. The cast to E is unchecked, so
     * callers must choose an E that the beans of type can be assigned to.
     */
    @SuppressWarnings("unchecked")
    public static <E> List<E> convertToObjectListWithRowType(DataSet dataSet, Class<? extends RowTypeEntity> type) throws InstantiationException, IllegalAccessException {
        List<E> list = new ArrayList<E>();

        if (dataSet != null) {
            int rowRemoveCount = dataSet.getRemovedRowCount();
            int rowCount = dataSet.getRowCount();

            RowTypeEntity bean;
            if (rowRemoveCount > 0) {
                for (int i = 0; i < rowRemoveCount; i++) {
                    bean = convertDeleteSubDataSetToObject(dataSet, i, type);
                    bean.setRowType(RowType.DELETE);
                    list.add((E) bean);
                }
            }

            // row types: 1 inserted, 2 updated
            for (int i = 0; i < rowCount; i++) {
                // The bean is built before its row type is tested, so rows that are then dropped
                // still go through newInstance.
                bean = convertSubDataSetToObject(dataSet, i, type);
                if (dataSet.getRowType(i) == 1) {
                    bean.setRowType(RowType.INSERT);
                    list.add((E) bean);
                } else if (dataSet.getRowType(i) == 2) {
                    bean.setRowType(RowType.UPDATE);
                    list.add((E) bean);
                }
            }
        }

        return list;
    }

    /**
     * Creates the bean with type.newInstance, which needs an accessible no-argument constructor,
     * then copies each column into the declared field of the same name. Columns with no such
     * field, or whose value cannot be assigned to the field, are skipped silently by
     * setFieldValue. Fields declared on a superclass are never set, because only the bean class's
     * own fields are looked up.
     */
    public static <T> T convertSubDataSetToObject(DataSet dataSet, int row, Class<T> type) throws InstantiationException, IllegalAccessException {
        if (dataSet == null) {
            return null;
        }

        T bean = type.newInstance();
        String columnName;
        int columnCount = dataSet.getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            columnName = dataSet.getColumn(i).getName();

            // The getter is chosen by the column's type code. Following the code's own type list,
            // 3 is int, 5 long, 6 float, 7 double, 8 big decimal, 11 date time and 12 blob, and 9
            // shares the date-time read with 11. Every other code, including 4 (boolean), is read
            // as a string.
            switch (dataSet.getColumnDataType(columnName)) {
            case 9:
            case 11:
                setFieldValue(bean, columnName, dataSet.getDateTime(row, columnName));
                break;
            case 7:
                setFieldValue(bean, columnName, dataSet.getDouble(row, columnName));
                break;
            case 8:
                // Some reads pass the column index i and others the name. Both address the same
                // column, since i is the index whose name was just fetched.
                setFieldValue(bean, columnName, dataSet.getBigDecimal(row, i));
                break;
            case 6:
                setFieldValue(bean, columnName, dataSet.getFloat(row, i));
                break;
            case 5:
                setFieldValue(bean, columnName, dataSet.getLong(row, i));
                break;
            case 3:
                setFieldValue(bean, columnName, dataSet.getInt(row, columnName));
                break;
            case 12:
                setFieldValue(bean, columnName, dataSet.getBlob(row, columnName));
                break;
            default:
                setFieldValue(bean, columnName, dataSet.getString(row, columnName));
            }
        }

        return bean;
    }

    /**
     * Same mapping as convertSubDataSetToObject, but row indexes the removed-row buffer, so it
     * must stay below getRemovedRowCount rather than getRowCount.
     */
    public static <T> T convertDeleteSubDataSetToObject(DataSet dataSet, int row, Class<T> type) throws InstantiationException, IllegalAccessException {
        if (dataSet == null) {
            return null;
        }

        T bean = type.newInstance();
        String columnName;
        int columnCount = dataSet.getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            columnName = dataSet.getColumn(i).getName();

            switch (dataSet.getColumnDataType(columnName)) {
            case 9:
            case 11:
                setFieldValue(bean, columnName, dataSet.getRemovedDateTimeData(row, columnName));
                break;
            case 7:
                setFieldValue(bean, columnName, dataSet.getRemovedDoubleData(row, columnName));
                break;
            case 8:
                setFieldValue(bean, columnName, dataSet.getRemovedBigDecimalData(row, i));
                break;
            case 6:
                setFieldValue(bean, columnName, dataSet.getRemovedFloatData(row, i));
                break;
            case 5:
                setFieldValue(bean, columnName, dataSet.getRemovedLongData(row, i));
                break;
            case 3:
                setFieldValue(bean, columnName, dataSet.getRemovedIntData(row, columnName));
                break;
            case 12:
                setFieldValue(bean, columnName, dataSet.getRemovedBlobData(row, columnName));
                break;
            default:
                setFieldValue(bean, columnName, dataSet.getRemovedStringData(row, columnName));
            }
        }

        return bean;
    }

    /**
     * Builds one row whose columns follow the map's iteration order. A null map gives an empty
     * named DataSet.
     */
    public static DataSet convertToDataSet(String dataSetName, Map<String, Object> map) {
        DataSet dataSet = new DataSet(dataSetName);

        if (map != null) {
            addMapAsRow(map, dataSet);
        }

        return dataSet;
    }

    public static DataSetList convertToDataSetList(String dataSetName, Map<String, Object> map) {
        DataSetList dataSetList = new DataSetList();

        if (map != null) {
            dataSetList.add(convertToDataSet(dataSetName, map));
        }

        return dataSetList;
    }

    /**
     * Adds one row per map, in list order. The columns are the union of all keys, added as each
     * new key first appears, so a map that lacks a key leaves that cell unset in its row. Null
     * maps in the list add no row.
     */
    public static DataSet convertMapListToDataSet(String dataSetName, List<Map<String, Object>> mapList) {
        DataSet dataSet = new DataSet(dataSetName);

        if (mapList != null) {
            for (Map<String, Object> map : mapList) {
                addMapAsRow(map, dataSet);
            }
        }

        return dataSet;
    }

    public static DataSetList convertMapListToDataSetList(String dataSetName, List<Map<String, Object>> mapList) {
        DataSetList dataSetList = new DataSetList();

        if (!NullUtil.isNone(mapList)) {
            dataSetList.add(convertMapListToDataSet(dataSetName, mapList));
        }

        return dataSetList;
    }

    /**
     * Keys keep column order because the maps are LinkedHashMaps, and every column is present even
     * when its value is null.
     */
    public static List<Map<String, Object>> convertToMapList(DataSet dataSet) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        if (dataSet != null) {
            int rowCount = dataSet.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                list.add(convertSubDataSetToMap(dataSet, i));
            }
        }

        return list;
    }

    /**
     * Removed rows come first as DELETE. Current rows of type 0, 1 or 2 are kept as UNDEFINED,
     * INSERT or UPDATE, and any other type is dropped. Each row's values are copied into a fresh
     * RowTypeMap with putAll.
     */
    public static List<RowTypeMap<String, Object>> convertToMapListWithRowType(DataSet dataSet) {
        List<RowTypeMap<String, Object>> list = new ArrayList<RowTypeMap<String, Object>>();
        RowTypeMap<String, Object> map;

        if (dataSet != null) {
            int rowRemoveCount = dataSet.getRemovedRowCount();
            int rowCount = dataSet.getRowCount();

            if (rowRemoveCount > 0) {
                for (int i = 0; i < rowRemoveCount; i++) {
                    map = new RowTypeMap<String, Object>();
                    map.putAll(convertDeleteSubDataSetToMap(dataSet, i));
                    map.setRowType(RowType.DELETE);
                    list.add(map);
                }
            }

            // row types: 1 inserted, 2 updated, 0 unchanged
            for (int i = 0; i < rowCount; i++) {
                map = new RowTypeMap<String, Object>();
                map.putAll(convertSubDataSetToMap(dataSet, i));
                if (dataSet.getRowType(i) == 1) {
                    map.setRowType(RowType.INSERT);
                    list.add(map);
                } else if (dataSet.getRowType(i) == 2) {
                    map.setRowType(RowType.UPDATE);
                    list.add(map);
                } else if (dataSet.getRowType(i) == 0) {
                    map.setRowType(RowType.UNDEFINED);
                    list.add(map);
                }
            }
        }

        return list;
    }

    /**
     * Uses the same type-code dispatch as convertSubDataSetToObject, but stores each value under
     * its column name. A null DataSet gives an empty map.
     */
    public static Map<String, Object> convertSubDataSetToMap(DataSet dataSet, int row) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();

        if (dataSet == null) {
            return map;
        }

        String columnName;
        int columnCount = dataSet.getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            columnName = dataSet.getColumn(i).getName();

            switch (dataSet.getColumnDataType(columnName)) {
            case 9:
            case 11:
                map.put(columnName, dataSet.getDateTime(row, columnName));
                break;
            case 7:
                map.put(columnName, dataSet.getDouble(row, columnName));
                break;
            case 8:
                map.put(columnName, dataSet.getBigDecimal(row, i));
                break;
            case 6:
                map.put(columnName, dataSet.getFloat(row, i));
                break;
            case 5:
                map.put(columnName, dataSet.getLong(row, i));
                break;
            case 3:
                map.put(columnName, dataSet.getInt(row, columnName));
                break;
            case 12:
                map.put(columnName, dataSet.getBlob(row, columnName));
                break;
            default:
                map.put(columnName, dataSet.getString(row, columnName));
            }
        }

        return map;
    }

    /**
     * Removed-row counterpart of convertSubDataSetToMap, with row indexing the removed-row buffer.
     */
    public static Map<String, Object> convertDeleteSubDataSetToMap(DataSet dataSet, int row) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();

        if (dataSet == null) {
            return map;
        }

        String columnName;
        int columnCount = dataSet.getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            columnName = dataSet.getColumn(i).getName();

            switch (dataSet.getColumnDataType(columnName)) {
            case 9:
            case 11:
                map.put(columnName, dataSet.getRemovedDateTimeData(row, columnName));
                break;
            case 7:
                map.put(columnName, dataSet.getRemovedDoubleData(row, columnName));
                break;
            case 8:
                map.put(columnName, dataSet.getRemovedBigDecimalData(row, i));
                break;
            case 6:
                map.put(columnName, dataSet.getRemovedFloatData(row, i));
                break;
            case 5:
                map.put(columnName, dataSet.getRemovedLongData(row, i));
                break;
            case 3:
                map.put(columnName, dataSet.getRemovedIntData(row, columnName));
                break;
            case 12:
                map.put(columnName, dataSet.getRemovedBlobData(row, columnName));
                break;
            default:
                map.put(columnName, dataSet.getRemovedStringData(row, columnName));
            }
        }

        return map;
    }

    /**
     * Writes value into the bean's own declared field named columnName, making private fields
     * writable first. Any failure returns without a trace and leaves the field at its current
     * value. For example, a missing field, a Double into an int field (not a widening conversion),
     * or null into a primitive field all throw and are skipped.
     */
    private static void setFieldValue(Object bean, String columnName, Object value) {
        try {
            Field field = bean.getClass().getDeclaredField(columnName);
            field.setAccessible(true);
            field.set(bean, value);
        } catch (SecurityException e) {
            return;
        } catch (NoSuchFieldException e) {
            return;
        } catch (IllegalArgumentException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        }
    }

    // column data types: 2 string, 3 int, 4 boolean, 5 long, 6 float, 7 double, 8 big decimal, 11 date time, 12 blob
    private static int getColumnType(Object value) {
        // The fallback is 2 (string), used for null and for any class not listed.
        int columnType = 2;

        if (value == null) {
            return columnType;
        }

        // Matching compares exact class names, so subclasses do not match. A java.sql.Timestamp,
        // which extends java.util.Date, gets type 2, while java.util.Date and java.sql.Date get
        // 11.
        String typeName = value.getClass().getName();

        if (typeName.equals(Long.class.getName())) {
            columnType = 5;
        } else if (typeName.equals(Integer.class.getName())) {
            columnType = 3;
        } else if (typeName.equals(Boolean.class.getName())) {
            columnType = 4;
        } else if (typeName.equals(Float.class.getName())) {
            columnType = 6;
        } else if (typeName.equals(Double.class.getName())) {
            columnType = 7;
        } else if (typeName.equals(BigDecimal.class.getName())) {
            columnType = 8;
        } else if (typeName.equals(Date.class.getName()) || typeName.equals(java.sql.Date.class.getName())) {
            columnType = 11;
        } else if (typeName.equals(byte[].class.getName())) {
            columnType = 12;
        }

        return columnType;
    }

    /**
     * Each declared field of obj becomes a variable with the field's name and value.
     * getDeclaredFields also returns static fields, and Field.get reads them too, so those become
     * variables as well.
     */
    public static VariableList convertToVariableList(Object obj) throws IllegalArgumentException, IllegalAccessException {
        VariableList variableList = new VariableList();

        if (obj == null) {
            return variableList;
        }

        Field[] fields = obj.getClass().getDeclaredFields();

        for (Field field : fields) {
            field.setAccessible(true);
            variableList.add(field.getName(), field.get(obj));
        }

        return variableList;
    }

    /**
     * Adds one variable per entry, in the map's iteration order.
     */
    public static VariableList convertToVariableList(Map<String, Object> map) {
        VariableList variableList = new VariableList();

        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                variableList.add(entry.getKey(), entry.getValue());
            }
        }

        return variableList;
    }

    /**
     * Every variable is read with getString, so only String-typed fields receive a value. For
     * other field types the assignment in setFieldValue fails and the field keeps its default. A
     * null variableList still yields a new instance.
     */
    public static <T> T convertToObject(VariableList variableList, Class<T> type) throws InstantiationException, IllegalAccessException {
        T obj = type.newInstance();

        if (variableList != null) {
            for (int i = 0; i < variableList.size(); i++) {
                setFieldValue(obj, variableList.get(i).getName(), variableList.get(i).getString());
            }
        }

        return obj;
    }

    /**
     * All values are stored as the strings returned by getString, in list order.
     */
    public static Map<String, Object> convertToMap(VariableList variableList) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();

        if (variableList != null) {
            for (int i = 0; i < variableList.size(); i++) {
                map.put(variableList.get(i).getName(), variableList.get(i).getString());
            }
        }

        return map;
    }

    /**
     * Appends one row and writes each entry into it. The null check matters for
     * convertMapListToDataSet, whose list elements may be null.
     */
    private static void addMapAsRow(Map<String, Object> map, DataSet dataSet) {
        if (map == null) {
            return;
        }

        int rowIdx = dataSet.newRow();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            setValue(dataSet, rowIdx, entry.getKey(), entry.getValue());
        }
    }

    /**
     * setAccessible lets private fields be read. Each value is stored under the field's name,
     * which creates the column when needed.
     */
    private static void copyFieldToRow(DataSet dataSet, Field field, int rowIdx, Object obj) throws IllegalArgumentException, IllegalAccessException {
        if (obj == null) {
            return;
        }

        field.setAccessible(true);

        setValue(dataSet, rowIdx, field.getName(), field.get(obj));
    }

    private static void setValue(DataSet dataSet, int rowIdx, String columnName, Object value) {
        if (!dataSet.containsColumn(columnName)) {
            // The structure-change flag is switched on right before addColumn, because this path
            // can add a column after rows already exist, as when a later map in
            // convertMapListToDataSet brings a new key.
            dataSet.setChangeStructureWithData(true);
            dataSet.addColumn(columnName, getColumnType(value));
        }

        dataSet.set(rowIdx, columnName, value);
    }

}
