// Stand-in for the maker's GIS library (which can't be had): the base of its enumerations: a value and a
// registry of the items of each enumeration class.
package com.torrerio.data;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Enum {
    protected static HashMap<Class<?>, ArrayList<Enum>> m_hashMap = new HashMap<>();

    private final int value;

    protected Enum(int value, int customValue) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    protected void setCustom(boolean custom) {
    }
}
