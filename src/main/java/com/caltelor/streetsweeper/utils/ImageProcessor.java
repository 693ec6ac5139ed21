package com.caltelor.streetsweeper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Reads a camera photo's EXIF orientation and turns the decoded image upright.
 */
public class ImageProcessor {

    private static final String TAG = "ImageProcessor";

    /**
     * Degrees (0, 90, 180 or 270) the photo at imagePath must be turned clockwise to stand
     * upright, from its EXIF orientation tag. A file that cannot be read, or has no tag, gives 0.
     */
    public static int getCameraPhotoOrientation(Context context, String imagePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read EXIF of " + imagePath, e);
        }
        return rotate;
    }

    /**
     * Returns bitmap turned by the EXIF orientation of the file at imagePath. With no turn needed
     * the same bitmap is returned.
     */
    public static Bitmap rotateImage(String imagePath, Bitmap bitmap) {
        int rotate = getCameraPhotoOrientation(null, imagePath);
        if (rotate == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
