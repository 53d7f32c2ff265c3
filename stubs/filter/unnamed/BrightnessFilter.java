/*
 * Stand-in for the GPU image filter renderer's brightness filter: adds the brightness (-1 to 1)
 * to each colour channel, on the CPU.
 */
package unnamed;

import android.graphics.Color;

public class BrightnessFilter extends ImageFilter {

    private float brightness;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public int filterPixel(int argb) {
        int shift = Math.round(brightness * 255);
        return Color.argb(Color.alpha(argb), clamp(Color.red(argb) + shift),
                clamp(Color.green(argb) + shift), clamp(Color.blue(argb) + shift));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
