// Stand-in for the Facebook SDK (not served): SharePhotoContent (only its type is used).
package com.facebook.share.model;

public final class SharePhotoContent {
}
