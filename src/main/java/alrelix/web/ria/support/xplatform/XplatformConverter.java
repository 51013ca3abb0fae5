/*
 * Converts between XPLATFORM DataSet, DataSetList and VariableList containers and plain Java
 * objects or maps, using reflection over each class's declared fields. Outbound methods fill rows
 * through putFieldIntoRow or putMapIntoRow, which both end in setRowValue; that adds any missing
 * column, typed by getDataType from the first value written to it. Inbound methods read each
 * column with the getter matching its DataSet type code and store the value either in a same-named
 * field through setFieldValue or in an insertion-ordered map. The WithRowType variants list
 * removed rows first, tagged DELETE, then only inserted and updated rows.
 */
package alrelix.web.ria.support.xplatform;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.VariableList;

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

/**
 * Every method is static and the class keeps no state, so calls need no order.
 */
public class XplatformConverter {

	/**
	 * Builds a one-row DataSet with a column per declared field of the object's own class, so
	 * superclass fields are not copied while static fields are. A null object yields a DataSet
	 * with the id but no columns or rows.
	 */
	public static DataSet convertToDataSet(String id, Object obj) throws IllegalArgumentException, IllegalAccessException {
		DataSet dataSet = new DataSet(id);

		if(obj != null) {
			int row = dataSet.newRow();

			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field field : fields)
				putFieldIntoRow(dataSet, field, row, obj);
		}

