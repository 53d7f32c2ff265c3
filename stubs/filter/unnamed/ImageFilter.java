/*
 * Stand-in for the GPU image filter renderer's filter base class, which can't run here: each
 * filter works on one ARGB pixel at a time on the CPU.
 */
package unnamed;

public abstract class ImageFilter {

    /** Returns the filtered colour of one ARGB pixel. */
    public abstract int filterPixel(int argb);
}
