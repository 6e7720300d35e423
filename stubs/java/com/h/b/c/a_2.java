// Stand-in for the LinkedIn mobile SDK (not served): ApiListener (a(b_2) = onApiSuccess, a(LIApiError) = onApiError).
package com.h.b.c;

public interface a_2 {
    void a(b_2 response);

    void a(com.h.b.a.b_2 error);
}
