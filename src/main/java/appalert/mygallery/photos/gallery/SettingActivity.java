/*
 * Shows the gallery's settings screen: slideshow interval, thumbnail columns, include-videos,
 * camera-first and brightness. Each value is read from IntSettingsStore by its key and shown with
 * its row, and clicking a row changes the value through that store and refreshes the row at once.
 * The three on/off rows keep a boolean field that mirrors the stored 0/1, so each click flips the
 * field, writes the new value and swaps the check icon. Interval and columns open dialogs whose
 * listeners write the chosen number and update the row's text. Leaving by back or the toolbar
 * arrow returns RESULT_OK to the caller.
 */
package appalert.mygallery.photos.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.BaseActivity;
import unnamed.IntSettingsStore;

public class SettingActivity extends BaseActivity {
	Toolbar toolbar;
	/**
	 * These defaults only hold until loadSettings runs from initViews; after that each boolean
	 * matches the stored value.
	 */
	boolean videoIncluded = true;
	boolean cameraFirst = false;
	boolean brightnessOn = false;
	RelativeLayout videoLayout, cameraLayout, brightnessLayout, updateLayout;
	ImageView videoIcon, cameraIcon, brightnessIcon;
	TextView intervalText, columnsText;
	LinearLayout intervalLayout, columnsLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initViews();
	}

	/**
	 * Views must be looked up before loadSettings, which writes to them. loadSettings must also
	 * run before setListeners, because the toggle listeners flip the booleans it sets.
	 */
	public void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Settings");

		toolbar.setNavigationOnClickListener(new NavigationClickListener());

		videoLayout = (RelativeLayout) findViewById(R.id.lout_includeVideo);
		cameraLayout = (RelativeLayout) findViewById(R.id.lout_Camera);
		updateLayout = (RelativeLayout) findViewById(R.id.lout_checkUpdate);
		brightnessLayout = (RelativeLayout) findViewById(R.id.lout_brightness);

		intervalLayout = (LinearLayout) findViewById(R.id.lout_slideshow_interval);
		columnsLayout = (LinearLayout) findViewById(R.id.lout_thumbnaillist);

		videoIcon = (ImageView) findViewById(R.id.ivIncludeVideos);
		cameraIcon = (ImageView) findViewById(R.id.ivCameraPosition);
		brightnessIcon = (ImageView) findViewById(R.id.ivBrightness);

		intervalText = (TextView) findViewById(R.id.tvinterval);
		columnsText = (TextView) findViewById(R.id.tvColumns);
		loadSettings();
		setListeners();

	}

	/**
	 * Video is on only when its stored value is exactly 1. Camera-first and brightness are off
	 * only when their value is 0, so any other number shows them as checked.
	 */
	public void loadSettings() {
		intervalText.setText(IntSettingsStore.getSlideshowInterval(getApplicationContext(), "param_valid_slideshow_interval") + " seconds");
		columnsText.setText(IntSettingsStore.getColumnCount(getApplicationContext(), "param_valid_column") + " in portrait");
		if (IntSettingsStore.getVideoIncluded(getApplicationContext(), "param_valid_video_included") == 1) {
			videoIncluded = true;
			videoIcon.setBackgroundResource(R.drawable.iv_checked);
		} else {
			videoIncluded = false;
			videoIcon.setBackgroundResource(R.drawable.iv_unchecked);
		}
		if (IntSettingsStore.getCameraFirst(getApplicationContext(), "param_valid_camera_first") == 0) {
			cameraFirst = false;
			cameraIcon.setBackgroundResource(R.drawable.iv_unchecked);
		} else {
			cameraFirst = true;
			cameraIcon.setBackgroundResource(R.drawable.iv_checked);
		}
		if (IntSettingsStore.getBrightness(getApplicationContext(), "param_valid_brightness") == 0) {
			brightnessOn = false;
			brightnessIcon.setBackgroundResource(R.drawable.iv_unchecked);
		} else {
			brightnessOn = true;
			brightnessIcon.setBackgroundResource(R.drawable.iv_checked);
		}
	}

	public void setListeners() {

		brightnessLayout.setOnClickListener(new BrightnessToggleListener());

		updateLayout.setOnClickListener(new RateClickListener());
		columnsLayout.setOnClickListener(new ColumnsClickListener());
		videoLayout.setOnClickListener(new VideoToggleListener());
		cameraLayout.setOnClickListener(new CameraToggleListener());
		intervalLayout.setOnClickListener(new IntervalClickListener());

	}

	/**
	 * The field opens with the current interval and the cursor at its end. Its number-only input
	 * type keeps the text to digits, so an empty or too-long string is all the Ok listener has to
	 * guard against.
	 */
	public void showIntervalDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Slideshow interval");

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);
		input.setText("" + IntSettingsStore.getSlideshowInterval(getApplicationContext(), "param_valid_slideshow_interval"));
		input.setSelection(input.getText().length());
		alert.setPositiveButton("Ok", new IntervalInputListener(input));

		alert.setNegativeButton("Cancel", new CancelClickListener());

		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Sets RESULT_OK before finish so the activity that started this screen receives a result,
		// just as the toolbar arrow does.
		setResult(Activity.RESULT_OK);
		finish();
	}


	/**
	 * Choice index and column count are offset by 2: 2 columns is index 0 and 4 columns is index
	 * 2. A stored 3 therefore preselects "3 in portrait" (index 1), and ColumnChoiceListener adds
	 * the 2 back when saving.
	 */
	public void showColumnsDialog() {

		final CharSequence[] items = {"2 in portrait", "3 in portrait", "4 in portrait"};

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Thumbnail columns")
				.setSingleChoiceItems(items, IntSettingsStore.getColumnCount(getApplicationContext(), "param_valid_column") - 2, new ColumnChoiceListener(items))
				.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.create().show();
	}

	/**
	 * Opens this app's own store listing by building a market: URI from the runtime package name,
	 * with request code 55.
	 */
	public void openMarketPage() {
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivityForResult(myIntent, 55);
	}

	class NavigationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	class IntervalClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showIntervalDialog();
		}
	}

	/**
	 * Closes the interval dialog without touching the stored value.
	 */
	class CancelClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	/**
	 * Holds the dialog's EditText so that Ok can read what the user typed after the dialog is
	 * built.
	 */
	class IntervalInputListener implements DialogInterface.OnClickListener {
		final EditText input;

		IntervalInputListener(EditText input) {
			this.input = input;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Empty text saves nothing and leaves the shown value as it was.
			if (input.getText().length() != 0) {
				// Digit strings longer than int range, e.g. "99999999999", are rejected and leave
				// the saved interval as it is.
				try {
					IntSettingsStore.setSlideshowInterval(getApplicationContext(), "param_valid_slideshow_interval", Integer.parseInt(input.getText().toString()));
				} catch (NumberFormatException e) {
					return;
				}
				// The row text is read back from the store rather than from the input, so it shows
				// what was actually saved.
				intervalText.setText(IntSettingsStore.getSlideshowInterval(getApplicationContext(), "param_valid_slideshow_interval") + " seconds");
				dialog.cancel();
			}
		}
	}

	/**
	 * The field, the stored value and the icon change together, so the next click flips back from
	 * the value just written.
	 */
	class CameraToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (cameraFirst) {
				cameraFirst = false;
				IntSettingsStore.setCameraFirst(getApplicationContext(), "param_valid_camera_first", 0);
				cameraIcon.setBackgroundResource(R.drawable.iv_unchecked);
			} else {
				cameraFirst = true;
				IntSettingsStore.setCameraFirst(getApplicationContext(), "param_valid_camera_first", 1);
				cameraIcon.setBackgroundResource(R.drawable.iv_checked);
			}
		}
	}

	class VideoToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (videoIncluded) {
				videoIncluded = false;
				IntSettingsStore.setVideoIncluded(getApplicationContext(), "param_valid_video_included", 0);
				videoIcon.setBackgroundResource(R.drawable.iv_unchecked);
			} else {
				videoIncluded = true;
				IntSettingsStore.setVideoIncluded(getApplicationContext(), "param_valid_video_included", 1);
				videoIcon.setBackgroundResource(R.drawable.iv_checked);
			}
		}
	}

	class ColumnsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showColumnsDialog();
		}
	}

	/**
	 * Keeps the same label array the dialog shows, so the row text after a choice matches the
	 * chosen item word for word.
	 */
	class ColumnChoiceListener implements DialogInterface.OnClickListener {
		final CharSequence[] items;

		ColumnChoiceListener(CharSequence[] items) {
			this.items = items;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Example: picking "4 in portrait" gives which = 2, and 2 + 2 stores 4 columns.
			IntSettingsStore.setColumnCount(getApplicationContext(), "param_valid_column", which + 2);
			columnsText.setText(items[which].toString());
			dialog.dismiss();
		}
	}

	class RateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			openMarketPage();
		}
	}

	/**
	 * Same flip-write-redraw pattern as the camera and video toggles, stored as 0 or 1.
	 */
	class BrightnessToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (brightnessOn) {
				brightnessOn = false;
				IntSettingsStore.setBrightness(getApplicationContext(), "param_valid_brightness", 0);
				brightnessIcon.setBackgroundResource(R.drawable.iv_unchecked);
			} else {
				brightnessOn = true;
				IntSettingsStore.setBrightness(getApplicationContext(), "param_valid_brightness", 1);
				brightnessIcon.setBackgroundResource(R.drawable.iv_checked);
			}
		}
	}

}
