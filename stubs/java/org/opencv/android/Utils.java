// Stand-in for OpenCV's Android bridge (not served for the JVM): copies the pixels of an ARGB_8888
// bitmap to and from a CV_8UC4 Mat in RGBA order.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[i * 4] = (byte) (pixels[i] >> 16);
            rgba[i * 4 + 1] = (byte) (pixels[i] >> 8);
            rgba[i * 4 + 2] = (byte) pixels[i];
            rgba[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * This stub always reads four bytes per pixel in RGBA order, whereas OpenCV's matToBitmap also
     * accepts one- and three-channel Mats.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols();
        int height = mat.rows();
        Mat rgba = mat.isContinuous() ? mat : mat.clone();
        byte[] data = new byte[width * height * 4];
        rgba.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (data[i * 4 + 3] & 255) << 24 | (data[i * 4] & 255) << 16
                    | (data[i * 4 + 1] & 255) << 8 | (data[i * 4 + 2] & 255);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
