/*
 * Robolectric unit tests for custom views and adapters, each run on its own against a bare
 * Activity. HeaderGridAdapter is checked by position: headers and filler cells are put between
 * plain items so that every header starts a row of its own. ChoiceAdapter is checked for which
 * rows are ticked and where the control sits for END and START alignment. MeasureTargetLayout is
 * checked for taking its height from another view. GestureImageView gets fake touch sequences: a
 * two-finger pinch, a one-finger drag while zoomed in, and a short tap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.ece.owngallery.ui.helpercomponent.GestureImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import appalert.mygallery.photos.gallery.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * A bare Activity that has been set up gives every test a context, and a window for the
     * gesture view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void headerGridPutsEachHeaderOnARowOfItsOwn() {
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        // The grid is measured at 300 wide with 3 columns, so the adapter knows the row width it
        // has to fill.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        ArrayAdapter<String> items = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c", "d", "e"));
        HeaderGridAdapter adapter = new HeaderGridAdapter(activity, items, R.layout.grid_item_header, R.id.header_layout, R.id.header);
        adapter.attachTo(grid);
        // Each HeaderItem pairs the index of the first item under the header with the header's
        // text: Monday comes before item 0 and Tuesday before item 2.
        adapter.setItems(new HeaderGridAdapter.HeaderItem[]{
                new HeaderGridAdapter.HeaderItem(0, "Monday"), new HeaderGridAdapter.HeaderItem(2, "Tuesday")});

        // Monday, two fillers, a, b, a filler, Tuesday, two fillers, c, d, e
        assertEquals(12, adapter.getCount());
        // Positions 0 to 2 are Monday and its two fillers, so item 0 ("a") is at position 3. Item
        // 2 ("c") comes after a, b, one filler and Tuesday's row of 3, at position 9.
        assertEquals("a", adapter.getItem(3));
        assertEquals("c", adapter.getItem(9));
        // Position 5 is the filler that completes the a, b row and can't be tapped; position 4
        // holds b and can.
        assertFalse(adapter.isEnabled(5));
        assertTrue(adapter.isEnabled(4));
        // Position 6 is Tuesday's header cell, built from the header layout with its text in
        // R.id.header.
        View header = adapter.getView(6, null, grid);
        assertEquals("Tuesday", ((TextView) header.findViewById(R.id.header)).getText().toString());
        // The last position, 11, maps to item "e" and uses the wrapped ArrayAdapter's plain text
        // view.
        assertEquals("e", ((TextView) adapter.getView(11, null, grid)).getText().toString());
    }

    private ChoiceDialog dialog(ChoiceDialog.ListType type) {
        ChoiceDialog.Builder builder = new ChoiceDialog.Builder(activity);
        builder.items = new CharSequence[]{"Name", "Date"};
        // selectedIndex 1 marks "Date" as the chosen row in single-choice mode.
        builder.selectedIndex = 1;
        return new ChoiceDialog(builder, type);
    }

    @Test
    public void singleChoiceRowsCheckTheSelectedIndexAndEndAlignmentPutsTheControlLast() {
        ChoiceAdapter adapter = new ChoiceAdapter(dialog(ChoiceDialog.ListType.SINGLE), R.layout.choice_item_single, Alignment.END);
        FrameLayout parent = new FrameLayout(activity);

        ViewGroup first = (ViewGroup) adapter.getView(0, null, parent);
        ViewGroup second = (ViewGroup) adapter.getView(1, null, parent);

        assertEquals(2, adapter.getCount());
        // Each row is tagged with its index and text, joined by a colon.
        assertEquals("1:Date", second.getTag());
        assertFalse(((RadioButton) first.findViewById(R.id.control)).isChecked());
        assertTrue(((RadioButton) second.findViewById(R.id.control)).isChecked());
        // With END alignment the control is the row's second child, after the text. The row's
        // gravity also contains the END bits.
        assertTrue(second.getChildAt(1) instanceof CompoundButton);
        assertEquals(android.view.Gravity.END, ((LinearLayout) second).getGravity() & android.view.Gravity.END);
    }

    @Test
    public void multiChoiceRowsCheckEverySelectedIndexAndStartKeepsTheControlFirst() {
        ChoiceDialog dialog = dialog(ChoiceDialog.ListType.MULTI);
        // Multi-choice rows read the selectedIndices set rather than selectedIndex, so index 0 is
        // added here.
        dialog.selectedIndices.add(0);
        ChoiceAdapter adapter = new ChoiceAdapter(dialog, R.layout.choice_item_multi, Alignment.START);
        FrameLayout parent = new FrameLayout(activity);

        ViewGroup first = (ViewGroup) adapter.getView(0, null, parent);
        ViewGroup second = (ViewGroup) adapter.getView(1, null, parent);

        assertTrue(((CheckBox) first.findViewById(R.id.control)).isChecked());
        assertFalse(((CheckBox) second.findViewById(R.id.control)).isChecked());
        // With START alignment the control stays the row's first child.
        assertTrue(first.getChildAt(0) instanceof CompoundButton);
        assertEquals("Name", ((TextView) first.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void measureTargetLayoutTakesItsTargetsHeight() {
        View target = new View(activity);
        target.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(77, View.MeasureSpec.EXACTLY));
        MeasureTargetLayout layout = new MeasureTargetLayout(activity);
        layout.setMeasureTarget(target);

        layout.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(77, layout.getMeasuredHeight());
    }

    /**
     * Builds a two-pointer event with both fingers at y 300, at x 300 - spread and 300 + spread.
     * The fingers are 2 * spread apart, so a spread of 100 puts them 200 px apart.
     */
    private static MotionEvent twoFingers(int action, long down, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 300 + (i == 0 ? -spread : spread);
            coords[i].y = 300;
        }
        // Arguments after the coordinates are meta state and button state 0, x and y precision 1,
        // then device id, edge flags, source and flags 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void gestureImageZoomsWithAPinchPansWhileZoomedAndPassesATapOn() {
        GestureImageView image = new GestureImageView(activity);
        image.setImageBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        // The 300 by 300 bitmap sits in a 600 by 600 view, and layout() sets the bounds that the
        // matrix is worked out against.
        activity.setContentView(image, new ViewGroup.LayoutParams(600, 600));
        image.layout(0, 0, 600, 600);
        final boolean[] clicked = {false};
        image.setOnClickListener(v -> clicked[0] = true);

        long down = SystemClock.uptimeMillis();
        // The first finger goes down at x 200, which is where twoFingers puts finger 0 when the
        // spread is 100.
        image.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 300, 0));
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT makes this POINTER_DOWN for pointer index 1,
        // the second finger.
        image.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 100));
        // The spread grows in steps of 25 from 125 to 250, so the gap between the fingers goes
        // from 200 to 500 px, 2.5 times wider.
        for (int spread = 125; spread <= 250; spread += 25) {
            image.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, down, spread));
        }
        image.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 250));
        // The last finger lifts at x 50, which is finger 0's spot at a spread of 250, so no extra
        // movement is added.
        image.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 300, 0));
        float[] zoomed = new float[9];
        // A copy of the image matrix is taken so the scale and translation read here can be
        // compared after the pan.
        new Matrix(image.getImageMatrix()).getValues(zoomed);
        assertTrue(zoomed[Matrix.MSCALE_X] > 3f);

        long drag = SystemClock.uptimeMillis();
        image.onTouchEvent(MotionEvent.obtain(drag, drag, MotionEvent.ACTION_DOWN, 300, 300, 0));
        image.onTouchEvent(MotionEvent.obtain(drag, drag + 50, MotionEvent.ACTION_MOVE, 340, 300, 0));
        // Moving the finger 60 px to the right while zoomed in must raise the matrix's x
        // translation, and a drag must not count as a click.
        image.onTouchEvent(MotionEvent.obtain(drag, drag + 100, MotionEvent.ACTION_MOVE, 360, 300, 0));
        float[] panned = new float[9];
        image.getImageMatrix().getValues(panned);
        assertTrue(panned[Matrix.MTRANS_X] > zoomed[Matrix.MTRANS_X]);
        assertFalse(clicked[0]);

        long tap = SystemClock.uptimeMillis();
        image.onTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // Down and up 20 ms apart at the same point is a tap, which the view passes on to its
        // click listener.
        image.onTouchEvent(MotionEvent.obtain(tap, tap + 20, MotionEvent.ACTION_UP, 300, 300, 0));
        assertTrue(clicked[0]);
    }
}
