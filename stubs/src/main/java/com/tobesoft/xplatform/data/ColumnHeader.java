/*
 * Stand-in for the vendor's X-API (not its code): a DataSet column, with just the members this
 * project calls. A real app uses the vendor's jar in place of stubs/.
 */
package com.tobesoft.xplatform.data;

public class ColumnHeader {

    final String name;
    final int type;

    ColumnHeader(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }
}
