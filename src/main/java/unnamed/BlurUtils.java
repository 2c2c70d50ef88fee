package unnamed;

import android.graphics.Bitmap;

public class BlurUtils {

    /**
     * Returns src blurred with the given radius: three box blurs of width 2 * radius + 1 over rows
     * and columns, which together come close to a Gaussian. Pixels beyond the edges repeat the edge,
     * so the radius may exceed the image. When canReuseInBitmap is true and src is mutable, src
     * itself is blurred and returned.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            blurRows(pixels, transposed, width, height, radius);
            blurRows(transposed, pixels, height, width, radius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Box-blurs each row of src (width by height) and writes the result transposed into dst, so
     * that a second call with the sizes swapped blurs the columns and restores the orientation.
     */
    private static void blurRows(int[] src, int[] dst, int width, int height, int radius) {
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, src[row + Math.min(Math.max(i, 0), width - 1)], 1);
            }
            for (int x = 0; x < width; x++) {
                dst[x * height + y] = sum[0] / size << 24 | sum[1] / size << 16 | sum[2] / size << 8 | sum[3] / size;
                add(sum, src[row + Math.min(x + radius + 1, width - 1)], 1);
                add(sum, src[row + Math.max(x - radius, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 255);
        sum[2] += sign * (pixel >> 8 & 255);
        sum[3] += sign * (pixel & 255);
    }
}
