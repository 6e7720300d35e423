// Stand-in for the Facebook SDK (not served): FacebookException.
package com.facebook;

public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
