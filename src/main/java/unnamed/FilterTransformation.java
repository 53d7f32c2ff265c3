/*
 * Applies an ImageFilter to each bitmap Glide passes through transform. It builds a fresh
 * ImageFilterProcessor per call and wraps the filtered bitmap in a resource tied to the bitmap
 * pool. Subclasses configure the filter through getFilter and may override getId.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Runs the given ImageFilter over the request's bitmap and wraps the result in a BitmapResource
 * bound to the pool.
 */
public class FilterTransformation implements Transformation<Bitmap> {
    private Context context;
    private BitmapPool pool;
    private ImageFilter filter;

    public FilterTransformation(Context context, BitmapPool pool, ImageFilter filter) {
        // Keeps the application context, so the transformation does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.pool = pool;
        this.filter = filter;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> image, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the output size is whatever the processor returns.
        Bitmap bitmap = image.get();

        ImageFilterProcessor builder = new ImageFilterProcessor(context);
        builder.setImage(bitmap);
        builder.setFilter(filter);

        return BitmapResource.obtain(builder.getFilteredBitmap(), pool);
    }

    @Override public String getId() {
        // The simple class name is the cache id, so instances of one class with different filter
        // settings share it unless a subclass overrides getId.
        return getClass().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    public <T> T getFilter() {
        return (T) filter;
    }
}