		return dataSet;
	}

	/**
	 * A null object gives an empty DataSetList, not a list holding an empty DataSet.
	 */
	public static DataSetList convertToDataSetList(String id, Object obj) throws IllegalArgumentException, IllegalAccessException {
		DataSetList dataSetList = new DataSetList();

		if(obj != null)
			dataSetList.add( convertToDataSet(id, obj) );

		return dataSetList;
	}

	/**
	 * The field array is read once from the first element's class, so every element must be of
	 * that class or field.get throws IllegalArgumentException. A null first element fails at
	 * getClass; a later null element still gets a row, but putFieldIntoRow leaves it empty.
	 */
	public static DataSet convertToDataSet(String id, List<?> objList) throws IllegalArgumentException, IllegalAccessException {
		DataSet dataSet = new DataSet(id);

		// Whatever NullUtil.isNone reports as none returns a DataSet with no columns.
		if(NullUtil.isNone(objList))
			return dataSet;

		Field[] fields = null;
		for (Object obj : objList) {
			int row = dataSet.newRow();

			if(fields == null)
				fields = obj.getClass().getDeclaredFields();

			for (Field field : fields)
				putFieldIntoRow(dataSet, field, row, obj);
		}

		return dataSet;
	}

	public static DataSetList convertToDataSetList(String id, List<?> objList) throws IllegalArgumentException, IllegalAccessException {
		DataSetList dataSetList = new DataSetList();

		if(!NullUtil.isNone(objList))
			dataSetList.add( convertToDataSet(id, objList) );

		return dataSetList;
	}

	/**
	 * Only current rows are read, not removed ones; clazz needs a no-argument constructor
	 * reachable by newInstance. A null DataSet gives an empty list.
	 */
	public static <E> List<E> convertToObjectList(DataSet dataSet, Class<E> clazz) throws InstantiationException, IllegalAccessException {
		List<E> objList = new ArrayList<E>();

		if(dataSet != null) {
			for(int i = 0; i < dataSet.getRowCount(); i++) {
				objList.add(convertSubDataSetToObject(dataSet, i, clazz));
			}
		}

		return objList;
	}

	/**
	 * The result is cast unchecked to E, so the caller's E must match clazz or the error surfaces
	 * later when elements are used.
	 */
	public static <E>  List<E> convertToObjectListWithRowType(DataSet dataSet, Class<? extends RowTypeEntity> clazz) throws InstantiationException, IllegalAccessException {
		List<E> objList = new ArrayList<E>();

		if(dataSet != null) {

			// 삭제된 데이터도 리스트에 반환
			int removedRowCount = dataSet.getRemovedRowCount();
			if(removedRowCount > 0) {
				// Indexes here run over the removed-row store, 0 to getRemovedRowCount() - 1, not
				// over current rows.
				for(int i = 0; i < removedRowCount; i++) {
					RowTypeEntity obj = convertDeleteSubDataSetToObject(dataSet, i, clazz);
					obj.setRowType(RowType.DELETE);
					objList.add((E) obj);
				}
			}

			// Rows of any other type are converted but dropped. Example: one removed row plus
			// current rows typed 1, 0, 2 give three entries in the order DELETE, INSERT, UPDATE.
			for(int i = 0; i < dataSet.getRowCount(); i++) {
				RowTypeEntity obj = convertSubDataSetToObject(dataSet, i, clazz);

				if(dataSet.getRowType(i) == 1) { // inserted row
					obj.setRowType(RowType.INSERT);
					objList.add((E) obj);
				} else if(dataSet.getRowType(i) == 2) { // updated row
					obj.setRowType(RowType.UPDATE);
					objList.add((E) obj);
				}


			}
		}

		return objList;
	}

	/**
	 * A column fills a field only when its name equals the field name exactly; unmatched columns
	 * are ignored. Type codes not listed, including the 0x04 code getDataType writes for Boolean,
	 * are read as String. Returns null for a null DataSet, unlike the map version, which returns
	 * an empty map.
	 */
	public static <T> T convertSubDataSetToObject(DataSet dataSet, int rowIndex, Class<T> clazz) throws InstantiationException, IllegalAccessException {
		if(dataSet == null)
			return null;

		T obj = clazz.newInstance();

		int columnCount = dataSet.getColumnCount();
		for(int i = 0; i < columnCount; i++) {
			String column = dataSet.getColumn(i).getName();
			switch(dataSet.getColumnDataType(column)) {
				case 0x02: // STRING
					setFieldValue(obj, column, dataSet.getString(rowIndex, column)); break;
				case 0x03: // INT
					// getInt yields a primitive that is boxed; Field.set unwraps it again for an
					// int field.
					setFieldValue(obj, column, dataSet.getInt(rowIndex, column)); break;
				case 0x05: // LONG
					// Some getters take the column index and others the name; both address the
					// same column i.
					setFieldValue(obj, column, dataSet.getLong(rowIndex, i)); break;
				case 0x06: // FLOAT
					setFieldValue(obj, column, dataSet.getFloat(rowIndex, i)); break;
				case 0x07: // DOUBLE
					setFieldValue(obj, column, dataSet.getDouble(rowIndex, column)); break;
				case 0x08: // BIG_DECIMAL
					setFieldValue(obj, column, dataSet.getBigDecimal(rowIndex, i)); break;
				case 0x09: // DATE
				case 0x0B: // DATE_TIME
					setFieldValue(obj, column, dataSet.getDateTime(rowIndex, column)); break;
				case 0x0C: // BLOB
					setFieldValue(obj, column, dataSet.getBlob(rowIndex, column)); break;
				default:
					setFieldValue(obj, column, dataSet.getString(rowIndex, column)); break;
			}
		}

		return obj;
	}

	/**
	 * Same mapping as convertSubDataSetToObject but reading the removed-row store, so rowIndex
	 * must be below getRemovedRowCount().
	 */
	public static <T> T convertDeleteSubDataSetToObject(DataSet dataSet, int rowIndex, Class<T> clazz) throws InstantiationException, IllegalAccessException {
		if(dataSet == null)
			return null;

		T obj = clazz.newInstance();

		int columnCount = dataSet.getColumnCount();
		for(int i = 0; i < columnCount; i++) {
			String column = dataSet.getColumn(i).getName();
			switch(dataSet.getColumnDataType(column)) {
				case 0x02: // STRING
					setFieldValue(obj, column, dataSet.getRemovedStringData(rowIndex, column)); break;
				case 0x03: // INT
					setFieldValue(obj, column, dataSet.getRemovedIntData(rowIndex, column)); break;
				case 0x05: // LONG
					setFieldValue(obj, column, dataSet.getRemovedLongData(rowIndex, i)); break;
				case 0x06: // FLOAT
					setFieldValue(obj, column, dataSet.getRemovedFloatData(rowIndex, i)); break;
				case 0x07: // DOUBLE
					setFieldValue(obj, column, dataSet.getRemovedDoubleData(rowIndex, column)); break;
				case 0x08: // BIG_DECIMAL
					setFieldValue(obj, column, dataSet.getRemovedBigDecimalData(rowIndex, i)); break;
				case 0x09: // DATE
				case 0x0B: // DATE_TIME
					setFieldValue(obj, column, dataSet.getRemovedDateTimeData(rowIndex, column)); break;
				case 0x0C: // BLOB
					setFieldValue(obj, column, dataSet.getRemovedBlobData(rowIndex, column)); break;
				default:
					setFieldValue(obj, column, dataSet.getRemovedStringData(rowIndex, column)); break;
			}
		}

		return obj;
	}

	/**
	 * Makes one row whose columns follow the map's iteration order; a null map gives a DataSet
	 * with no rows.
	 */
	public static DataSet convertToDataSet(String id, Map<String, Object> map) {
		DataSet dataSet = new DataSet(id);

		if(map != null) {
			putMapIntoRow(map, dataSet);
		}
		return dataSet;
	}

	public static DataSetList convertToDataSetList( String id, Map<String, Object> map) {
		DataSetList dataSetList = new DataSetList();

		if(map != null)
			dataSetList.add( convertToDataSet(id, map) );

		return dataSetList;
	}

	/**
	 * Each map becomes one row, and columns are the union of all keys in order of first
	 * appearance. A column's type is fixed when it is first added: for [{a=null},{a=5}] column a
	 * is created from null and so is typed STRING. A null element adds no row.
	 */
	public static DataSet convertMapListToDataSet(String id, List<Map<String, Object>> mapList) {
		DataSet dataSet = new DataSet(id);

		if(mapList != null) {
			for(Map<String, Object> map : mapList) {
				putMapIntoRow(map, dataSet);
			}
		}

		return dataSet;
	}

	/**
	 * Only lists that NullUtil.isNone does not report as none are wrapped; others give an empty
	 * DataSetList.
	 */
	public static DataSetList convertMapListToDataSetList( String id, List<Map<String, Object>> mapList) {
		DataSetList dataSetList = new DataSetList();

		if(!NullUtil.isNone(mapList))
			dataSetList.add( convertMapListToDataSet(id, mapList) );

		return dataSetList;
	}

	/**
	 * Current rows only; a null DataSet gives an empty list.
	 */
	public static List<Map<String, Object>> convertToMapList(DataSet dataSet) {
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

		if(dataSet != null) {
			for(int i = 0; i < dataSet.getRowCount(); i++) {
				mapList.add(convertSubDataSetToMap(dataSet, i));
			}
		}

		return mapList;
	}

	/**
	 * Map counterpart of convertToObjectListWithRowType: removed rows first as DELETE, then
	 * inserted and updated rows, with other current rows skipped.
	 */
	public static List<RowTypeMap<String, Object>> convertToMapListWithRowType(DataSet dataSet) {
		List<RowTypeMap<String, Object>> mapList = new ArrayList<RowTypeMap<String, Object>>();

		if(dataSet != null) {

			// 삭제된 데이터도 리스트에 반환
			int removedRowCount = dataSet.getRemovedRowCount();
			if(removedRowCount > 0) {
				for(int i = 0; i < removedRowCount; i++) {
					RowTypeMap<String, Object> map = new RowTypeMap<String, Object>();
					// putAll copies entries in the column order kept by the LinkedHashMap from
					// convertDeleteSubDataSetToMap.
					map.putAll(convertDeleteSubDataSetToMap(dataSet, i));
					map.setRowType(RowType.DELETE);
					mapList.add(map);
				}
			}

			for(int i = 0; i < dataSet.getRowCount(); i++) {
				RowTypeMap<String, Object> map = new RowTypeMap<String, Object>();
				map.putAll(convertSubDataSetToMap(dataSet, i));

				if(dataSet.getRowType(i) == 1) { // inserted row
					map.setRowType(RowType.INSERT);
					mapList.add(map);
				} else if(dataSet.getRowType(i) == 2) { // updated row
					map.setRowType(RowType.UPDATE);
					mapList.add(map);
				}

			}
		}

		return mapList;
	}

	/**
	 * LinkedHashMap keeps entries in column order; every column is present as a key, even when its
	 * value is null.
	 */
	public static Map<String, Object> convertSubDataSetToMap(DataSet dataSet, int rowIndex) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();

		if(dataSet == null)
			return map;

		int columnCount = dataSet.getColumnCount();
		for(int i = 0; i < columnCount; i++) {
			String column = dataSet.getColumn(i).getName();
			switch(dataSet.getColumnDataType(column)) {
				case 0x02: // STRING
					map.put(column, dataSet.getString(rowIndex, column)); break;
				case 0x03: // INT
					map.put(column, dataSet.getInt(rowIndex, column)); break;
				case 0x05: // LONG
					map.put(column, dataSet.getLong(rowIndex, i)); break;
				case 0x06: // FLOAT
					map.put(column, dataSet.getFloat(rowIndex, i)); break;
				case 0x07: // DOUBLE
					map.put(column, dataSet.getDouble(rowIndex, column)); break;
				case 0x08: // BIG_DECIMAL
					map.put(column, dataSet.getBigDecimal(rowIndex, i)); break;
				case 0x09: // DATE
				case 0x0B: // DATE_TIME
					map.put(column, dataSet.getDateTime(rowIndex, column)); break;
				case 0x0C: // BLOB
					map.put(column, dataSet.getBlob(rowIndex, column)); break;
				default:
					map.put(column, dataSet.getString(rowIndex, column)); break;
			}
		}

		return map;
	}

	/**
	 * Reads the removed-row store, so rowIndex must be below getRemovedRowCount().
	 */
	public static Map<String, Object> convertDeleteSubDataSetToMap(DataSet dataSet, int rowIndex) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();

		if(dataSet == null)
			return map;

		int columnCount = dataSet.getColumnCount();
		for(int i = 0; i < columnCount; i++) {
			String column = dataSet.getColumn(i).getName();
			switch(dataSet.getColumnDataType(column)) {
				case 0x02: // STRING
					map.put(column, dataSet.getRemovedStringData(rowIndex, column)); break;
				case 0x03: // INT
					map.put(column, dataSet.getRemovedIntData(rowIndex, column)); break;
				case 0x05: // LONG
					map.put(column, dataSet.getRemovedLongData(rowIndex, i)); break;
				case 0x06: // FLOAT
					map.put(column, dataSet.getRemovedFloatData(rowIndex, i)); break;
				case 0x07: // DOUBLE
					map.put(column, dataSet.getRemovedDoubleData(rowIndex, column)); break;
				case 0x08: // BIG_DECIMAL
					map.put(column, dataSet.getRemovedBigDecimalData(rowIndex, i)); break;
				case 0x09: // DATE
				case 0x0B: // DATE_TIME
					map.put(column, dataSet.getRemovedDateTimeData(rowIndex, column)); break;
				case 0x0C: // BLOB
					map.put(column, dataSet.getRemovedBlobData(rowIndex, column)); break;
				default:
					map.put(column, dataSet.getRemovedStringData(rowIndex, column)); break;
			}
		}

		return map;
	}

	/**
	 * Looks only at fields declared on the object's exact class. Missing fields, values of the
	 * wrong type and access failures are all swallowed, leaving the field at its prior value, so a
	 * mismatch produces no error.
	 */
	private static void setFieldValue(Object obj, String fieldName, Object value) {
		try {
			Field field = obj.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(obj, value);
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

	/**
	 * Matches the exact runtime class name, so subclasses are not recognized: a
	 * java.sql.Timestamp, for instance, falls through to STRING. A null value also gives STRING,
	 * which fixes the column type when the first value is null.
	 */
	private static int getDataType(Object obj) {

		int type = 0x02; // STRING
		if(obj == null)
			return type;

		String className = obj.getClass().getName();

		if(className.equals(Long.class.getName()))
			type = 0x05; // LONG
		else if(className.equals(Integer.class.getName()))
			type = 0x03; // INT
		else if(className.equals(Boolean.class.getName()))
			type = 0x04; // BOOLEAN
		else if(className.equals(Float.class.getName()))
			type = 0x06; // FLOAT
		else if(className.equals(Double.class.getName()))
			type = 0x07; // DOUBLE
		else if(className.equals(BigDecimal.class.getName()))
			type = 0x08; // BIG_DECIMAL
		else if(className.equals(Date.class.getName()) || className.equals(java.sql.Date.class.getName()))
			type = 0x0B; // DATE_TIME
		else if(className.equals(byte[].class.getName()))
			type = 0x0C; // BLOB

		return type;
	}

	/**
	 * Each declared field becomes a variable named after the field, holding the field's raw value;
	 * a null object gives an empty list.
	 */
	public static VariableList convertToVariableList(Object obj) throws IllegalArgumentException, IllegalAccessException {
		VariableList variableList = new VariableList();

		if(obj != null) {
			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field field : fields) {
				// setAccessible lets private fields be read without getters.
				field.setAccessible(true);
				variableList.add(field.getName(), field.get(obj) );
			}
		}

		return variableList;
	}

	/**
	 * Entries are added in the map's iteration order; a null map gives an empty list.
	 */
	public static VariableList convertToVariableList(Map<String, Object> map) {
		VariableList variableList = new VariableList();

		if(map != null) {
			for(Map.Entry<String, Object> entry : map.entrySet()) {
				variableList.add(entry.getKey(), entry.getValue() );
			}
		}

		return variableList;
	}

	/**
	 * Every variable is passed as a String from getString, so only String-compatible fields are
	 * filled; setFieldValue silently skips the rest. The instance is created even when the list is
	 * null.
	 */
	public static <T> T convertToObject(VariableList variableList, Class<T> clazz) throws InstantiationException, IllegalAccessException {
		T obj = clazz.newInstance();

		if(variableList != null) {
			for(int i = 0; i < variableList.size(); i++) {
				setFieldValue(obj, variableList.get(i).getName(), variableList.get(i).getString() );
			}
		}

		return obj;
	}

	/**
	 * Values are always stored as Strings, whatever the variable's own type.
	 */
	public static Map<String, Object> convertToMap(VariableList variableList) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();

		if(variableList != null) {
			for(int i = 0; i < variableList.size(); i++) {
				map.put(variableList.get(i).getName(), variableList.get(i).getString() );
			}
		}

		return map;
	}

	private static void putMapIntoRow(Map<String, Object> map, DataSet dataSet) {
		if(map == null)
			return;

		// newRow is called before any column may exist; setRowValue then adds columns as keys
		// appear.
		int row = dataSet.newRow();

		for(Map.Entry<String, Object> entry : map.entrySet()) {
			setRowValue(dataSet, row, entry.getKey(), entry.getValue() );
		}
	}

	/**
	 * setAccessible is needed because fields are usually private; the value is written under the
	 * field's name.
	 */
	private static void putFieldIntoRow(DataSet dataSet, Field field, int row, Object obj) throws IllegalArgumentException, IllegalAccessException {
		if(obj == null)
			return;

		field.setAccessible(true);
		setRowValue(dataSet, row, field.getName(), field.get(obj) );
	}

	private static void setRowValue(DataSet dataSet, int row, String column, Object value) {
		// When the first value seen for a column is null, getDataType gives it the STRING code.
		if(!dataSet.containsColumn(column)) {
			// Turned on before addColumn because earlier rows may already hold data when a later
			// map brings a new key, as in convertMapListToDataSet.
			dataSet.setChangeStructureWithData(true);
			dataSet.addColumn(column, getDataType(value) );
		}

		// The value is stored by column name into the given row, after the column is sure to
		// exist.
		dataSet.set(row, column, value);
	}
}
