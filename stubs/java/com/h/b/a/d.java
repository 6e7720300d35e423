// Stand-in for the LinkedIn mobile SDK (not served): LIAuthError (error code, message).
package com.h.b.a;

public class d extends Exception {
    public final String a;

    public d(String errorCode, String message) {
        super(message);
        this.a = errorCode;
    }
}
