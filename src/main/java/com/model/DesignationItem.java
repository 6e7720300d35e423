package com.model;

/**
 * One designation suggestion: its text and its code.
 */
public final class DesignationItem {

    /**
     * Shown and filled in through toString; code stays beside it for the picked row.
     */
    public String name;

    public String code;

    public DesignationItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * The text shown in the suggestion row and put into the field when the row is picked.
     */
    @Override
    public String toString() {
        return name;
    }
}
