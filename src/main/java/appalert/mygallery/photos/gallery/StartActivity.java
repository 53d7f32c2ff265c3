/*
 * Runs a start screen that shows a native ad in a container sized from the screen, preloads an
 * interstitial ad, and fills a grid with other apps to install. onCreate reads the display metrics
 * first, because setupAdContainer and dpToPx depend on them, and then starts the native ad load
 * and an AppListTask. The task fetches the catalog into appList on a background thread. Its
 * main-thread step then binds that list to the grid, where a tap opens the store page for the
 * chosen package. Back presses do nothing, so goNext and goExit are the ways off this screen.
 */
package appalert.mygallery.photos.gallery;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdChoicesView;
import unnamed.AdError;
import unnamed.AdEvent;
import unnamed.AppItem;
import unnamed.AppListAdapter;
import unnamed.BaseActivity;
import unnamed.ExitActivity;
import unnamed.InterstitialAd;
import unnamed.NativeAd;
import unnamed.NativeAdListener;

public class StartActivity extends BaseActivity {
    private static final String TAG = StartActivity.class.getSimpleName();
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    private AdChoicesView adView;
    private LinearLayout adContainer;
    private Context activityContext;
    private LayoutInflater inflater;
    private DisplayMetrics displayMetrics;
    private ViewGroup.LayoutParams adLayoutParams;
    Context appContext;
    GridView adGrid;
    boolean isLoading = false;
    /**
     * Starts with AppItem.loadAll() when online, then the background fetch appends catalog
     * entries; the grid adapter and its click handler both index into this list.
     */
    ArrayList<AppItem> appList = new ArrayList<>();
    LinearLayout adUnitView;
    /**
     * Base64 MD5 of the app's signing certificate, filled in onCreate; stays empty if the lookup
     * fails.
     */
    String signatureHash = "";
    /**
     * Screens no taller than this many pixels use a fixed 120 in dpToPx instead of the reported
     * xdpi.
     */
    int heightThreshold = 400;
    int screenHeight, screenWidth;
    LinearLayout contentLayout;
    boolean isBusy = false;
    private final Runnable clearBusy = new Runnable() {
        @Override
        public void run() {
            isBusy = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        appContext = this;
        signatureHash = getSignatureHash();
        loadInterstitialAd();


        displayMetrics = new DisplayMetrics();
        int permissionCheck = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) ;

        // Fills displayMetrics so that code reading it afterwards sees real values.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Offline, the no-internet view is shown and appList keeps its empty initial list; the
        // background task checks the network again before fetching.
        if (isNetworkAvailable()) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appList = AppItem.loadAll();
        } else {
            findViewById(R.id.nointernet).setVisibility(View.VISIBLE);

        }
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // setupAdContainer sizes the ad from screenHeight and calls dpToPx, which reads
        // displayMetrics, so both must be set before it runs.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        setupAdContainer();

