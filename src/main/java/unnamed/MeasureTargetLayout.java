/*
 * LinearLayout whose height, once a target view is set, is forced to that view's measured height.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class MeasureTargetLayout extends LinearLayout {

    public MeasureTargetLayout(Context context) {
        super(context);
    }

    private View measureTarget;

    public void setMeasureTarget(View view) {
        measureTarget = view;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = heightMeasureSpec;
        if (measureTarget != null) {
            // Uses the target's last measured height, so the target must be measured first; before
            // that the height is 0.
            height = MeasureSpec.makeMeasureSpec(measureTarget.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, height);
    }
}
