package com.dordetia.jsoa.sip.core;

/**
 * A temporary (dynamic) group: a name and a number.
 */
public class DynamicGroup {
    private String name;
    private String num;

    public DynamicGroup(String name, String num) {
        this.name = name;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getNumber() {
        return num;
    }

    public String getGroupName() {
        return name;
    }

    public String getGroupNum() {
        return num;
    }
}
