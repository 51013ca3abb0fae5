/*
 * Stand-in for the vendor's Nexacro X-API (not its code): the XPlatform stand-in's class under
 * this package's name. A real app uses the vendor's jar in place of stubs/.
 */
package com.nexacro17.xapi.data;

public class DataSet extends com.tobesoft.xplatform.data.DataSet {

    public DataSet(String name) {
        super(name);
    }
}
