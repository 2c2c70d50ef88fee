package unnamed;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class FilterFactory {

    /**
     * The teeth whitening filter: it takes most of the colour out, which removes the yellow, and
     * lifts every channel, so yellowish pixels come out lighter and less yellow.
     */
    public ColorFilter createFilter(Context context) {
        ColorMatrix whitening = new ColorMatrix();
        whitening.setSaturation(0.4f);
        whitening.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, 30,
                0, 1, 0, 0, 30,
                0, 0, 1, 0, 30,
                0, 0, 0, 1, 0}));
        return new ColorMatrixColorFilter(whitening);
    }
}
