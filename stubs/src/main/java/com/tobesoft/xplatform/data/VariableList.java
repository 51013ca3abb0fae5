/*
 * Stand-in for the vendor's X-API (not its code), with just the members this project calls.
 * A real app uses the vendor's jar in place of stubs/.
 */
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.List;

public class VariableList {

    final List<Variable> variables = new ArrayList<Variable>();

    /**
     * The variable's type follows the value's class, as for a DataSet column.
     */
    public void add(String name, Object value) {
        variables.add(new Variable(name, WireFormat.type(value), value));
    }

    public int size() {
        return variables.size();
    }

    public Variable get(int index) {
        return variables.get(index);
    }
}
