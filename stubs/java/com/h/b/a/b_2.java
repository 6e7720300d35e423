// Stand-in for the LinkedIn mobile SDK (not served): LIApiError.
package com.h.b.a;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
