/*
 * Builds and arranges the views of a native interstitial inside the hosting AdActivity. buildViews
 * reads the ad JSON in data and creates the close button, optional CTA, title, subtitle, icon and
 * ad-choices view, all as components of adView, and records the requested orientation. onCreate
 * runs later with the activity: it installs the back-press callback, hands adView to the listener,
 * lays the views out for the current configuration and shows the content. onConfigurationChanged
 * repeats the layout step. setListener must be called before onCreate, and buildViews must run
 * first, because layout positions the views it created around the video view's id.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdLayout extends BaseNativeAdView implements NativeAdView {
  private CloseButton closeButton;
  private AdIconView iconView;
  private Listener listener;
  private CtaButton ctaButton;
  /**
   * Set in onCreate; until then the finish listener has no activity to close.
   */
  private Activity activity;

  private TextLabel titleView;
  private TextLabel subtitleView;
  private InterstitialAdapter.Orientation orientation = InterstitialAdapter.Orientation.UNSPECIFIED;

  /**
   * Registered on adView's event bus in buildViews; an ActivityFinishEvent closes the hosting
   * activity once onCreate has stored it.
   */
  private final EventListener<ActivityFinishEvent> finishListener = new EventListener<ActivityFinishEvent>() {
    @Override
    public Class<ActivityFinishEvent> getEventClass() {
      return ActivityFinishEvent.class;
    }

    @Override
    public void onEvent(ActivityFinishEvent event) {
      if (activity != null) {
        activity.finish();
      }
    }
  };

  /**
   * Returns true only when a close button exists and is enabled, and false while it is missing or
   * disabled.
   */
  private AdActivity.BackPressedCallback backPressedHandler = new AdActivity.BackPressedCallback() {
    @Override
    public boolean onBackPressed() {
      return (closeButton != null && !closeButton.isDisabled());
    }
  };

  /**
   * Portrait anchors every view to the video view; any other value, including undefined, pins
   * views to the parent's edges. Margins are density-scaled dp, while padding values are raw
   * pixels. At density 2.0 the close button's top margin is -108 px, pulling it up over the
   * video's bottom-right corner.
   */
  private void layoutForOrientation(int orientation) {
    float density = context.getResources().getDisplayMetrics().density;
    int primaryContentContainerId = adView.getVideoView().getId();
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.topMargin = (int) (-54 * density);
      // Below the video, but the negative margin lifts it back so it overlaps the video.
      params.addRule(RelativeLayout.BELOW, primaryContentContainerId);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      closeButton.setLayoutParams(params);
      closeButton.setPadding(0, 0, 0, 48);

      if (ctaButton != null) {
        params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Title sits above the video; subtitle is 32 dp below it and the CTA 82 dp below it, so
        // the three stack without overlapping.
        params.topMargin = (int) (82 * density);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, primaryContentContainerId);
        ctaButton.setLayoutParams(params);
      }

      if (titleView != null) {
        params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int)(12 * density);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ABOVE, primaryContentContainerId);
        titleView.setPadding(0, 0, 0, 0);
        titleView.setLayoutParams(params);
      }

      if (subtitleView != null) {
        params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(32 * density);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, primaryContentContainerId);
        subtitleView.setPadding(0, 0, 0, 0);
        subtitleView.setLayoutParams(params);
      }

      params = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.topMargin = (int)(8 * density);
      params.leftMargin = (int)(8 * density);
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params.addRule(RelativeLayout.BELOW, primaryContentContainerId);
      // The icon is only attached when it has no parent. Landscape removes it, so turning back to
      // portrait re-adds it, and repeated portrait layouts never add it twice.
      if (iconView != null) {
        iconView.setLayoutParams(params);
        if (iconView.getParent() == null) {
          adView.addView(iconView);
        }
      }
    } else {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      closeButton.setLayoutParams(params);
      closeButton.setPadding(0, 0, 0, 48);

      if (ctaButton != null) {
        params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = (int) (12 * density);
        params.rightMargin = (int) (12 * density);
        ctaButton.setLayoutParams(params);
      }

      if (titleView != null) {
        params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (12 * density);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleView.setPadding(32, 12, 16, 12);
        titleView.setLayoutParams(params);
      }

      if (subtitleView != null) {
        params = new RelativeLayout.LayoutParams(
            (int) (400 * density),
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        subtitleView.setPadding(32, 24, 32, 24);
        subtitleView.setLayoutParams(params);
      }

      if (iconView != null) {
        // Landscape shows no icon; removeViewInLayout detaches it without requesting a new layout
        // pass.
        adView.removeViewInLayout(iconView);
      }
    }
  }

  @Override
  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
  public void onCreate(Intent intent, Bundle bundle, AdActivity activity) {
    this.activity = activity;

    assert listener != null;
    assert closeButton != null;
    activity.setBackPressedCallback(backPressedHandler);

    // Pass view to listener
    listener.onNativeAdViewReady(adView);
    // Uses the activity's current configuration, so an ad opened in either orientation starts with
    // the matching arrangement.
    layoutForOrientation(this.activity.getResources().getConfiguration().orientation);

    showContent();
  }

  /**
   * Called again on each rotation; it only moves existing views and creates none.
   */
  public void onConfigurationChanged(Configuration configuration) {
    layoutForOrientation(configuration.orientation);
  }

  /**
   * The resume, pause, destroy and save hooks do no work for this layout.
   */
  @Override
  public void onResume() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
  protected void buildViews() throws JSONException {
    adView.getEventBus().register(finishListener);
    adView.addComponent(new BehaviorTracker(context));
    adView.addComponent(new VideoBehavior(context));
    // "context" is required, and getJSONObject throws if it is absent; optString yields an empty
    // string for a missing "orientation", which leaves the default UNSPECIFIED.
    JSONObject contextData = data.getJSONObject("context");
    String orientationStr = contextData.optString("orientation");
    if (!orientationStr.isEmpty()) {
      // parseInt throws NumberFormatException on a non-numeric value.
      orientation = InterstitialAdapter.Orientation.fromValue(Integer.parseInt(orientationStr));
    }

    // Video view
    int primaryContentContainerId = View.generateViewId();
    // View.generateViewId needs API 17, hence the TargetApi annotation; this id is the anchor that
    // layoutForOrientation positions other views against.
    adView.getVideoView().setId(primaryContentContainerId);

    // Close button
    int screenOrientation = computeOrientation();
    // A negative computeOrientation() result skips creating the close button.
    if (screenOrientation >= 0) {
      closeButton = new CloseButton(context, screenOrientation);
      adView.addComponent(closeButton);
    }

    // CTA button
    if (this.data.has("cta") && !this.data.isNull("cta")) {
      // A present, non-null "cta" must carry string "url" and "text" fields, or getString throws.
      JSONObject action = this.data.getJSONObject("cta");
      ctaButton = new CtaButton(context,
          action.getString("url"),
          action.getString("text"));
      adView.addComponent(ctaButton);
    }

    // "text" is required; an empty or missing title or subtitle just omits that label.
    JSONObject text = this.data.getJSONObject("text");
    String title = text.optString("title");
    if (!title.isEmpty()) {
      titleView = new TextLabel(context, title, 18);
      adView.addComponent(titleView);
    }

    String subtitle = text.optString("subtitle");
    if (!subtitle.isEmpty()) {
      subtitleView = new TextLabel(context, subtitle, 16);
      adView.addComponent(subtitleView);
    }

    String iconUrl = getIconUrl();
    // A null icon URL means no icon; layoutForOrientation checks iconView for null.
    if (iconUrl != null) {
      iconView = new AdIconView(context, iconUrl);
      adView.addComponent(iconView);
    }

    float[] margin = new float[] { 0f, 8f, 0f, 0f };
    AdChoicesView adChoicesView = new AdChoicesView(context, "http://m.facebook.com/ads/ad_choices", "", margin);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The ad-choices view is pinned to the bottom-left corner in both orientations, since
    // layoutForOrientation never moves it.
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    adChoicesView.setLayoutParams(params);
    adView.addComponent(adChoicesView);

    // adView fills its parent so the parent-edge rules used in landscape refer to the whole screen
    // area.
    adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
  }

  /**
   * Read by InterstitialAdapter once the layout renders; it stays UNSPECIFIED unless buildViews
   * found an orientation string.
   */
  public InterstitialAdapter.Orientation getOrientation() {
    return orientation;
  }
}
