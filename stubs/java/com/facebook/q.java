// Stand-in for the Facebook SDK (not served): GraphResponse.
package com.facebook;

public final class q {
}
