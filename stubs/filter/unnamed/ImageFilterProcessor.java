/*
 * Stand-in for the GPU image filter renderer, which can't run here: it applies the filter to a
 * copy of the image's pixels on the CPU.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageFilterProcessor {

    private Bitmap image;
    private ImageFilter filter;

    public ImageFilterProcessor(Context context) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getFilteredBitmap() {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = filter.filterPixel(pixels[i]);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
