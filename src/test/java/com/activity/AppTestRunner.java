package com.activity;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner of the app's tests and start: it loads Apache HttpClient (the photo upload's
 * DefaultHttpClient + httpmime) from the test class path instead of the few old org.apache.http classes
 * android-all carries (its SSLSocketFactory does not fit HttpClient 4.5 and breaks every https request).
 * Needs httpclient/httpmime ahead of android-all in the pom's dependency order.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes under org.apache.http. stay out of Robolectric's instrumented set, so they load
        // from the test class path in its dependency order.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
