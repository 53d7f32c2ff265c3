package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Runs the given ImageFilter over the request's bitmap and wraps the result in a BitmapHolder
 * bound to the pool.
 */
public class FilterTransformation implements ImageTransformation<Bitmap> {
    private Context context;
    private ReusableBitmapPool pool;
    private ImageFilter filter;

    public FilterTransformation(Context context, ReusableBitmapPool pool, ImageFilter filter) {
        // Keeps only the application context, so a held transformation does not retain an
        // Activity.
        this.context = context.getApplicationContext();
        this.pool = pool;
        this.filter = filter;
    }

    @Override
    public ImageRequest<Bitmap> transform(ImageRequest<Bitmap> image, int outWidth, int outHeight) {
        Bitmap bitmap = image.get();

        // A new processor is created for each call, while the same filter instance is reused every
        // time.
        ImageFilterProcessor builder = new ImageFilterProcessor(context);
        builder.setImage(bitmap);
        builder.setFilter(filter);

        return BitmapHolder.obtain(builder.getFilteredBitmap(), pool);
    }

    @Override public String getId() {
        return getClass().getSimpleName();
    }

    /**
     * The caller chooses T. A mismatched type throws ClassCastException where the result is
     * assigned.
     */
    @SuppressWarnings("unchecked")
    public <T> T getFilter() {
        return (T) filter;
    }
}
