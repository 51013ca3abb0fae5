/*
 * Stand-in for the vendor's X-API (not its code): a named, typed value, with just the members
 * this project calls. A real app uses the vendor's jar in place of stubs/.
 */
package com.tobesoft.xplatform.data;

public class Variable {

    final String name;
    final int type;
    final Object value;

    Variable(String name, int type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getString() {
        return WireFormat.text(value, type);
    }
}
