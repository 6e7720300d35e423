// Stand-in for the LinkedIn mobile SDK (not served): AuthListener (a() = onAuthSuccess, a(d) = onAuthError).
package com.h.b.c;

public interface c {
    void a();

    void a(com.h.b.a.d error);
}
