package unnamed;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class FilterFactory {

    /**
     * The teeth whitening filter: it lifts every channel and blue the most, so yellowish pixels come
     * out lighter and less yellow.
     */
    public ColorFilter createFilter(Context context) {
        return new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1.05f, 0, 0, 0, 15,
                0, 1.05f, 0, 0, 15,
                0, 0, 1.15f, 0, 45,
                0, 0, 0, 1, 0}));
    }
}
