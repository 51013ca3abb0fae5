/*
 * Stand-in for the vendor's X-API (not its code): a table of typed columns whose rows keep the
 * client's row type, with just the members this project calls. A real app uses the vendor's jar
 * in place of stubs/.
 *
 * Data type codes: 2 string, 3 int, 4 boolean, 5 long, 6 float, 7 double, 8 big decimal, 9 date,
 * 10 time, 11 date time, 12 blob. Row types: 0 normal, 1 inserted, 2 updated; deleted rows sit in
 * the removed store. A cell keeps the value it was given and each getter converts it.
 */
package com.tobesoft.xplatform.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

public class DataSet {

    final String name;
    final List<ColumnHeader> columns = new ArrayList<ColumnHeader>();
    final List<Object[]> rows = new ArrayList<Object[]>();
    final List<Integer> rowTypes = new ArrayList<Integer>();
    final List<Object[]> removedRows = new ArrayList<Object[]>();
    private boolean changeStructureWithData;

    public DataSet(String name) {
        this.name = name;
    }

    /**
     * Appends a normal row, empty, and returns its index.
     */
    public int newRow() {
        return addRow(0, new Object[columns.size()]);
    }

    int addRow(int rowType, Object[] values) {
        rows.add(values);
        rowTypes.add(rowType);
        return rows.size() - 1;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getRowType(int row) {
        return rowTypes.get(row);
    }

    public int getRemovedRowCount() {
        return removedRows.size();
    }

    public int getColumnCount() {
        return columns.size();
    }

    public ColumnHeader getColumn(int index) {
        return columns.get(index);
    }

    public int getColumnDataType(String column) {
        return columns.get(indexOf(column)).type;
    }

    public boolean containsColumn(String column) {
        return indexOf(column) >= 0;
    }

    public void setChangeStructureWithData(boolean changeStructureWithData) {
        this.changeStructureWithData = changeStructureWithData;
    }

    /**
     * Rows already there keep their values, with null in the new column, only when
     * setChangeStructureWithData(true) was called; otherwise they are dropped.
     */
    public void addColumn(String name, int dataType) {
        if (!changeStructureWithData) {
            rows.clear();
            rowTypes.clear();
            removedRows.clear();
        }
        // This stub keeps no data size for a column, unlike the X-API, where a column also carries
        // its declared size.
        columns.add(new ColumnHeader(name, dataType));
        for (List<Object[]> store : Arrays.asList(rows, removedRows)) {
            for (int i = 0; i < store.size(); i++) {
                store.set(i, Arrays.copyOf(store.get(i), columns.size()));
            }
        }
    }

    public void set(int row, String column, Object value) {
        rows.get(row)[indexOf(column)] = value;
    }

    public String getString(int row, String column) {
        return string(rows, row, indexOf(column));
    }

    public int getInt(int row, String column) {
        return number(rows, row, indexOf(column)).intValue();
    }

    public double getDouble(int row, String column) {
        return number(rows, row, indexOf(column)).doubleValue();
    }

    public Date getDateTime(int row, String column) {
        return date(rows, row, indexOf(column));
    }

    public byte[] getBlob(int row, String column) {
        return blob(rows, row, indexOf(column));
    }

    public long getLong(int row, int index) {
        return number(rows, row, index).longValue();
    }

    public float getFloat(int row, int index) {
        return number(rows, row, index).floatValue();
    }

    public BigDecimal getBigDecimal(int row, int index) {
        return decimal(rows, row, index);
    }

    public String getRemovedStringData(int row, String column) {
        return string(removedRows, row, indexOf(column));
    }

    public int getRemovedIntData(int row, String column) {
        return number(removedRows, row, indexOf(column)).intValue();
    }

    public double getRemovedDoubleData(int row, String column) {
        return number(removedRows, row, indexOf(column)).doubleValue();
    }

    public Date getRemovedDateTimeData(int row, String column) {
        return date(removedRows, row, indexOf(column));
    }

    public byte[] getRemovedBlobData(int row, String column) {
        return blob(removedRows, row, indexOf(column));
    }

    public long getRemovedLongData(int row, int index) {
        return number(removedRows, row, index).longValue();
    }

    public float getRemovedFloatData(int row, int index) {
        return number(removedRows, row, index).floatValue();
    }

    public BigDecimal getRemovedBigDecimalData(int row, int index) {
        return decimal(removedRows, row, index);
    }

    int indexOf(String column) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(column)) {
                return i;
            }
        }
        return -1;
    }

    private String string(List<Object[]> store, int row, int index) {
        return WireFormat.text(store.get(row)[index], columns.get(index).type);
    }

    /**
     * A null cell reads as 0.
     */
    private Number number(List<Object[]> store, int row, int index) {
        Object value = store.get(row)[index];
        if (value == null) {
            return 0;
        }
        return value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
    }

    private BigDecimal decimal(List<Object[]> store, int row, int index) {
        Object value = store.get(row)[index];
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }

    private Date date(List<Object[]> store, int row, int index) {
        Object value = store.get(row)[index];
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        return (Date) WireFormat.parse(value.toString(), 11);
    }

    private byte[] blob(List<Object[]> store, int row, int index) {
        Object value = store.get(row)[index];
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        return Base64.getDecoder().decode(value.toString());
    }
}
