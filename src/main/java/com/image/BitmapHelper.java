package com.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.content.Intent;
import android.widget.ImageView;

/**
 * Shows a photo returned by ImagePicker in the given view and returns it.
 */
public final class BitmapHelper {

    private BitmapHelper() {
    }

    /** The camera's thumbnail, from the result's "data" extra. */
    public static Bitmap loadCameraImage(Intent data, ImageView imageView, Context context) {
        // Without an output uri the camera app returns only a small thumbnail in this extra.
        Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
        imageView.setImageBitmap(bitmap);
        return bitmap;
    }

    /** The gallery picture, read from the file the result's MediaStore uri names. */
    public static Bitmap loadGalleryImage(Intent data, ImageView imageView, Context context) {
        String[] columns = {MediaStore.Images.Media.DATA};
        // Asks only for the file path column of the picked row.
        Cursor cursor = context.getContentResolver().query(data.getData(), columns, null, null, null);
        String path = null;
        // With no cursor or no row the path stays null, and the view is set to no picture.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(columns[0]));
            }
            cursor.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Half width and height, a quarter of the pixels, e.g. 4000x3000 decodes as 2000x1500.
        options.inSampleSize = 2;
        // decodeFile gives null for an unreadable file, which also clears the view.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path, options);
        imageView.setImageBitmap(bitmap);
        return bitmap;
    }
}
