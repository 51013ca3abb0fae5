/*
 * Stand-in for the vendor's X-API (not its code), with just the members this project calls.
 * A real app uses the vendor's jar in place of stubs/.
 */
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.List;

public class DataSetList {

    final List<DataSet> dataSets = new ArrayList<DataSet>();

    public void add(DataSet dataSet) {
        dataSets.add(dataSet);
    }
}
