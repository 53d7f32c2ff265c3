/*
 * Glide transformation that runs a BrightnessFilter set to the given level.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class BrightnessTransformation extends FilterTransformation {

    private float brightness;

    public BrightnessTransformation(Context context, float brightness) {
        // Uses Glide's shared bitmap pool.
        this(context, Glide.get(context).getBitmapPool(), brightness);
    }

    public BrightnessTransformation(Context context, BitmapPool pool, float brightness) {
        super(context, pool, new BrightnessFilter());

        this.brightness = brightness;

        ((BrightnessFilter) getFilter()).setBrightness(this.brightness);
    }

    /**
     * Glide uses the id in its cache key, so including the value keeps results for different
     * levels apart.
     */
    @Override public String getId() {
        return "BrightnessFilterTransformation(brightness=" + brightness + ")";
    }


}
