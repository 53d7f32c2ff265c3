/*
 * Adapts a placement into a full-screen interstitial shown in its own activity. loadAd takes one
 * of two paths, depending on whether the placement's "data" object has a "markup" key. Markup is
 * validated, loaded into a MarkupAdView and reported loaded at once. Any other placement goes to a
 * NativeAdLayout, whose callbacks set loaded, record the orientation and register the layout in
 * the shared static map. show() must follow a successful load: it locks the activity to the
 * current rotation along the requested axis and picks the view type by whether the map holds this
 * adapter's id.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.facebook.ads.InterstitialAdActivity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class InterstitialAdapter extends BaseAdAdapter {
  /**
   * Registry of rendered native layouts, keyed by adapter id. Entries are added only when a native
   * layout renders and removed on dismissal or when the adapter is destroyed. show() uses the
   * presence of an entry to choose between the NATIVE and DISPLAY view types.
   */
  private static final ConcurrentMap<String, NativeAdView> instances =
      new ConcurrentHashMap<String, NativeAdView>();

  /**
   * Random for each adapter, so each instance gets its own registry key; show() also sends it as
   * the "uniqueId" extra.
   */
  private final String uniqueId = UUID.randomUUID().toString();
  private MarkupAdView markupView;
  private AdListener listener;
  private Context context;
  /**
   * Set only by a completed load on either path; show() refuses to run while it is false.
   */
  private boolean loaded = false;
  /**
   * Stays null on the markup path unless params carry "orientation"; a null value falls through to
   * the portrait branch of computeOrientation().
   */
  private Orientation orientation;
  private MarkupData markupData;

  /**
   * Returns null until this id's native layout has rendered, and again after dismissal or
   * destroy().
   */
  public static NativeAdView getAdById(String uniqueId) {
    return instances.get(uniqueId);
  }

  /**
   * Combines the requested axis with the display's current rotation, so the ad keeps whichever way
   * up the device is held. For example, HORIZONTAL at ROTATION_270 gives reverse landscape, while
   * VERTICAL at ROTATION_90 takes the default case and gives portrait, because only ROTATION_180
   * reverses portrait.
   */
  private int computeOrientation() {
    int value;
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int rotation = wm.getDefaultDisplay().getRotation();
    if (orientation == Orientation.UNSPECIFIED) {
      value = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    } else if (orientation == Orientation.HORIZONTAL) {
      switch (rotation) {
      case Surface.ROTATION_180:
      case Surface.ROTATION_270:
        value = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        break;
      default:
        value = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
      }
    } else {
      switch (rotation) {
      case Surface.ROTATION_180:
        value = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        break;
      default:
        value = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      }
    }
    return value;
  }

  @Override
  public void loadAd(final Context context, final AdListener listener, Map<String, Object> placementData, final AdLoadOptions options) {
    this.context = context;
    this.listener = listener;
    // The cast requires "data" to be a JSONObject; a "markup" key selects the markup path, and
    // anything else selects the native path.
    JSONObject jsonObject = (JSONObject) placementData.get("data");
    if (jsonObject.has("markup")) {
      markupData = MarkupData.fromJson(jsonObject);
      // Invalid markup reports INVALID_MARKUP and leaves loaded false, so a later show() fails
      // with NOT_LOADED.
      if (MarkupValidator.isInvalid(context, markupData)) {
        this.listener.onAdError(this, AdError.INVALID_MARKUP);
        return;
      }
      markupView = new MarkupAdView(context, uniqueId, this, this.listener);
      markupView.load();
      Map<String, String> params = markupData.getParams();
      if (params.containsKey("orientation")) {
        // The param must parse as an integer or parseInt throws; "2" gives HORIZONTAL and any
        // other number gives VERTICAL.
        orientation = Orientation.fromValue(Integer.parseInt(params.get("orientation")));
      }
      loaded = true;
      if (this.listener != null) {
        this.listener.onAdLoaded(this);
      }
      return;
    }
    final NativeAdLayout layout = new NativeAdLayout();
    // The native load completes asynchronously; these callbacks turn layout events into adapter
    // events on the stored listener.
    layout.loadAd(context, new AdEventListener() {
      @Override
      public void onAdLoaded(Ad ad) {
        loaded = true;
        if (InterstitialAdapter.this.listener != null) {
          InterstitialAdapter.this.listener.onAdLoaded(InterstitialAdapter.this);
        }
      }

      @Override
      public void onAdRendered(Ad ad, View rendered) {
        orientation = layout.getOrientation();
        // Registering here, rather than on load, is what makes show() choose the NATIVE view type
        // for this id.
        instances.put(uniqueId, layout);
      }

      @Override
      public void onError(Ad ad, AdError error) {
        InterstitialAdapter.this.listener.onAdError(InterstitialAdapter.this, error);
      }

      @Override
      public void onAdClicked(Ad ad) {
        InterstitialAdapter.this.listener.onAdClicked(InterstitialAdapter.this, "", true);
      }

      @Override
      public void onAdImpression(Ad ad) {
        InterstitialAdapter.this.listener.onAdImpression(InterstitialAdapter.this);
        // A single impression is reported to the listener twice: once as an impression and once as
        // a log event.
        InterstitialAdapter.this.listener.onAdLogged(InterstitialAdapter.this);
      }

      @Override
      public void onAdDismissed(Ad ad) {
        // The entry is removed before the listener is notified, so getAdById() no longer returns
        // the dismissed layout.
        instances.remove(uniqueId);
        InterstitialAdapter.this.listener.onAdDismissed(InterstitialAdapter.this);
      }
    }, placementData, options);
  }

  @Override
  public void destroy() {
    instances.remove(uniqueId);
    if (markupView != null) {
      markupView.destroy();
    }
  }

  @Override
  public boolean show() {
    if (!loaded) {
      if (listener != null) {
        listener.onAdError(this, AdError.NOT_LOADED);
      }
      return false;
    }
    Intent intent = new Intent(context, AdActivity.class);
    // The orientation is fixed at show time from the rotation at that moment; later rotation does
    // not change the extra.
    intent.putExtra("predefinedOrientationKey", computeOrientation());
    intent.putExtra("uniqueId", uniqueId);
    if (instances.containsKey(uniqueId)) {
      intent.putExtra("viewType", AdActivity.ViewType.NATIVE);
    } else {
      intent.putExtra("viewType", AdActivity.ViewType.DISPLAY);
      markupData.addToIntent(intent);
    }
    // The stored context need not be an activity, and Android only starts an activity from a
    // non-activity context as a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // Fall back to the SDK's interstitial activity
      intent.setClass(context, InterstitialAdActivity.class);
      // A failure of this second start is not caught and reaches the caller of show().
      context.startActivity(intent);
    }
    return true;
  }

  public enum Orientation {
    UNSPECIFIED,
    VERTICAL,
    HORIZONTAL;

    public static Orientation fromValue(int orientation) {
      // Only 2 maps to HORIZONTAL; every other value, such as 0 or 1, gives VERTICAL, so parsing
      // never yields UNSPECIFIED.
      return orientation == 2 ? HORIZONTAL : VERTICAL;
    }
  }
}
