/*
 * Stand-in for the vendor's Nexacro X-API (not its code): the XPlatform stand-in's class under
 * this package's name, holding and handing out this package's types. A real app uses the
 * vendor's jar in place of stubs/.
 */
package com.nexacro17.xapi.data;

public class PlatformData extends com.tobesoft.xplatform.data.PlatformData {

    public PlatformData() {
        setVariableList(new VariableList());
        setDataSetList(new DataSetList());
    }

    @Override
    public VariableList getVariableList() {
        return (VariableList) super.getVariableList();
    }

    @Override
    public DataSet getDataSet(String name) {
        return (DataSet) super.getDataSet(name);
    }

    @Override
    protected DataSet newDataSet(String name) {
        return new DataSet(name);
    }

    @Override
    protected String xmlNamespace() {
        return "http://www.nexacroplatform.com/platform/dataset";
    }
}
