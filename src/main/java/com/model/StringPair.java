/*
 * Holds two strings, each also copied once into its own single-element list.
 */
package com.model;

import java.util.ArrayList;

public final class StringPair {

    public String first;

    public String second;

    ArrayList<String> firsts = new ArrayList<>();
    ArrayList<String> seconds = new ArrayList<>();


    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
        firsts.add(this.first);
        seconds.add(this.second);
    }

    /**
     * Leaves first and second null and both lists empty.
     */
    public StringPair() {
    }
}
