package com.briravia.rcms.common.file;

import java.util.Date;

/**
 * What FileTest logs each second: its name and the current time.
 */
public class TestObject {

    private final String name;

    public TestObject(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "TestObject{name=" + name + ", time=" + FileTest.sdf.format(new Date()) + "}";
    }
}
