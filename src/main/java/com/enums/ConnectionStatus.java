/*
 * Four connection states, each printed by toString as its lowercase label instead of the constant
 * name.
 */
package com.enums;

public enum ConnectionStatus {

    PENDING("pending"),
    FRIEND("friend"),
    APROVE("approve"),
    CONNECT("connect");

    public String label;

    ConnectionStatus(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }
}
