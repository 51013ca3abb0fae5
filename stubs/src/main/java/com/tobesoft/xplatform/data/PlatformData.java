/*
 * Stand-in for the vendor's X-API (not its code): the variables and datasets of one message,
 * with just the members this project calls. A real app uses the vendor's jar in place of stubs/.
 */
package com.tobesoft.xplatform.data;

import java.io.StringWriter;

public class PlatformData {

    private VariableList variableList = new VariableList();
    private DataSetList dataSetList = new DataSetList();

    public VariableList getVariableList() {
        return variableList;
    }

    public void setVariableList(VariableList variableList) {
        this.variableList = variableList;
    }

    public void setDataSetList(DataSetList dataSetList) {
        this.dataSetList = dataSetList;
    }

    DataSetList getDataSetList() {
        return dataSetList;
    }

    /**
     * The first dataset of that name, or null.
     */
    public DataSet getDataSet(String name) {
        for (DataSet dataSet : dataSetList.dataSets) {
            if (dataSet.name.equals(name)) {
                return dataSet;
            }
        }
        return null;
    }

    /**
     * The PlatformXml text of this data, in UTF-8.
     */
    public String saveXml() {
        StringWriter out = new StringWriter();
        try {
            WireFormat.write(this, "PlatformXml", "UTF-8", out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /**
     * The reader makes each dataset it receives here, so that a subclass gets its own type.
     */
    protected DataSet newDataSet(String name) {
        return new DataSet(name);
    }

    protected String xmlNamespace() {
        return "http://www.tobesoft.com/platform/Dataset";
    }
}
