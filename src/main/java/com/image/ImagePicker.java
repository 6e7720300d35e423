package com.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Lets the user take a profile photo with the camera (result 1016, thumbnail in the "data" extra)
 * or pick one from the gallery (result 1017, a MediaStore uri). The result goes to the activity,
 * which hands it to its fragments.
 */
public final class ImagePicker {

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery one.
     */
    public static final int REQUEST_CAMERA = 1016;
    public static final int REQUEST_GALLERY = 1017;

    private ImagePicker() {
    }

    public static void pickImage(final Context context) {
        // The context must be an Activity; any other context fails this cast.
        final Activity activity = (Activity) context;
        new AlertDialog.Builder(activity)
                .setTitle("Profile photo")
                .setItems(new CharSequence[]{"Take Photo", "Choose from Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item order matters: index 0 is the camera, any other index the gallery.
                        if (which == 0) {
                            // Started from the activity, so the result comes back to the activity,
                            // not to a fragment.
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                        }
                    }
                })
                .show();
    }
}
