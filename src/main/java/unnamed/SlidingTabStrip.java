/*
 * Draws a colored indicator under the selected tab child and a border along the bottom edge.
 * onPageScrolled records the selected position and the fraction scrolled toward the next tab.
 * onDraw then slides and color-blends the indicator between those two tabs. Colors come from a
 * custom colorizer when one is set, otherwise from a default one that cycles through a color
 * array.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import appalert.mygallery.photos.gallery.utils.SlidingTabLayout;

public class SlidingTabStrip extends LinearLayout {

	/**
	 * At 0 dp the border rectangle has zero height, so nothing shows along the bottom.
	 */
	private static final int DEFAULT_THICKNESS_DP = 0;

	/**
	 * The theme foreground color with alpha 38 out of 255, about 15% opaque.
	 */
	private int defaultBottomBorderColor;

	private final DefaultTabColorizer defaultColorizer;
	private SlidingTabLayout.TabColorizer customColorizer;

	private final int bottomBorderThickness;
	private final Paint bottomBorderPaint;

	private final int selectedIndicatorThickness;
	private final Paint indicatorPaint;

	private int selectedPosition;
	private float selectedPositionOffset;

	public SlidingTabStrip(Context context) {
		this(context, null);
	}

	SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default; without this call the indicator would never be
		// drawn.
		setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;

		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		final int themeForegroundColor = outValue.data;

		defaultBottomBorderColor = setColorAlpha(themeForegroundColor, (byte)38);

		defaultColorizer = new DefaultTabColorizer();
		// A single default color, so every position gets it, since any position mod 1 is 0.
		defaultColorizer.setColors(0xFF33b5e5);

		bottomBorderThickness = (int) (DEFAULT_THICKNESS_DP * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(defaultBottomBorderColor);

		// 3 dp, which is 6 pixels at density 2.
		selectedIndicatorThickness = (int) (3 * density);
		indicatorPaint = new Paint();
	}

	private static int setColorAlpha(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Weights color1 by ratio and color2 by the rest, and drops alpha so the result is opaque; at
	 * ratio 0.25, reds 200 and 0 give red 50.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		final float inverseRatio = 1f - ratio;
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.rgb((int) r, (int) g, (int) b);
	}

	public void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
		customColorizer = customTabColorizer;
		invalidate();
	}

	/**
	 * Needs at least one color, because an empty array makes the modulo in getIndicatorColor
	 * divide by zero. The array is stored as passed.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		// Make sure that the custom colorizer is removed
		SlidingTabStrip.this.customColorizer = null;
		defaultColorizer.setColors(colors);
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset) {
		selectedPosition = position;
		// The offset runs from 0 at the current tab toward 1 at the next.
		selectedPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();
		final SlidingTabLayout.TabColorizer tabColorizer;
		if (customColorizer != null) {
			tabColorizer = customColorizer;
		} else {
			tabColorizer = defaultColorizer;
		}

		// Thick colored underline below the current selection
		if (childCount > 0) {
			// selectedPosition must be a valid child index; otherwise getChildAt returns null and
			// the next line throws.
			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);

			if (selectedPositionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
				// Blends only when the colors differ, giving the next tab's color the weight of
				// the offset.
				if (color != nextColor) {
					color = blendColors(nextColor, color, selectedPositionOffset);
				}

				// Draw the selection partway between the tabs
				View nextTitle = getChildAt(selectedPosition + 1);
				// Both edges are interpolated linearly: at offset 0.5, a current tab spanning
				// 0–100 and a next tab spanning 100–250 give 50–175.
				left = (int) (selectedPositionOffset * nextTitle.getLeft() +
						(1.0f - selectedPositionOffset) * left);
				right = (int) (selectedPositionOffset * nextTitle.getRight() +
						(1.0f - selectedPositionOffset) * right);
			}

			indicatorPaint.setColor(color);

			canvas.drawRect(left, height - selectedIndicatorThickness, right,
					height, indicatorPaint);
		}

		// Thin underline along the entire bottom edge
		canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
	}

	private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
		private int[] colors;

		@Override public final int getIndicatorColor(int position) {
			// Cycles through the colors; with three colors, position 4 uses colors[1].
			return colors[position % colors.length];
		}

		void setColors(int... colors) {
			this.colors = colors;
		}
	}

}
