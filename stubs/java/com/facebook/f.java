// Stand-in for the Facebook SDK (not served): FacebookCallback (a(T) = onSuccess, a() = onCancel, a(i) = onError).
package com.facebook;

public interface f<T> {
    void a(T result);

    void a();

    void a(i error);
}