        // The String[] becomes the task's params array itself, so the cast to String[] in
        // doInBackground succeeds.
        new StartActivity.AppListTask().execute(new String[]{""});
    }


    void setupAdContainer() {


        //Get Ad Container and Layout params
        adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        contentLayout = adContainer;
        adLayoutParams = adContainer.getLayoutParams();

        //Set Ad Layout Height to a third of the screen plus room for the ad's text and button
        int defHeight = dpToPx(50);
        activityContext = this;
        // Example: a 1920-pixel-tall screen with xdpi 320 gives 640 + 100 + 50 + 15 = 805 pixels;
        // defHeight / 2 uses integer division.
        adLayoutParams.height = screenHeight / 3 + defHeight + defHeight / 2 + 15;

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The inflater and activityContext must already be set here, because onAdLoaded uses both
        // when the ad arrives.
        loadNativeAd();


    }

    /**
     * Converts dp to pixels by scaling with xdpi / 160 rather than the density bucket; on screens
     * no taller than heightThreshold the factor is fixed at 120 / 160. Example: 50 dp at xdpi 320
     * gives round(50 * 2) = 100, and on a 400-pixel-tall screen it gives round(37.5) = 38.
     */
    public int dpToPx(int dp) {

        DisplayMetrics displayMetrics = this.displayMetrics;
        float pxValue = displayMetrics.xdpi;
        if (displayMetrics.heightPixels <= heightThreshold)
            pxValue = 120;

        int px = Math.round(dp * (pxValue / 160));

        Log.d("lkgjsldkjgdsfg  ", String.valueOf(displayMetrics.xdpi));
        Log.d("DENSITY_DEFAULT  ", String.valueOf(DisplayMetrics.DENSITY_MEDIUM));
        return px;
    }


    private void loadNativeAd() {
        nativeAd = new NativeAd(this, getString(R.string.native_placement));
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onError(AdEvent ad, AdError error) {
                Log.w("msg", "" + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(AdEvent ad) {

                // Ignores callbacks for any ad object other than the one currently held.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                nativeAd.markLoaded();
                // Inflating with a root attaches the layout to adContainer and returns that root,
                // so adUnitView is the container itself and populateAdView finds the ad views
                // inside it.
                adUnitView = (LinearLayout) inflater.inflate(R.layout.dailog_ad_unit, adContainer);
                populateAdView(nativeAd, adUnitView, activityContext);

                // The AdChoices mark goes first in the container, above the ad unit.
                if (adView == null) {
                    // Created only once, so a repeated load does not stack several AdChoices
                    // marks.
                    adView = new AdChoicesView(activityContext, nativeAd, true);


                    contentLayout.addView(adView, 0);
                }

                nativeAd.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        motionEvent.getAction();
                        // Returning false reports the touch as not consumed.
                        return false;
                    }
                });
            }

            @Override
            public void onAdClicked(AdEvent ad) {
            }
        };

        // The listener is attached before loadAd so that no load result is missed.
        nativeAd.setAdListener(adListener);

        nativeAd.loadAd();

    }

    /**
     * Fills the ad unit's icon, title, body, media and call-to-action button from nativeAd, then
     * registers the whole view so taps on it count as ad interactions.
     */
    protected void populateAdView(NativeAd nativeAd, LinearLayout view, Context activityContext) {
        ImageView adIcon = (ImageView) view.findViewById(R.id.nativeAdIcon1);
        TextView adBody = (TextView) view.findViewById(R.id.nativeAdBody1);
        TextView adTitle = (TextView) view.findViewById(R.id.nativeAdTitle1);
        MediaView adMedia = (MediaView) view.findViewById(R.id.nativeAdMedia1);
        Button button = (Button) view.findViewById(R.id.nativeAdCallToAction1);
        button.setText(nativeAd.getCallToAction());
        button.setVisibility(View.VISIBLE);

        adTitle.setText(nativeAd.getTitle());
        adBody.setText(nativeAd.getBody());

        // Setting the ad icon.
        NativeAd.loadImage(nativeAd.getIcon(), adIcon);

        // The media height follows the screen width and the ad's aspect ratio
        NativeAd.AdSize adSize = nativeAd.getAspectSize();
        int width = adSize.getWidth(); // Original width of the ad
        int height = adSize.getHeight(); // Original height of the ad

        //An object namely display defined to access native screen properties
        Display display = ((WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        //A screen metric positioned for native display
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels; // This will provide you the width of the device on which user will see the ad

        // Example: a 1200x628 ad on a 1080x1920 screen gives (1080 / 1200) * 628 = 565.2,
        // truncated to 565, which is below the cap of 640; the division is done in double.
        int screenHeight = displayMetrics.heightPixels; // This will provide you the height of the device on which user will see the ad

        // Scale the height to the screen width, but at most a third of the screen height
        adMedia.setLayoutParams(
                new LinearLayout.LayoutParams(
                        screenWidth,
                        Math.min(((int) (((double) screenWidth / width) * height))
                                , screenHeight / 3)));


        adMedia.setNativeAd(nativeAd);


        // Register the ad layout for interaction.
        nativeAd.registerViewForInteraction(view);
    }


    public void goNext(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Finishes this screen and, on Lollipop and later, removes its task from recents. It sends the
     * task to the background, then starts ExitActivity alone in a fresh, cleared task that is kept
     * out of recents.
     */
    public void goExit(View view) {
        this.finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            this.finishAndRemoveTask();
        this.moveTaskToBack(true);
        Intent i = new Intent(this, ExitActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

    }

    /**
     * Does nothing, so the back key cannot close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Hashes each signing certificate with MD5 and Base64-encodes it; if there are several, the
     * last one wins. Flag 0 is Base64.DEFAULT, which ends the output with a newline, hence the
     * trim. Any failure is logged and the method returns an empty string.
     */
    private String getSignatureHash() {
        String hash = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(signature.toByteArray());
                hash = new String(Base64.encode(md.digest(), 0));
            }
            hash = hash.trim();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return hash;
    }


    /**
     * Posts the package name as form field pid to the catalog URL, which the catalog.url system
     * property can override, and appends one AppItem per entry of the reply's app_list array. It
     * runs on the AsyncTask worker thread. Every exception is caught and logged, so a failed
     * request or a malformed reply leaves appList with whatever entries were added before the
     * failure.
     */
    public void fetchAppList() {
        //http request
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(System.getProperty("catalog.url", "http://apps-catalog.example/www/app_alert.php"));

            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair("pid", getPackageName()));
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }
            HttpResponse response = null;
            try {
                response = httpclient.execute(httpPost);


            } catch (IOException e) {
                e.printStackTrace();
            }

            String responseText = EntityUtils.toString(response.getEntity());
            Log.w("msg", responseText.toString() + "");
            JSONObject jobj = null;
            try {
                jobj = new JSONObject(responseText);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each entry needs app_name, package_name and infinity_icon; getString throws if one
            // is missing, which ends the loop and keeps the earlier entries.
            JSONArray jMainArray = jobj.getJSONArray("app_list");
            for (int i = 0; i < jMainArray.length(); i++) {
                JSONObject jobj1 = jMainArray.getJSONObject(i);

                String appName = jobj1.getString("app_name");
                String packageName = jobj1.getString("package_name");
                String iconUrl = jobj1.getString("infinity_icon");

                AppItem appItem = new AppItem();
                appItem.setAppName(appName);
                appItem.setPackageName(packageName);
                appItem.setIconUrl(iconUrl);
                appList.add(appItem);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 112 is handled; other codes get just the superclass call.
            case 112: {

                boolean result2 = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!result2) {
                    // Ask again until the permission is granted
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                }

            }

        }
    }


    /**
     * Raw AsyncTask: the fetch runs off the main thread, and the grid is built in onPostExecute on
     * the main thread after the fetch has finished writing appList.
     */
    class AppListTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadAppsInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showAppGrid((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String loadAppsInBackground(String... args) {
            if (isNetworkAvailable())
                fetchAppList();
            // The result is always null; showAppGrid ignores its argument.
            return null;
        }

        protected void showAppGrid(String file_url) {
            // With no items the grid gets no adapter and no click listener.
            if (appList.size() > 0) {
                AppListAdapter adapter = new AppListAdapter(StartActivity.this, appList);
                adGrid = (GridView) findViewById(R.id.adGrid);
                adGrid.setAdapter(adapter);
                adGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (appList.size() > 0)
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appList.get(position).getPackageName().toString())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appList.get(position).getPackageName().toString())));
                            }
                    }
                });
            }

        }

    }

    private void loadInterstitialAd() {


        // Starts loading the interstitial early in onCreate.
        interstitialAd = new InterstitialAd(this, getString(R.string.inst_placement));


        interstitialAd.load();
    }

    /**
     * True only when an active network exists and reports connected; with no active network the
     * info is null and the result is false.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

}
