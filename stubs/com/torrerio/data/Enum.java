// Stand-in for the maker's GIS library (which can't be had): the base of its enumerations: a value, a custom value and a
// registry of the items of each enumeration class.
package com.torrerio.data;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Enum {
    protected static HashMap<Class<?>, ArrayList<Enum>> m_hashMap = new HashMap<>();

    private final int value;
    private final int customValue;
    private boolean custom;

    protected Enum(int value, int customValue) {
        this.value = value;
        this.customValue = customValue;
    }

    public int value() {
        return value;
    }

    public int customValue() {
        return customValue;
    }

    protected void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isCustom() {
        return custom;
    }

    /** The registered items of an enumeration class, or null. */
    public static ArrayList<Enum> getItems(Class<?> type) {
        return m_hashMap.get(type);
    }
}
