package com.rentaria.ios7lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.d;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

@SuppressWarnings("deprecation")
public class LockScreenActivity extends Activity implements
		SensorEventListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback,
		View.OnTouchListener, Animation.AnimationListener {

	/**
	 * Set true in onResume and false in onPause; being static, it is shared by every instance and
	 * can be read without one.
	 */
	@SuppressWarnings("deprecation")
	public static boolean resumed = false;

	private Context context;
	private ImageView wallpaperView;

	/**
	 * Mirrors the last value passed to onWindowFocusChanged; collapseStatusBar checks it to decide
	 * whether to keep re-posting its collapse runnable.
	 */
	boolean		hasWindowFocus;

	SharedPreferences prefs;

	/**
	 * Runs timeUpdater on the main thread. onPause and onDestroy clear all of its callbacks, and
	 * onResume removes and re-posts the updater, so only one chain of ticks runs at a time.
	 */
	private Handler timeHandler = new Handler();
	private PackageManager packageManager;
	private View controlCenterButton = null;

	private SensorManager sensorManager;

	private TextView batteryLevelText;
	Calendar calendar;
	private TextView clockText;
	private TextView dateText;
	private TextView periodText;
	/**
	 * Tracks the airplane button's state only below JELLY_BEAN_MR1, where onCreate seeds it from
	 * the system setting and the button flips it.
	 */
	boolean airplaneOn;

	/**
	 * Smoothed horizontal offset written by both sensor paths; parallaxY is used only by the
	 * accelerometer path and smoothedParallaxY only by the rotation-vector path.
	 */
	float parallaxX;
	float parallaxY;
	float smoothedParallaxY;

	/**
	 * Serves as the full travel of the camera pull and of the control-center drawer: both are
	 * parked or fully moved with margins of plus or minus screenHeight.
	 */
	private int screenHeight;
	private int screenWidth;

	private int batteryLevel;
	/**
	 * Pixel width of a full battery bar, 27 dp converted in onCreate; updateBattery scales it by
	 * the charge level.
	 */
	private int batteryIconWidth;

	/**
	 * Set true only in unlock and cleared in onResume; the threads started from onStop and
	 * onWindowFocusChanged ask LockerService to show the lock only while it is false.
	 */
	private boolean unlocked = false;

	// lockscreen layers
	private RelativeLayout lockscreenLayer = null;
	/**
	 * outerWrapper receives the activity's touch handling, innerWrapper is moved vertically by the
	 * camera pull, and lockscreenLayer is moved horizontally by the unlock swipe.
	 */
	private RelativeLayout outerWrapper = null;
	private RelativeLayout scrollContainer = null;
	private MyCustomLayout innerWrapper = null;

	/**
	 * Dimmed in step with the PIN page as it is dragged in, and reset to transparent by
	 * slideToLockScreen.
	 */
	private FrameLayout blackArea = null;

	BroadcastReceiver screenReceiver;

	// Control center layers
	private LinearLayout controlCenter = null;

	/**
	 * Set on ACTION_DOWN on the drawer's button while it is closed, or on its top button while it
	 * is open; onTouch then routes the following MOVE and UP events to the drawer instead of the
	 * unlock swipe.
	 */
	private boolean controlCenterTouched = false;
	private boolean controlCenterOpen = false;
	/**
	 * Last normalized azimuth, kept static so normalizeAngle can compare the next reading with it.
	 */
	static float azimuthDegrees;

	/**
	 * Set on ACTION_DOWN on the camera button while the drawer is closed; onTouch then treats the
	 * gesture as a vertical camera pull.
	 */
	private boolean cameraTouched = false;

	// event variables
	private int touchDownX;

	// slide text
	private ImageView slideText;
	/**
	 * -1 means no clamp is pending; 1 or 0 records which limit the offset hit on this reading, so
	 * updateFromRotation can move the base along with the device.
	 */
	int rollDirection;
	int pitchDirection;

	// slide hint
	private TextView slideHintText;

	/**
	 * Reads level and status from ACTION_BATTERY_CHANGED; charging and full both light the charge
	 * icon. Once screenOff is set the receiver removes itself, and the error from a second
	 * unregister is swallowed.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.i("running", "battery");
			batteryLevel = intent.getIntExtra("level", 0);
			int status = intent.getIntExtra("status", 0);
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				updateBattery(batteryLevel, true);
			} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
				updateBattery(batteryLevel, true);
			} else {
				updateBattery(batteryLevel, false);
			}
			if (screenOff) {
				try {
					unregisterReceiver(batteryReceiver);
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * CONNECTING counts as connected, so the icon lights before the link is up. Both branches
	 * remove the receiver while screenOff is set.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.i("running", "wifi");
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo.getState() == NetworkInfo.State.CONNECTED
					|| wifiInfo.getState() == NetworkInfo.State.CONNECTING) {
				setWifiIcon(true);
				if (screenOff) {
					try {
						unregisterReceiver(wifiReceiver);
					} catch (Exception e) {
					}
				}
			} else {
				setWifiIcon(false);
				if (screenOff) {
					try {
						unregisterReceiver(wifiReceiver);
					} catch (Exception e) {
					}
				}
			}
		}
	};

	boolean inCall = false;
	MyPhoneStateListener signalListener;

	/**
	 * Ringing or off-hook marks inCall and pushes the task behind the phone app. IDLE after a call
	 * clears isPhoneCalling and starts this activity again to bring the lock back; IDLE with no
	 * call before it does nothing.
	 */
	PhoneStateListener callStateListener = new PhoneStateListener() {
		@SuppressLint("NewApi")
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.i("phone", String.valueOf(state));
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				inCall = true;
				moveTaskToBack(true);
			}
			if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				inCall = true;
				moveTaskToBack(true);
			}
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (inCall) {
					inCall = false;
					PreferenceManager.getDefaultSharedPreferences(context)
							.edit().putBoolean("isPhoneCalling", false)
							.commit();
					Intent intent = new Intent(context,
							LockScreenActivity.class);
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					startActivity(intent);
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * The label uses the batteryLevel field while the bar uses the parameter, which are the same
	 * value when called from batteryReceiver. Width example: 27 dp at density 2.0 is 54 px, and
	 * 37% gives 54 * 37 / 100 = 19 px, since the multiply comes before the integer divide. Any
	 * failure is reported to the tracker rather than thrown.
	 */
	private void updateBattery(int battery_level, boolean charged) {
		try {
			batteryLevelText.setText(Integer.toString(batteryLevel) + "%");
			View percentage_bar = findViewById(R.id.battery_icon_bg);
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) percentage_bar
					.getLayoutParams();
			lp.width = batteryIconWidth * battery_level / 100;
			percentage_bar.setLayoutParams(lp);

			if (charged) {
				ImageView imageView = ((ImageView) findViewById(R.id.battery_charge));
				imageView.setImageResource(R.drawable.battery_charge_on);
			} else {
				ImageView imageView = ((ImageView) findViewById(R.id.battery_charge));
				imageView.setImageResource(R.drawable.battery_charge);
			}
		} catch (Exception e) {
			EasyTracker.getTracker().sendException(e.getMessage(), false);
		}
	}

	/**
	 * Resets all five bars, then lights the first asu of them, so values of 5 or more light all
	 * five and 0 or less lights none. Callers pass a bar count from 0 to 5, not a raw reading.
	 */
	private void setSignalBars(int asu) {
		ImageView signal_level_1 = (ImageView) findViewById(R.id.signal_level_1);
		ImageView signal_level_2 = (ImageView) findViewById(R.id.signal_level_2);
		ImageView signal_level_3 = (ImageView) findViewById(R.id.signal_level_3);
		ImageView signal_level_4 = (ImageView) findViewById(R.id.signal_level_4);
		ImageView signal_level_5 = (ImageView) findViewById(R.id.signal_level_5);
		signal_level_1.setImageResource(R.drawable.signal_off);
		signal_level_2.setImageResource(R.drawable.signal_off);
		signal_level_3.setImageResource(R.drawable.signal_off);
		signal_level_4.setImageResource(R.drawable.signal_off);
		signal_level_5.setImageResource(R.drawable.signal_off);

		if (asu >= 1) {
			signal_level_1.setImageResource(R.drawable.signal_on);
		}
		if (asu >= 2) {
			signal_level_2.setImageResource(R.drawable.signal_on);
		}
		if (asu >= 3) {
			signal_level_3.setImageResource(R.drawable.signal_on);
		}
		if (asu >= 4) {
			signal_level_4.setImageResource(R.drawable.signal_on);
		}
		if (asu >= 5) {
			signal_level_5.setImageResource(R.drawable.signal_on);
		}
	}

	/**
	 * Updates both the drawer's Wi-Fi button and the status-bar icon; any exception is swallowed,
	 * leaving the icons as they were.
	 */
	private void setWifiIcon(boolean wifiOn) {
		try {
			if (wifiOn) {
				ImageView imageView = ((ImageView) findViewById(R.id.wifi_btn));
				imageView.setImageResource(R.drawable.wifi_btn_on);
				wifiIcon.setVisibility(View.VISIBLE);
			} else {
				ImageView imageView = ((ImageView) findViewById(R.id.wifi_btn));
				imageView.setImageResource(R.drawable.wifi_btn_off);
				wifiIcon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	private ImageView wifiIcon;

	private TextView operatorName;
	private TextView statusTextOne;
	private TextView statusTextTwo;
	private SeekBar brightnessSlider;

	/**
	 * Concatenates the digits in push order, since a Stack iterates from bottom to top; pushes of
	 * 1, 0, 2, 4 give "1024", and an empty stack gives an empty string.
	 */
	private static String pinToString(Stack<Integer> entries) {
		String pin = "";
		for (Integer entry : entries) {
			int digit = entry;
			pin = pin + Integer.toString(digit);
		}
		return pin;
	}

	/**
	 * With delay, this waits a second and then jumps back with a zero-length animation. Without
	 * delay it slides back over 300 ms. Either way onAnimationEnd resets the wrapper margins to 0.
	 */
	private void animateCameraBack(int height, boolean delay) {
		// Set before the animation starts so that onAnimationEnd picks the branch that resets the
		// wrapper margins.
		pendingAction = "goBackMainCamera";

		// Moves down by height from the wrapper's current position, which its margins hold height
		// pixels above rest.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, height);
		animation.setAnimationListener(this);
		if (delay) {
			animation.setStartOffset(1000);
			animation.setDuration(0);
		} else {
			animation.setDuration(300);
		}

		innerWrapper.startAnimation(animation);
	}

	/**
	 * Only forwards to the superclass; no request code is handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * super.onBackPressed is never called, so back never leaves the lock screen; it only closes
	 * the PIN page or the open drawer and is otherwise ignored.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		if (pinPending) {
			Log.i("back", "password");
			pinPending = false;
			pinEntries.clear();
			updatePinSteps();

			slideToLockScreen(-screenWidth);
			pinEntries.clear();
			updatePinSteps();
		}
		if (controlCenterOpen) {
			closeControlCenter(controlCenter.getHeight());
		}
	}

	/**
	 * True for 0 and, in the degree range used here, for every value above 2: there x % (x - 1) is
	 * exactly 1, for instance 3.5 % 2.5 = 1 and 1 * 3.5 = 3.5. For 2 the remainder is 0, and 0 * 2
	 * is not 2, so the result is false; values below 2 other than 0 also give false.
	 */
	public static boolean isSpecialValue(float value) {
		return value % (value - 1) * value == value;
	}

	/**
	 * The default white 0xFFFFFFFF formats as "#FFFFFFFF", eight digits, because %X prints a
	 * negative int as its unsigned hex; Color.parseColor reads eight digits as alpha plus RGB, so
	 * a stored opaque color keeps its alpha byte.
	 */
	@SuppressLint("DefaultLocale")
	private String toHexColor(int value) {
		value &= 0xFFFFFFFF;
		return String.format("#%06X", value);
	}

	public static float normalizeAngle(float newAngle) {

		float angle = newAngle;

		// shift by a full turn when exactly one of the two angles is special
		if (!isBetween(-1, 1, angle)
				&& (!isSpecialValue(angle) || !isSpecialValue(azimuthDegrees))
				&& (isSpecialValue(angle) || isSpecialValue(azimuthDegrees))) {
			// Keeps the azimuth continuous across the plus or minus 180 seam. Example: previous
			// azimuth 178 counts as special and a new reading of -170 does not, so the reading
			// becomes 190. The next reading, -168, meets a special previous 190 above 179 and
			// becomes 192. Once both values are special again, no shift is made.
			if (azimuthDegrees > 179) {
				angle += 360;
			} else if (!(azimuthDegrees < -179) && !isSpecialValue(angle)) {
				angle += 360;
			}
		}
		return angle;
	}

	/**
	 * Exclusive at both ends and accepts the bounds in either order: isBetween(90, 85, 87) is
	 * true, and isBetween(85, 90, 90) is false.
	 */
	public static boolean isBetween(double minValue, double maxValue,
			float value) {
		if (maxValue > minValue) {
			return value > minValue && value < maxValue;
		} else {
			return value > maxValue && value < minValue;
		}
	}

	@SuppressLint("NewApi")
	private void updateFromRotation(SensorEvent event) {
		// Builds a 4x4 rotation matrix from the rotation-vector reading, then remaps X and Z, the
		// remap used for a device held upright, before taking the orientation angles.
		SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
		SensorManager.remapCoordinateSystem(rotationMatrix,
				SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);

		SensorManager.getOrientation(rotationMatrix, orientationAngles);

		// Only the first two angles are converted to degrees; index 0, the azimuth, serves as roll
		// here and index 1 as pitch.
		orientationAngles[0] = (float) Math.toDegrees(orientationAngles[0]);
		orientationAngles[1] = (float) Math.toDegrees(orientationAngles[1]);

		orientationAngles[0] = normalizeAngle(orientationAngles[0]);
		azimuthDegrees = orientationAngles[0];

		// A base of exactly 0 means no base yet: that reading only stores the base and moves
		// nothing.
		if (baseRoll == 0) {
			baseRoll = orientationAngles[0];
			basePitch = orientationAngles[1];

		} else {
			// Offsets are measured from the base and clamped to plus or minus 50. Example: base
			// 100 and reading 40 give 60, which clamps to 50 and sets rollDirection to 1. The base
			// then becomes 40 + 50 = 90, so turning back moves the wallpaper immediately instead
			// of first crossing the excess.
			float newRoll = baseRoll - orientationAngles[0];
			float newPitch = basePitch - orientationAngles[1];

			if (newRoll > 50) {
				rollDirection = 1;
				newRoll = 50;
			}

			// The lower roll clamp is skipped while pitch is strictly between 88 and 90 degrees.
			if (newRoll < -50 && !isBetween(88, 90, orientationAngles[1])) {
				rollDirection = 0;
				newRoll = -50;
			}

			if (newPitch > 50) {
				pitchDirection = 1;
				newPitch = 50;
			}

			if (newPitch < -50) {
				pitchDirection = 0;
				newPitch = -50;
			}

			if (rollDirection != -1) {
				if (rollDirection == 1) {
					baseRoll = orientationAngles[0] + 50;
				} else if (rollDirection == 0) {
					baseRoll = orientationAngles[0] - 50;
				}
				rollDirection = -1;
			}

			if (pitchDirection != -1) {
				if (pitchDirection == 1) {
					basePitch = orientationAngles[1] + 50;
				} else {
					basePitch = orientationAngles[1] - 50;
				}
				pitchDirection = -1;
			}

			// With pitch strictly between 85 and 90 degrees, both offsets are divided by 10 before
			// smoothing, which damps the movement.
			if (isBetween(85, 90, orientationAngles[1])) {
				parallaxX = smoothRoll(newRoll / 10);
				smoothedParallaxY = smoothPitch(newPitch / 10);
			} else {
				parallaxX = smoothRoll(newRoll);
				smoothedParallaxY = smoothPitch(newPitch);
			}

			if (wallpaperView != null) {
				// The fixed -70 and -50 push the drawn image past the view's edges on every side,
				// and the parallax term shifts it: parallaxX 20 gives a left padding of -90 and a
				// right padding of -50. The vertical term is scaled by 1.3.
				wallpaperView.setPadding(
						(int) (Math.round(-parallaxX) - 70),
						(int) Math.round(-smoothedParallaxY * 1.3) - 50,
						(int) Math.round(parallaxX) - 70,
						(int) Math.round(smoothedParallaxY * 1.3) - 50);
				wallpaperView.invalidate();
			}
		}
	}

	// Rotation Matrix
	private float[] orientationAngles = new float[3];
	/**
	 * getRotationMatrixFromVector and remapCoordinateSystem accept a 9- or 16-element array; this
	 * is the 4x4 form.
	 */
	private float[] rotationMatrix = new float[16];

	float baseRoll = 0.0F;
	float basePitch = 0.0F;
	
	boolean flashOn = false;

	/**
	 * Uses the raw accelerometer x and z values, each averaged over 20 readings and scaled by 15
	 * pixels per unit. Example: a smoothed x of 2 gives 30, so the left padding is -100 and the
	 * right is -160. A null wallpaperView, as on a hand-over start, ends in the swallowed
	 * exception.
	 */
	private void updateFromAccelerometer(SensorEvent event) {
		try {
			parallaxX = smoothRoll(event.values[0]);
			parallaxY = smoothAccelZ(event.values[2]);

			wallpaperView.setPadding(Math.round(parallaxX * 15) - 130,
					Math.round(parallaxY * 15) - 100,
					Math.round(-parallaxX * 15) - 130,
					Math.round(-parallaxY * 15) - 100);
			wallpaperView.invalidate();
		} catch (Exception e) {
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the accelerometer or the rotation vector is registered, as registerSensors decides;
		// other sensor types fall through.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			updateFromAccelerometer(event);
			break;
		case Sensor.TYPE_ROTATION_VECTOR:
			updateFromRotation(event);
			break;
		}
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
	 * is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	boolean paused;

	Handler collapseHandler;

	/**
	 * Non-null only when this start shows the launcher chooser; onPause and onResume then skip
	 * keyguard disabling and the screen-off work, and the dismiss listener finishes the activity.
	 */
	AlertDialog launcherDialog;

	/**
	 * The isStartFromBroadcast flag picks one of two paths. Without it, the activity only hands
	 * over to the stored home app and finishes, once the launcher dialog closes if it shows. With
	 * it, the flag is cleared first, so any later start that did not come through the broadcast
	 * takes the hand-over path; then the full lock screen is built.
	 */
	@SuppressLint("WorldReadableFiles")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		context = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.i("start from boardcast?",String.valueOf(prefs.getBoolean("isStartFromBroadcast", false)));
		
		if (!prefs.getBoolean("isStartFromBroadcast", false)) {
			// With isSetup set, this start only clears the flag and finishes, without starting any
			// home app.
			if (!prefs.getBoolean("isSetup", false)) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				// A missing launcher key yields "android" here, while the empty-string test below
				// uses "" as its default, so a missing key also opens the chooser.
				i.setPackage(prefs.getString("launcher", "android"));
				if (prefs.getString("launcher", "").equals("")) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					List<ResolveInfo> lst = getPackageManager()
							.queryIntentActivities(intent, 0);
					List<AppEntry> list = new ArrayList<AppEntry>();
					for (ResolveInfo resolveInfo : lst) {
						Log.i(getApplicationContext().getPackageName(),
								resolveInfo.activityInfo.packageName);
						if (!resolveInfo.activityInfo.packageName
								.equals(getApplicationContext().getPackageName()))
							list.add(new AppEntry(
									resolveInfo.activityInfo.packageName,
									resolveInfo.activityInfo.loadLabel(
											getPackageManager()).toString()));
					}
					// Stores the first home app that is not this package right away, so launcher
					// has a value even if the dialog closes without a choice; a click overwrites
					// it.
					PreferenceManager.getDefaultSharedPreferences(context)
							.edit()
							.putString("launcher", list.get(0).packageName)
							.commit();
					final AppEntry[] entries = list
							.toArray(new AppEntry[list.size()]);
					final List<AppEntry> launcherList = list;
					ArrayAdapter<AppEntry> adapter = new ArrayAdapter<AppEntry>(
							context, android.R.layout.select_dialog_item,
							android.R.id.text1, entries) {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {

							View v = super.getView(position, convertView,
									parent);
							TextView text = (TextView) v
									.findViewById(android.R.id.text1);

							packageManager = getPackageManager();
							Drawable icon = null;
							try {
								icon = packageManager
										.getApplicationIcon(entries[position].packageName);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							icon.setBounds(0, 0, 128, 128);
							text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
							// Five dp rounded to pixels: at density 2.0 this is 5 * 2 + 0.5 =
							// 10.5, truncated to 10.
							int padding = (int) (5 * getResources()
									.getDisplayMetrics().density + 0.5f);
							text.setCompoundDrawablePadding(padding);
							return v;
						}
					};

					launcherDialog = new AlertDialog.Builder(context)
							.setTitle("Select Default Launcher")
							.setAdapter(adapter,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											PreferenceManager
													.getDefaultSharedPreferences(
															context)
													.edit()
													.putString(
															"launcher",
															launcherList.get(
																	which).packageName)
													.commit();
										}
									}).show();
					// The hand-over waits for the user's pick: closing the dialog finishes it.
					launcherDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
				}

				// Runs at once, even while the chooser is showing, with the package read before
				// the chooser; CLEAR_TOP and SINGLE_TOP reuse an existing home activity instance.
				ResolveInfo resolveInfo = getPackageManager().resolveActivity(
						i, 0);
				if (resolveInfo != null) {
					Intent mainActivityIntent = new Intent()
							.addCategory(Intent.CATEGORY_HOME)
							.setAction(Intent.ACTION_MAIN)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
							.setClassName(resolveInfo.activityInfo.packageName,
									resolveInfo.activityInfo.name);
					startActivity(mainActivityIntent);
				}
			} else {
				prefs.edit().putBoolean("isSetup", false).commit();
			}
			Log.i("end", "stop launching lockscreen");
			// With a chooser showing, finishing waits for its dismiss listener.
			if (launcherDialog == null) {
				finish();
			}
			// The superclass onCreate must still be called on this path, or the platform throws
			// SuperNotCalledException.
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.activity_lock_screen);
		} else {
			// Cleared before anything else, so a crash later in setup still leaves the next plain
			// start on the hand-over path.
			prefs.edit().putBoolean("isStartFromBroadcast", false).commit();
			Log.i("isStartFromBroadcast",String.valueOf(prefs.getBoolean("isStartFromBroadcast", false)));
			// The theme must be set before super.onCreate and setContentView to apply; the variant
			// without Fullscreen keeps the system status bar visible.
			if (prefs.getBoolean("preference_notification", false)) {
				setTheme(android.R.style.Theme_Black_NoTitleBar);
			} else {
				setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			}

			super.onCreate(savedInstanceState);
			d.a(this);
			this.setContentView(R.layout.activity_lock_screen);
			// isCrashDetected is committed as true before the wallpaper loads and as false after.
			// If it is still true here, the previous start died in between, so the wallpaper
			// resets to default and a toast explains why.
			if (prefs.getBoolean("isCrashDetected", false)) {
				prefs.edit().putString("wallpaper", "default").commit();
				d.a(
						new Throwable(prefs.getString("wallpaper_url", "-")));
				wallpaperTooLarge = true;
			}
			prefs.edit().putBoolean("isCrashDetected", true).commit();

			wallpaperView = (ImageView) findViewById(R.id.imageView2);
			outerWrapper = (RelativeLayout) findViewById(R.id.outer_wrapper);
			innerWrapper = (MyCustomLayout) findViewById(R.id.inner_wrapper);
			scrollContainer = (RelativeLayout) findViewById(R.id.scroll_container);
			lockscreenLayer = (RelativeLayout) findViewById(R.id.lockscreen);
			blackArea = (FrameLayout) findViewById(R.id.blackArea);
			controlCenter = (LinearLayout) findViewById(R.id.control_center_container);

			if (prefs.getBoolean("preference_notification", false)) {
				findViewById(R.id.status_bar).setVisibility(View.GONE);
				
			}
			
			// PIN settings are read once per creation; an enabled PIN with no stored value
			// compares against "0000".
			pinEnabled = prefs.getBoolean("preferences_pin_enabled_key", false);
			pinValue = prefs.getString("preferences_pin_value_key", "0000");

			
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			
			
			// screenHeight excludes the status bar when that bar stays visible, so the wrapper and
			// drawer offsets match the usable area. It is measured before the wallpaper loads,
			// which picks the small variant below 700 px.
			Display display = this.getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			if (prefs.getBoolean("preference_notification", false)) {
				screenHeight = display.getHeight() - getStatusBarHeight();
			
			} else {
				screenHeight = display.getHeight();
			}
			String wallpaperValue = prefs.getString("wallpaper", "default");
			Log.i("wallpaper type", wallpaperValue);
			// A gallery wallpaper tries the original file, then the compressed copy, then the
			// "wallpaper_fix" path; without a stored path it uses the bundled background1, or
			// small1 below 700 px.
			if(wallpaperValue.equals("gallery")) {
				final String uri = prefs.getString("wallpaper_url", "");
				Log.i(uri,"uri");
				if(uri!= "") {
					File imgFile = new File(uri);
					if(imgFile.exists()){
						Log.i("image", "exists");
						Picasso.with(context)
						.load(imgFile)
						.placeholder(R.drawable.placeholder)
						.into(wallpaperView);
					}
					else{
						Log.i("image", "not exists");
						File compressedImg = new File(prefs.getString("wallpaper_compress", ""));
						if(compressedImg.exists()) {
							final String compress = prefs.getString("wallpaper_compress", "");
							Log.i(compress,"wallpaper_compress");
							Picasso.with(context)
							.load(new File(compress))
							.placeholder(R.drawable.placeholder)
							.into(wallpaperView);
						}
						else {
							final String fix = prefs.getString("wallpaper_fix", "");
							Log.i(fix,"wallpaper_fix");
							Picasso.with(context)
							.load(new File(fix))
							.placeholder(R.drawable.placeholder)
							.into(wallpaperView);
						}
					}
				}
				else {
					int resourceIdWallpaper = getResources().getIdentifier("background1", "drawable", "com.rentaria.ios7lockscreen");
					if (screenHeight < 700) {
						String backgroundSmall = "small1";
						resourceIdWallpaper = getResources().getIdentifier(backgroundSmall, "drawable", "com.rentaria.ios7lockscreen");
					}
					Picasso.with(context)
						.load(resourceIdWallpaper)
						.placeholder(R.drawable.placeholder)
						.into(wallpaperView);
				}
			}
			else if(wallpaperValue.equals("default")){
				// "default" shows the system wallpaper; any exception while reading it falls back
				// to the bundled background.
				try {
					final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					Drawable bg = wallpaperManager.getDrawable();
					wallpaperView.setImageDrawable(bg);
				}
				catch (Exception e) {
					int resourceIdWallpaper = getResources().getIdentifier("background1", "drawable", "com.rentaria.ios7lockscreen");
					if (screenHeight < 700) {
						String backgroundSmall = "small1";
						resourceIdWallpaper = getResources().getIdentifier(backgroundSmall, "drawable", "com.rentaria.ios7lockscreen");
					}
	
					Picasso.with(context)
					.load(resourceIdWallpaper)
					.placeholder(R.drawable.placeholder)
					.into(wallpaperView);
				}
			}
			else {
				// Any other value names a bundled drawable. Below 700 px the small variant
				// replaces it: "background3" becomes "small3".
				int resourceIdWallpaper = getResources().getIdentifier(wallpaperValue, "drawable", "com.rentaria.ios7lockscreen");
				if (screenHeight < 700) {
					String backgroundSmall = "small"+wallpaperValue.replace("background", "");
					resourceIdWallpaper = getResources().getIdentifier(backgroundSmall, "drawable", "com.rentaria.ios7lockscreen");
				}
				Picasso.with(context)
				.load(resourceIdWallpaper)
				.placeholder(R.drawable.placeholder)
				.into(wallpaperView);
			}
			// The toast is shown once, and the flag is cleared so later starts do not show it
			// again.
			if (wallpaperTooLarge) {
				try {
					Toast.makeText(context, "Your wallpaper is too large to display. Please try again with another wallpaper.", Toast.LENGTH_LONG).show();
					
				}
				catch (Exception e) {
					
				}
				wallpaperTooLarge = false;
			}
			prefs.edit().putBoolean("isCrashDetected", false).commit();
		

			((ImageView)findViewById(R.id.camera_btn)).setOnTouchListener(new View.OnTouchListener() {				

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!controlCenterOpen) {
						switch (event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
							cameraTouched = true;					
							break;
						default:
							cameraTouched = false;
							break;
						}
					}
					return false;
				}
			});

			// On down, the drawer is made visible, though its margins still park it below the
			// screen, and the slide text, the hint and the button itself are hidden.
			controlCenterButton = (ImageView) findViewById(R.id.control_center_btn);
			controlCenterButton.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!controlCenterOpen) {
						switch (event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
							controlCenterTouched = true;
							controlCenter.setVisibility(View.VISIBLE);
							slideText.setVisibility(View.GONE);
							slideHintText.setVisibility(View.GONE);
							controlCenterButton.setVisibility(View.GONE);
							break;
						default:
							controlCenterTouched = false;
							break;
						}
					}
					return false;
				}
			});
			findViewById(R.id.cc_top_btn).setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (controlCenterOpen) {
								switch (event.getActionMasked()) {
								case MotionEvent.ACTION_DOWN:
									controlCenterTouched = true;
									break;
								default:
									controlCenterTouched = false;
									break;
								}
							}
							return false;
						}
					});
			// While the drawer is open and not being dragged, touches on it are consumed so they
			// never reach the swipe handling behind it.
			controlCenter.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (controlCenterOpen && !controlCenterTouched) {
						return true;
					}
					return false;
				}
			});

			wallpaperView.invalidate();


			LayoutParams wrapperParams = (LayoutParams) innerWrapper
					.getLayoutParams();

			// The inner wrapper takes the usable height and the lock layer the screen width, so
			// one screen-sized margin moves either off-screen.
			wrapperParams.height = screenHeight;
			innerWrapper.setLayoutParams(wrapperParams);

			// set lockscreen width based on user's width
			LayoutParams lockParams = (LayoutParams) lockscreenLayer
					.getLayoutParams();
			lockParams.width = screenWidth;
			lockscreenLayer.setLayoutParams(lockParams);

			LayoutParams ccParams = (LayoutParams) controlCenter
					.getLayoutParams();
			// Parks the drawer one screen height below the top; it becomes visible but stays
			// off-screen until dragged.
			ccParams.topMargin = screenHeight;
			ccParams.bottomMargin = -screenHeight;
			controlCenter.setLayoutParams(ccParams);
			controlCenter.setVisibility(View.VISIBLE);

			// register SCREEN_OFF / SCREEN_ON receiver
			final IntentFilter filter = new IntentFilter(
					Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			screenReceiver = new ScreenStateReceiver();
			registerReceiver(screenReceiver, filter);

			Typeface typefaceUL = Typeface.createFromAsset(getAssets(),
					"fonts/HLUL_.ttf");
			clockText = (TextView) findViewById(R.id.clock);
			clockText.setTypeface(typefaceUL);
			
			// The clock, date, period and hint all use the "color_2" preference, with opaque white
			// as the default.
			clockText.setTextColor(Color.parseColor(toHexColor(prefs.getInt(
					"color_2", 0xFFFFFFFF))));

			Typeface typefaceThin = Typeface.createFromAsset(getAssets(),
					"fonts/HelveticaNeue-Light.otf");
			dateText = (TextView) findViewById(R.id.date);
			dateText.setTypeface(typefaceThin);
			dateText.setTextColor(Color.parseColor(toHexColor(prefs.getInt(
					"color_2", 0xFFFFFFFF))));

			periodText = (TextView) findViewById(R.id.period);
			periodText.setTypeface(typefaceThin);
			periodText.setTextColor(Color.parseColor(toHexColor(prefs.getInt(
					"color_2", 0xFFFFFFFF))));

			statusTextOne = (TextView) findViewById(R.id.textView1);
			statusTextTwo = (TextView) findViewById(R.id.TextView01);

			brightnessSlider = (SeekBar) findViewById(R.id.brightness_slider);
			try {
				int brightness = Settings.System
						.getInt(getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS);
				// Maps the system value from 0 to 255 onto the slider's 0 to 100: 128 gives 128 /
				// 255 * 100 = 50.2, truncated to 50. When the setting is missing, the slider keeps
				// its layout value.
				brightnessSlider.setProgress((int) (brightness / 255.0f * 100));
			} catch (Settings.SettingNotFoundException e1) {
			}
			brightnessSlider
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// The floor of 0.01 keeps progress 0 from blanking the screen.
							// Progress 40 writes 102 to the system setting and 0.4 to the window,
							// so the change shows at once in this window.
							float brtValue = Math.max(0.01f, progress / 100.0f);

							Settings.System.putInt(getContentResolver(),
									Settings.System.SCREEN_BRIGHTNESS,
									(int) (brtValue * 255));
							WindowManager.LayoutParams layoutpars = getWindow()
									.getAttributes();
							layoutpars.screenBrightness = brtValue;
							getWindow().setAttributes(layoutpars);
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});

			// initialize time
			timeHandler.removeCallbacks(timeUpdater);
			// Posting with no delay draws the clock immediately; removing first keeps one chain of
			// ticks.
			timeHandler.postDelayed(timeUpdater, 0);

			Typeface typefaceHelvetica = Typeface.createFromAsset(getAssets(),
					"fonts/Helvetica LT 55 Roman.ttf");
			operatorName = (TextView) findViewById(R.id.operator_name);
			operatorName.setTypeface(typefaceHelvetica);

			// Operator Signal Detection
			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			signalListener = new MyPhoneStateListener();
			telephony.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

			batteryLevelText = (TextView) findViewById(R.id.battery_level);
			batteryLevelText.setTypeface(typefaceHelvetica);

			float scale = this.getResources().getDisplayMetrics().densityDpi / 160f;
			// Converts 27 dp to pixels: densityDpi 320 gives a scale of 2.0 and a width of 54 px.
			batteryIconWidth = (int)(27 * scale);

			try {
				// Registering for the sticky ACTION_BATTERY_CHANGED delivers the current battery
				// state at once, so the bar fills without waiting for a change.
				registerReceiver(this.batteryReceiver, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
			} catch (Exception e) {
			}

			// initialize wifi signal
			wifiIcon = (ImageView) findViewById(R.id.wifi_icon);

			try {

				registerReceiver(this.wifiReceiver, new IntentFilter(
						WifiManager.NETWORK_STATE_CHANGED_ACTION));
			} catch (Exception e) {
			}

			// call phone listener
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(callStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);

			slideText = (ImageView) findViewById(R.id.slide_text);
			slideHintText = (TextView) findViewById(R.id.slide_text2);
			slideHintText.setTypeface(typefaceThin);
			slideHintText.setText(prefs.getString("preferences_message_value_key", getString(R.string.slide_to_unlock)));
			slideHintText.setTextColor(Color.parseColor(toHexColor(prefs.getInt("color_2", 0xFFFFFFFF))));

			
			// Wires the shortcut tiles in the drawer.
			setupShortcutButtons();

			// load Airplane mode button
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				((ImageView) findViewById(R.id.air_btn))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// From API 17 the airplane setting lives in Settings.Global and
								// ordinary apps cannot write it, so this button only opens
								// wireless settings.
								Intent intent = new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						});
			} else {
				// Below API 17 the button writes AIRPLANE_MODE_ON itself and broadcasts
				// ACTION_AIRPLANE_MODE_CHANGED so that the system reloads the radio state.
				if (isAirplaneModeOn(context)) {
					((ImageView) findViewById(R.id.air_btn))
							.setImageResource(R.drawable.air_btn_on);
					airplaneOn = true;
				}
				((ImageView) findViewById(R.id.air_btn))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (airplaneOn) {
									((ImageView) findViewById(R.id.air_btn))
											.setImageResource(R.drawable.air_btn_off);
									airplaneOn = false;
								} else {
									((ImageView) findViewById(R.id.air_btn))
											.setImageResource(R.drawable.air_btn_on);
									airplaneOn = true;
								}
								Settings.System.putInt(
										context.getContentResolver(),
										Settings.System.AIRPLANE_MODE_ON,
										airplaneOn ? 1 : 0);

								// Post an intent to reload
								Intent intent = new Intent(
										Intent.ACTION_AIRPLANE_MODE_CHANGED);
								intent.putExtra("state", !airplaneOn);
								sendBroadcast(intent);

							}
						});
			}
			

			// load wifi button

			((ImageView) findViewById(R.id.wifi_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Chooses from the current connection state, not the stored icon, and
							// updates the icons immediately without waiting for wifiReceiver.
							ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							WifiManager wifiManager = (WifiManager) context
									.getSystemService(Context.WIFI_SERVICE);
							NetworkInfo wifiInfo = connManager
									.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							if (wifiInfo.getState() == NetworkInfo.State.CONNECTED
									|| wifiInfo.getState() == NetworkInfo.State.CONNECTING) {
								wifiManager.setWifiEnabled(false);
								setWifiIcon(false);
							} else {
								wifiManager.setWifiEnabled(true);
								setWifiIcon(true);

							}
						}
					});

			// The icon starts lit only when an adapter exists and is enabled; a click flips the
			// icon, then enables or disables the adapter according to its actual state.
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				if (bluetoothAdapter.isEnabled()) {
					((ImageView) findViewById(R.id.bt_btn))
							.setImageResource(R.drawable.bt_btn_on);
					bluetoothOn = true;
				}
			}
			((ImageView) findViewById(R.id.bt_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (bluetoothOn) {
								((ImageView) findViewById(R.id.bt_btn))
										.setImageResource(R.drawable.bt_btn_off);
								bluetoothOn = false;
							} else {
								((ImageView) findViewById(R.id.bt_btn))
										.setImageResource(R.drawable.bt_btn_on);
								bluetoothOn = true;
							}

							BluetoothAdapter bluetoothAdapter = BluetoothAdapter
									.getDefaultAdapter();
							if (!bluetoothAdapter.isEnabled()) {
								bluetoothAdapter.enable();
							} else {
								bluetoothAdapter.disable();
							}
						}
					});

			// load silent button

			AudioManager audio = (AudioManager) getBaseContext()
					.getSystemService(Context.AUDIO_SERVICE);
			// Only silent mode lights the button; vibrate and normal both leave it off, and a
			// click toggles between silent and normal.
			switch (audio.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				((ImageView) findViewById(R.id.silent_btn))
						.setImageResource(R.drawable.silent_btn_on);
				silentOn = true;
				break;
			}

			((ImageView) findViewById(R.id.silent_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AudioManager audio = (AudioManager) getBaseContext()
									.getSystemService(Context.AUDIO_SERVICE);
							if (silentOn) {
								((ImageView) findViewById(R.id.silent_btn))
										.setImageResource(R.drawable.silent_btn_off);
								audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
								silentOn = false;
							} else {
								((ImageView) findViewById(R.id.silent_btn))
										.setImageResource(R.drawable.silent_btn_on);
								audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
								silentOn = true;
							}
						}
					});

			// initialize screen rotate
			try {
				// ACCELEROMETER_ROTATION is 1 when auto-rotate is on; an unreadable setting leaves
				// the button in its layout state.
				if (Settings.System.getInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					((ImageView) findViewById(R.id.rorate_btn))
							.setImageResource(R.drawable.rotate_btn_on);
				}
			} catch (Exception e) {
				;
			}

			// toggle screen rotation
			((ImageView) findViewById(R.id.rorate_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (Settings.System.getInt(
										getContentResolver(),
										Settings.System.ACCELEROMETER_ROTATION,
										0) == 1) {
									Settings.System.putInt(
											getContentResolver(),
											Settings.System.ACCELEROMETER_ROTATION,
											0);
									((ImageView) findViewById(R.id.rorate_btn))
											.setImageResource(R.drawable.rotate_btn_off);
								} else {
									Settings.System.putInt(
											getContentResolver(),
											Settings.System.ACCELEROMETER_ROTATION,
											1);
									((ImageView) findViewById(R.id.rorate_btn))
											.setImageResource(R.drawable.rotate_btn_on);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			findViewById(R.id.cc_top_btn).setOnTouchListener(this);

			if (pinEnabled) {
				Log.i("add pin","pin");

				// Inflates the PIN page into the scroll container and parks it one screen to the
				// left with a left margin of -screenWidth and a right margin of screenWidth, so a
				// rightward swipe drags it in.
				View inflatedView = getLayoutInflater().inflate(
						R.layout.pin_unlock, scrollContainer, false);
				scrollContainer.addView(inflatedView);
				pinContainer = (RelativeLayout) findViewById(R.id.pin_container);
				LayoutParams layout = (LayoutParams) pinContainer
						.getLayoutParams();
				layout.width = screenWidth;
				layout.rightMargin = screenWidth;
				layout.leftMargin = -screenWidth;
				pinContainer.setLayoutParams(layout);
				pinContainer.setVisibility(View.VISIBLE);
				final View.OnClickListener pinEntry = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Button button = (Button) v;
						// Each key's label is its digit. After the fourth entry the PIN is
						// compared: a match unlocks, and a mismatch shows a toast and clears the
						// entries, so the stack never holds more than four.
						final String value = (String) button.getText();
						pinEntries.add(Integer.parseInt(value));
						if (pinEntries.size() >= 4) {
							String pin = pinToString(pinEntries);
							if (pin.equals(pinValue)) {
								unlock();
							} else {
								Toast.makeText(context,
										getString(R.string.wrong_pin),
										Toast.LENGTH_SHORT).show();
								pinEntries.clear();
							}
						}
						updatePinSteps();
					}

				};
				// Every child of pin_btn_container must be a row ViewGroup whose children are all
				// Buttons; anything else fails the casts.
				ViewGroup group = (LinearLayout) findViewById(R.id.pin_btn_container);
				for (int i = 0; i < group.getChildCount(); i++) {
					View view = group.getChildAt(i);
					for (int j = 0; j < ((ViewGroup)view).getChildCount(); j++) {
						final Button pinButton = (Button) ((ViewGroup)view).getChildAt(j);
						pinButton.setOnClickListener(pinEntry);
					}
								
				}
				((TextView)findViewById(R.id.cancel_btn)).setTypeface(typefaceThin);
				TextView textView = (TextView) findViewById(R.id.cancel_btn);
				textView.setTypeface(typefaceThin);
				// With nothing entered, cancel acts as back and slides the PIN page away;
				// otherwise it only clears the entries.
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pinEntries.size() == 0) {
							onBackPressed();
						} else {
							pinEntries.clear();
							updatePinSteps();
						}
					}

				});
			}
			// The outer wrapper feeds onTouch, which handles the unlock swipe, the camera pull and
			// the drawer drag.
			outerWrapper.setOnTouchListener(this);
		}
	}
	
	private void setupShortcutButtons() {
		ImageView buttonLike = ((ImageView)findViewById(R.id.square_like));
		buttonLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Context context = LockScreenActivity.this.context;
					// The first press opens the camera, attaches the preview surface with this
					// activity as its callback, and starts the preview in torch mode. The second
					// press turns the flash off and stops the preview without releasing the
					// camera; surfaceDestroyed releases it. A failed open leaves the camera null,
					// and the outer catch shows a toast.
					if (context.getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_CAMERA_FLASH)) {
						if (flashOn) {
							Camera.Parameters parameters = camera.getParameters();
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							camera.setParameters(parameters);
							camera.stopPreview();
							flashOn = false;
						} else {
							try {
								SurfaceView surface = (SurfaceView) findViewById(R.id.PREVIEW);
								SurfaceHolder surfaceHolder = surface.getHolder();
								surfaceHolder.addCallback((SurfaceHolder.Callback) LockScreenActivity.this.context);
								surfaceHolder
										.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
								camera = Camera.open();
								camera.setPreviewDisplay(surfaceHolder);
								
							} catch (Exception ex) {

							}

							Camera.Parameters parameters = camera.getParameters();
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							camera.setParameters(parameters);
							camera.startPreview();
							flashOn = true;

						}
					} else {
						Toast.makeText(LockScreenActivity.this.context,
								"Your phone doesn't have flashlight",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					d.a(ex);
					Toast.makeText(
							LockScreenActivity.this.context,
							"Your phone doesn't support custom flashlight, please do report it to us.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ImageView buttonCalc = (ImageView) findViewById(R.id.square_cal);
		buttonCalc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With PIN and super lock on, a tile first parks the drawer and restores the
				// lock-screen views, then records its target and slides to the PIN page; unlock
				// opens the target after a correct PIN. This block repeats in each of the four
				// tiles.
				if (pinEnabled
						&& prefs.getBoolean("preference_super_lock_key",
								false)) {
					LayoutParams layoutParams = (LayoutParams) controlCenter
							.getLayoutParams();
					layoutParams.setMargins(0, screenHeight, 0,
							-screenHeight);
					controlCenter.setLayoutParams(layoutParams);
					controlCenterTouched = false;
					slideText.setVisibility(View.VISIBLE);
					slideHintText.setVisibility(View.VISIBLE);
					
					controlCenterButton.setVisibility(View.VISIBLE);
					controlCenterOpen = false;

					lastSquareTarget = "square_cal";
					pendingAction = "goToPinScreen";
					pinPending = true;
					pinStartSecond = Calendar.getInstance().get(
							Calendar.SECOND);
					slideToPinScreen(0);
				} else {
					openCalculator();
				}
			}
		});
		
		ImageView buttonClock = (ImageView) findViewById(R.id.square_clock);
		buttonClock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pinEnabled
						&& prefs.getBoolean("preference_super_lock_key",
								false)) {
					LayoutParams layoutParams = (LayoutParams) controlCenter
							.getLayoutParams();
					layoutParams.setMargins(0, screenHeight, 0,
							-screenHeight);
					controlCenter.setLayoutParams(layoutParams);
					controlCenterTouched = false;
					slideText.setVisibility(View.VISIBLE);
					slideHintText.setVisibility(View.VISIBLE);
					controlCenterButton.setVisibility(View.VISIBLE);
					controlCenterOpen = false;

					lastSquareTarget = "square_clock";
					pendingAction = "goToPinScreen";
					pinPending = true;
					pinStartSecond = Calendar.getInstance().get(
							Calendar.SECOND);
					slideToPinScreen(0);
				} else {
					openAlarmClock();
				}
			}
		});
		
		ImageView buttonCamera = (ImageView) findViewById(R.id.square_camera);
		buttonCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pinEnabled
						&& prefs.getBoolean("preference_super_lock_key",
								false)) {
					LayoutParams layoutParams = (LayoutParams) controlCenter
							.getLayoutParams();
					layoutParams.setMargins(0, screenHeight, 0,-screenHeight);
					controlCenter.setLayoutParams(layoutParams);
					controlCenterTouched = false;
					
					slideText.setVisibility(View.VISIBLE);
					slideHintText.setVisibility(View.VISIBLE);
					controlCenterButton.setVisibility(View.VISIBLE);
					controlCenterOpen = false;

					lastSquareTarget = "square_camera";
					pendingAction = "goToPinScreen";
					pinPending = true;
					pinStartSecond = Calendar.getInstance().get(Calendar.SECOND);
					slideToPinScreen(0);
				} else {
					// Without super lock, this tile opens a fixed web page in the browser; unlock
					// opens the same page after the PIN.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lockscreen-web.example/web"));
			        startActivity(browserIntent);

				}
			}
		});
		
		ImageView buttonCall = (ImageView) findViewById(R.id.square_call);
		Picasso.with(context)
		.load(R.drawable.square_call)
		.into(buttonCall);
		buttonCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pinEnabled
						&& prefs.getBoolean("preference_super_lock_key",
								false)) {
					LayoutParams layoutParams = (LayoutParams) controlCenter
							.getLayoutParams();
					layoutParams.setMargins(0, screenHeight, 0,
							-screenHeight);
					controlCenter.setLayoutParams(layoutParams);
					controlCenterTouched = false;
					slideText.setVisibility(View.VISIBLE);
					slideHintText.setVisibility(View.VISIBLE);
					controlCenterButton.setVisibility(View.VISIBLE);
					controlCenterOpen = false;

					lastSquareTarget = "square_call";
					pendingAction = "goToPinScreen";
					pinPending = true;
					pinStartSecond = Calendar.getInstance().get(
							Calendar.SECOND);
					slideToPinScreen(0);
				} else {
					dialPhone();
				}
			}
		});
		
		Picasso.with(context)
		.load(R.drawable.square_call)
		.into(buttonCall);

		Picasso.with(context)
		.load(R.drawable.square_cal)
		.into(buttonCalc);

		Picasso.with(context)
		.load(R.drawable.square_web)
		.into(buttonCamera);

		Picasso.with(context)
		.load(R.drawable.square_clock)
		.into(buttonClock);

		Picasso.with(context)
		.load(R.drawable.square_like)
		.into(buttonLike);
	}
	
	private void dialPhone() {
		// launching is set first so that focus loss while the other app opens does not restart the
		// lock. ACTION_DIAL only opens the dialer and places no call, and it is used only when the
		// SIM is ready.
		launching = true;
		if (hasSim()) {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, null);
		
			startActivity(dialIntent);
			
			appLaunched = true;
		}
		else {
			Toast.makeText(context, "Your device doesn't have telephony enabled", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void openAlarmClock() {
		launching = true;
		PackageManager manager = context
				.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER);
		String[][] alarmClock = new String[][] {
				{ "HTC Alarm Clock",
						"com.htc.android.worldclock",
						"com.htc.android.worldclock.WorldClockTabControl" },
				{ "Standar Alarm Clock",
						"com.android.deskclock",
						"com.android.deskclock.AlarmClock" },
				{ "Froyo Nexus Alarm Clock",
						"com.google.android.deskclock",
						"com.android.deskclock.DeskClock" },
				{ "Moto Blur Alarm Clock",
						"com.motorola.blur.alarmclock",
						"com.motorola.blur.alarmclock.AlarmClock" },
				{ "Samsung Galaxy Clock",
						"com.sec.android.app.clockpackage",
						"com.sec.android.app.clockpackage.ClockPackage" } };

		boolean found = false;
		// The loop does not break, so among the listed clock components that are installed, the
		// last one in the table is used; if none is installed, nothing is launched.
		for (int i = 0; i < alarmClock.length; i++) {
			String packageName = alarmClock[i][1];
			String className = alarmClock[i][2];
			try {
				ComponentName cn = new ComponentName(
						packageName, className);
				manager.getActivityInfo(
						cn, PackageManager.GET_META_DATA);
				intent.setComponent(cn);
				found = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		if (found) {
			PendingIntent pen = PendingIntent
					.getActivity(context, 0,
							intent, 0);
			// The PendingIntent's send starts the clock activity; a cancelled intent produces the
			// toast.
			try {
				pen.send();
				appLaunched = true;
			} catch (PendingIntent.CanceledException e) {
				Toast.makeText(context,
						"No clock found.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	
		
	}
	
	private void openCalculator() {
		launching = true;
		String packageName = "packageName";
		String appName = "appName";
		List<HashMap<String, Object>> calcList = new ArrayList<HashMap<String, Object>>();
		PackageManager packageManager = context
				.getPackageManager();
		// Collects installed packages whose lowercase name contains "calcul" and launches the
		// first one found; a package without a launch intent leaves nothing opened.
		for (PackageInfo packageinfo : packageManager
				.getInstalledPackages(0)) {
			if (packageinfo.packageName
					.toLowerCase(Locale.ENGLISH)
					.contains("calcul")) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(appName,
						packageinfo.applicationInfo
								.loadLabel(packageManager));
				map.put(packageName,
						packageinfo.packageName);
				calcList.add(map);
			}
		}
		if (calcList.size() >= 1) {
			Intent launchIntent = packageManager
					.getLaunchIntentForPackage((String) calcList
							.get(0).get(packageName));
			if (launchIntent != null) {
				appLaunched = true;
				startActivity(launchIntent);
			}
		} else {
			Toast.makeText(context,
					"No calculator app found.", Toast.LENGTH_SHORT)
					.show();
		}
	
		
	}
	
	private boolean hasSim() {
	  TelephonyManager telephonyManager = 
	     (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	  // True only when a TelephonyManager exists and the SIM state is READY; absent, locked or
	  // unknown SIMs return false.
	  return telephonyManager != null && telephonyManager.getSimState() == 
	     TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * While set, horizontal swipes are ignored and back closes the PIN page; it is set on entry to
	 * the PIN page and cleared by unlock or back.
	 */
	boolean pinPending = false;
	private boolean pinEnabled;
	private String pinValue = "0000";

	private Stack<Integer> pinEntries = new Stack<Integer>();
	private RelativeLayout pinContainer = null;
	int touchDownY = 0;
	/**
	 * Names the action that onAnimationEnd must complete: backToLockScreen, goToPinScreen,
	 * goBackMainCamera, finishCamera, goBackMainControl or finishControl; an empty string means
	 * none.
	 */
	String pendingAction = "";
	String lastSquareTarget = "";
	int pinStartSecond = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lifting a finger from the top button while the drawer is open closes it through
		// onBackPressed.
		if (findViewById(R.id.cc_top_btn) == v && controlCenterOpen) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					onBackPressed();
					break;
			}
		}

		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used, so the distances stay correct while the layers
			// under the finger move.
			touchDownX = x;
			touchDownY = y;
			break;

		case MotionEvent.ACTION_UP:
			if (cameraTouched) {
				// if user some up, current y coordinate will be less that
				// touchDownY
				int slideDistance = touchDownY - y;

				cameraTouched = false;
				settleCamera(slideDistance);
			} else if (controlCenterTouched) {
				int slideDistance = touchDownY - y;
				Log.i("status", pendingAction);
				// A release during a running close animation does not start a second settle.
				if (!pendingAction.equals("goBackMainControl")) {
					settleControlCenter(slideDistance);
				}
			}

			else {
				if (!pinPending) {
					// Handle normal lockscreen swipe
					int slideDistance = touchDownX - x;
					handleLockSwipe(slideDistance);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (!pinPending) {
				int slideDistance = touchDownX - x;
				if (cameraTouched) {
					// if user some up, current y coordinate will be less that
					// touchDownY
					int slideDistanceY = touchDownY - y;
					LayoutParams layoutParams = (LayoutParams) innerWrapper
							.getLayoutParams();
					// The wrapper follows the finger upward, with a top margin of -d and a bottom
					// margin of +d.
					layoutParams.setMargins(0, -slideDistanceY,
							0, slideDistanceY);
					innerWrapper.setLayoutParams(layoutParams);
				} else if (controlCenterTouched) {
					int slideDistanceY = touchDownY - y;
					int offsetValue = controlCenter.getHeight();
					// A closed drawer follows upward pulls shorter than its height; an open drawer
					// follows only downward drags. Example: screen 1280 and drawer 600; a closed
					// drag of 200 sets the top margin to 1080, and an open drag of -100 sets it to
					// 1280 - 600 + 100 = 780.
					if (controlCenterOpen ? slideDistanceY < 0
							: slideDistanceY < offsetValue) {
						LayoutParams layoutParams = (LayoutParams) controlCenter
								.getLayoutParams();
						if (!controlCenterOpen)
							layoutParams.setMargins(0, -slideDistanceY
									+ screenHeight, 0,
									slideDistanceY + screenHeight);
						else
							layoutParams.setMargins(0, -slideDistanceY
									+ screenHeight - offsetValue, 0,
									slideDistanceY + screenHeight
											- offsetValue);
						controlCenter.setLayoutParams(layoutParams);
					}

				} else {
					if (pinEnabled) {
						LayoutParams layout = (LayoutParams) pinContainer
								.getLayoutParams();
						// The PIN page moves with the lock layer starting from -screenWidth.
						// blackArea's alpha is the swiped fraction minus 0.2: a 360 px rightward
						// swipe on a 720 px screen gives 0.5 - 0.2 = 0.3.
						layout.setMargins(-screenWidth - slideDistance, 0,
								screenWidth + slideDistance, 0);
						pinContainer.setLayoutParams(layout);
						float alpha = (float)(-slideDistance)/screenWidth;
						
						setViewAlpha(blackArea,alpha-0.2f);
					}

					LayoutParams layout = (LayoutParams) lockscreenLayer
							.getLayoutParams();
					layout.setMargins(-slideDistance, 0, slideDistance, 0);
					lockscreenLayer.setLayoutParams(layout);
				}
			}
			break;
		}
		return true;
	}

	private void settleControlCenter(int delta) {
		// The threshold is half the drawer's height. With a 600 px drawer, a 350 px pull on a
		// closed drawer opens it and a 200 px pull closes it. An open drawer dragged back less
		// than half closes by the remaining height, and a pull of half or more on an open drawer
		// starts nothing.
		if (delta >= (controlCenter.getHeight() / 2)) {
			if (!controlCenterOpen)
				openControlCenter(delta);
		} else if (!controlCenterOpen) {
			closeControlCenter(delta);
		} else {
			closeControlCenter(controlCenter.getHeight() - delta);
		}
	}

	/**
	 * The camera opens once the pull reaches half the screen height. Otherwise the wrapper slides
	 * back.
	 */
	private void settleCamera(int delta) {

		// Example: a screen height of 1280 gives a midpoint of 640; a 700 px pull opens the
		// camera, and a 500 px pull slides the wrapper back down by 500.
		int screenMidHeight = screenHeight / 2;
		Log.i(Integer.toString(screenHeight), Integer.toString(delta));
		if (delta >= screenMidHeight)
			openCameraView(delta);
		else
			animateCameraBack(delta, false);
	}

	private void openControlCenter(int slideDistance) {
		// The animation covers only the rest of the way up: a 350 px pull on a 600 px drawer moves
		// it by a further -250, and a pull past the full height moves it by 0.
		pendingAction = "finishControl";
		Log.i("status", "finishControl");
		if (slideDistance >= controlCenter.getHeight())
			slideDistance = 0;
		else
			slideDistance = slideDistance - controlCenter.getHeight();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				slideDistance);
		animation.setAnimationListener(this);
		animation.setDuration(300);
		controlCenter.startAnimation(animation);
	}

	private void closeControlCenter(int slideDistance) {

		// The drawer moves down by slideDistance from its current position; onAnimationEnd then
		// parks it below the screen.
		pendingAction = "goBackMainControl";

		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				slideDistance);
		animation.setAnimationListener(this);
		animation.setDuration(300);
		controlCenter.startAnimation(animation);
	}

	private void openCameraView(int delta) {
		pendingAction = "finishCamera";

		// Moves from the current top margin of -delta to a full screen up: at a height of 1280 and
		// a delta of 700, it moves by a further -580.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				delta - screenHeight);
		animation.setAnimationListener(this);
		animation.setDuration(300);

		innerWrapper.startAnimation(animation);
	}

	private void handleLockSwipe(int slideDistance) {
		int screenMidWidth = screenWidth / 2;
		// The threshold is half the width less 100 dp. At 720 px width and density 2.0, that is
		// 360 - 200 = 160. A rightward swipe of 160 px or more opens the PIN page or unlocks, and
		// a leftward one of more than 160 px unlocks only without a PIN; any other swipe slides
		// back.
		if (slideDistance <= -screenMidWidth
				+ (getResources().getDisplayMetrics().density * 100)) {

			if (pinEnabled) {
				pinPending = true;
				pinStartSecond = Calendar.getInstance().get(
						Calendar.SECOND);
				slideToPinScreen(slideDistance);
			} else
				unlock();
		} else if (slideDistance > screenMidWidth
				- (getResources().getDisplayMetrics().density * 100)) {
			if (!pinEnabled) {
				unlock();
			} else {
				Toast.makeText(context, getString(R.string.swipe_right),
						Toast.LENGTH_SHORT).show();
			}
			slideToLockScreen(slideDistance);
			lastSquareTarget = "";
		} else {
			slideToLockScreen(slideDistance);
			lastSquareTarget = "";
		}
	}
	
	@SuppressLint("NewApi")
	public static void setViewAlpha(View v, float alpha) {
	    // Below API 11 there is no View.setAlpha, so a zero-length AlphaAnimation with fillAfter
	    // holds the value instead.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        //AlphaAnimation for api < 11
	        AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
	        animation.setDuration(0);
	        animation.setFillAfter(true);
	        v.startAnimation(animation);
	    } else {
	        v.setAlpha(alpha);
	    }
	}

	void slideToLockScreen(int slideDistance) {
		lastSquareTarget = "";
		// The layer's left margin is -slideDistance, so translating it by slideDistance returns it
		// to rest; onAnimationEnd then sets the margins to 0. The PIN page runs the same move.
		setViewAlpha(blackArea, 0);
		pendingAction = "backToLockScreen";
	
		TranslateAnimation animation = new TranslateAnimation(0, slideDistance,
				0, 0);
		animation.setAnimationListener(this);
		animation.setDuration(300);
		lockscreenLayer.startAnimation(animation);
		if (pinEnabled) {
			animation = new TranslateAnimation(0, slideDistance, 0, 0);
			animation.setAnimationListener(this);
			animation.setDuration(300);
			pinContainer.startAnimation(animation);
		}
	}

	void slideToPinScreen(int slideDistance) {
		pendingAction = "goToPinScreen";
		// Translates from the current offset to one full screen right: after a 300 px rightward
		// swipe, d = -300, and at 720 px width the move is 420 px. The tiles pass 0 and move a
		// whole width.
		TranslateAnimation animation = new TranslateAnimation(0, screenWidth
				+ slideDistance, 0, 0);
		animation.setAnimationListener(this);
		animation.setDuration(300);
		lockscreenLayer.startAnimation(animation);
		if (pinEnabled) {
			animation = new TranslateAnimation(0, screenWidth + slideDistance,
					0, 0);
			animation.setAnimationListener(this);
			animation.setDuration(300);
			pinContainer.startAnimation(animation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The null animation has no listener, so it does not re-enter this method; the branches
		// below then commit each layer's margins to match where the finished animation left it.
		Animation newAnimation = new TranslateAnimation(0, 0, 0, 0);
		newAnimation.setDuration(1);
		lockscreenLayer.startAnimation(newAnimation);
		innerWrapper.startAnimation(newAnimation);
		controlCenter.startAnimation(newAnimation);
		if (pinEnabled) {
			pinContainer.startAnimation(newAnimation);
		}

		// Both slide methods start two animations with this listener, so this method runs twice;
		// clearing pendingAction makes the second call change nothing.
		if (pendingAction.equals("backToLockScreen")) {
			LayoutParams layout = (LayoutParams) lockscreenLayer
					.getLayoutParams();
			layout.setMargins(0, 0, 0, 0);
			lockscreenLayer.setLayoutParams(layout);
			if (pinEnabled) {
				LayoutParams pinLayout = (LayoutParams) pinContainer
						.getLayoutParams();
				pinLayout.rightMargin = screenWidth;
				pinLayout.leftMargin = -screenWidth;
				pinContainer.setLayoutParams(pinLayout);
			}
			pendingAction = "";
		} else if (pendingAction.equals("goToPinScreen")) {
			LayoutParams layout = (LayoutParams) lockscreenLayer
					.getLayoutParams();
			layout.setMargins(screenWidth, 0, -screenWidth, 0);
			lockscreenLayer.setLayoutParams(layout);
			if (pinEnabled) {
				LayoutParams pinLayout = (LayoutParams) pinContainer
						.getLayoutParams();
				pinLayout.rightMargin = 0;
				pinLayout.leftMargin = 0;
				pinContainer.setLayoutParams(pinLayout);
			}
			pendingAction = "";
		} else if (pendingAction.equals("goBackMainCamera")) {
			LayoutParams layoutParams = (LayoutParams) innerWrapper
					.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			innerWrapper.setLayoutParams(layoutParams);
		} else if (pendingAction.equals("finishCamera")) {
			// Holds the wrapper a full screen up, launches the camera, then schedules a jump back
			// after one second so the lock screen is in place when the user returns.
			LayoutParams layoutParams = (LayoutParams) innerWrapper
					.getLayoutParams();
			layoutParams.setMargins(0, -screenHeight, 0,
					screenHeight);
			innerWrapper.setLayoutParams(layoutParams);
			launchCamera();
			animateCameraBack(screenHeight, true);
		} else if (pendingAction.equals("goBackMainControl")) {
			LayoutParams layoutParams = (LayoutParams) controlCenter
					.getLayoutParams();
			layoutParams.setMargins(0, screenHeight, 0,
					-screenHeight);
			controlCenter.setLayoutParams(layoutParams);
			controlCenterTouched = false;
			slideText.setVisibility(View.VISIBLE);
			slideHintText.setVisibility(View.VISIBLE);
			controlCenterButton.setVisibility(View.VISIBLE);
			controlCenterOpen = false;
			pendingAction = "";
		} else if (pendingAction.equals("finishControl")) {
			LayoutParams layoutParams = (LayoutParams) controlCenter
					.getLayoutParams();
			// Pins the open drawer to the bottom: a height of 1280 and a drawer of 600 give a top
			// margin of 680.
			int offsetValue = (screenHeight - controlCenter.getHeight());
			layoutParams.setMargins(0, offsetValue, 0,
					-offsetValue);
			controlCenter.setLayoutParams(layoutParams);
			controlCenterOpen = true;

		}
	}
	boolean launching = false;
	private void launchCamera() {
		// Any running torch is considered off from here.
		launching = true;	
		flashOn = false;
		// With no stored camera, a chooser lists every activity that handles IMAGE_CAPTURE; a
		// choice is stored and then launched.
		if (prefs.getString("camera", "").equals("")) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			List<ResolveInfo> lst = getPackageManager()
					.queryIntentActivities(intent, 0);
			List<AppEntry> list = new ArrayList<AppEntry>();
			for (ResolveInfo resolveInfo : lst) {
				Log.i(getApplicationContext().getPackageName(),
						resolveInfo.activityInfo.packageName);
				list.add(new AppEntry(
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.loadLabel(
								getPackageManager()).toString()));
			}
			final AppEntry[] entries = list
					.toArray(new AppEntry[list.size()]);
			final List<AppEntry> cameraList = list;
					ArrayAdapter<AppEntry> adapter = new ArrayAdapter<AppEntry>(
							context,
							android.R.layout.select_dialog_item,
							android.R.id.text1, entries) {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {

							View v = super.getView(position, convertView, parent);
							TextView text = (TextView) v.findViewById(android.R.id.text1);

							packageManager = getPackageManager();
							Drawable icon = null;
							try {
								icon = packageManager
										.getApplicationIcon(entries[position].packageName);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							icon.setBounds(0, 0, 128, 128);
							text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
							int padding = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
							text.setCompoundDrawablePadding(padding);
							return v;
						}
					};

					new AlertDialog.Builder(context)
							.setTitle(getString(R.string.select_camera))
							.setAdapter(adapter,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											SharedPreferences sharedPre = PreferenceManager
													.getDefaultSharedPreferences(context);
											sharedPre
													.edit()
													.putString(
															"camera",
															cameraList.get(which).packageName)
													.commit();

											try {
												
												Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
												intent.setPackage(cameraList.get(which).packageName);
												// setAction replaces IMAGE_CAPTURE, so the intent
												// starts the chosen package's launcher activity; if
												// that fails, its launch intent is tried, and if
												// there is none the stored camera is cleared and the
												// chooser shown again.
												intent.setAction(Intent.ACTION_MAIN);
												intent.addCategory(Intent.CATEGORY_LAUNCHER);
												startActivity(intent);
												
											} catch (Exception e) {
												Intent launchIntent = getPackageManager()
														.getLaunchIntentForPackage(
																cameraList
																		.get(which).packageName);
												if (launchIntent == null) {
													PreferenceManager
															.getDefaultSharedPreferences(
																	context)
															.edit()
															.putString(
																	"camera",
																	"")
															.commit();
													launchCamera();
												} else {
													startActivity(launchIntent);
												}
											}
										}
									}).show();
		} else {
			try {
				// The stored path first releases the camera held by the torch before handing over
				// to the camera app.
				if (camera != null) {
					camera.stopPreview();
		    		camera.release();
		    		camera = null;
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.setPackage(prefs.getString("camera", ""));
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				startActivity(intent);
				
			} catch (Exception e) {
				Intent launchIntent = getPackageManager()
						.getLaunchIntentForPackage(
								prefs.getString("camera",
										""));
				if (launchIntent == null) {
					prefs.edit().putString("camera", "").commit();
				
					launchCamera();
				} else {
					startActivity(launchIntent);
				}
			}
		}
	}
		

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	List<Float> rollHistory = new ArrayList<Float>();
	int tickCount = 0;

	/**
	 * Returns the arithmetic mean, or 0 for an empty list.
	 */
	private Float average(List<Float> list) {
		Float sum = 0f;
		if (!list.isEmpty()) {
			for (Float item : list) {
				sum += item;
			}
			return sum / list.size();
		}
		return sum;
	}

	public float smoothRoll(float roll) {
		// A moving average over the last 20 readings: 19 zeros followed by 20 give 1.0. The
		// accelerometer x and the rotation roll share this history.
		if (rollHistory.size() == 20) {
			rollHistory.remove(0);
		}
		rollHistory.add(roll);

		return average(rollHistory);
	}

	List<Float> pitchHistory = new ArrayList<Float>();

	public float smoothPitch(float pitch) {
		if (pitchHistory.size() == 20) {
			pitchHistory.remove(0);
		}
		pitchHistory.add(pitch);

		return average(pitchHistory);
	}

	List<Float> zHistory = new ArrayList<Float>();

	public float smoothAccelZ(float z) {
		if (zHistory.size() == 20) {
			zHistory.remove(0);
		}
		zHistory.add(z);

		return average(zHistory);
	}

	
	/**
	 * Resets isStartFromBroadcast so the next plain start hands over to the launcher, and stops the
	 * phone listeners. Each unregister is wrapped because the receivers may already have removed
	 * themselves.
	 */
	@Override
	public void onDestroy() {
		// Dismissing the chooser runs its listener, which calls finish on this activity again.
		super.onDestroy();
		prefs.edit().putBoolean("isStartFromBroadcast", false).commit();
		Log.i("Destroyed","sad");
		if (launcherDialog != null) {
			Log.i("Destroyed","alert");
			launcherDialog.dismiss();
			launcherDialog = null;
		} 
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
			// Ignore
		}


		try {
			timeHandler.removeCallbacksAndMessages(null);
		} catch (Exception ex) {
			// Ignore
		}

		try {
			unregisterReceiver(batteryReceiver);
		} catch (Exception ex) {
			// Ignore
		}
		try {
			unregisterReceiver(wifiReceiver);
		} catch (Exception ex) {
			// Ignore
		}
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops both phone callbacks; the signal listener exists only on the full
		// lock-screen path, hence the null check.
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		if (signalListener != null) telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
	}

	boolean homeThreadStarted;
			
	/**
	 * Keeps the window above the keyguard and disables the keyguard. While
	 * ScreenStateReceiver.screenOn is set, sensors, the clock and both receivers are stopped, and
	 * screenOff makes any receiver that still fires remove itself. A start that only waits on the
	 * launcher dialog has no lock screen, so it does neither.
	 */
	@SuppressLint({ "Wakelock", "InlinedApi" })
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		resumed = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		@SuppressWarnings("deprecation")
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("keyguard");
		if (launcherDialog == null) kl.disableKeyguard();
		
		if (ScreenStateReceiver.screenOn && launcherDialog == null) {
			// Reloads the slide image so it is drawn afresh when the screen comes back.
			Picasso.with(context)
			.load(R.drawable.slide_text)
			.into(slideText);

			screenOff = true;
			System.out.println("SCREEN TURNED OFF");
			if (sensorManager != null)
				sensorManager.unregisterListener(this);

			try {
				timeHandler.removeCallbacksAndMessages(null);
			} catch (Exception ex) {
				// Ignore
			}

			try {
				unregisterReceiver(batteryReceiver);
			} catch (Exception ex) {
				// Ignore
			}
			try {
				unregisterReceiver(wifiReceiver);
			} catch (Exception ex) {
				// Ignore
			}
		}
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Clears the guard so the next onStop may start a new home-check thread.
	    homeThreadStarted = false;
	    EasyTracker.getInstance().activityStart(this);
	    
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
		// Leaving the activity while still locked, with the service running, the home-lock
		// preference on and no stored launcher, starts one thread. After a second, if still locked
		// and no app launch is under way, it asks LockerService to show the lock again.
		if (!unlocked && MainService.isRunning && !homeThreadStarted) {
			if (prefs.getBoolean("preferences_enabled_homelock_key", false)) {
				if (prefs.getString("launcher", "").equals("")) {
					homeThreadStarted = true;
					homeThread = new Thread(new Runnable() {
							@Override
							public void run() {
								// an interrupt only restarts the wait
								while (true) {
									try {
										Thread.sleep(1000);
										Log.i("home back", "checking");
										if (!unlocked && !launching) {
											Intent i = new Intent(LockScreenActivity.this, LockerService.class);
											i.putExtra("showLock", true);
											startService(i);
										}
										return;
									} catch (InterruptedException ex) {
									}
								}
							}
						});
					homeThread.start();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		resumed = true;
		// Interrupts a pending home-check thread and allows a new one to be started.
		if ((homeThread != null) && homeThread.isAlive() && !homeThread.isInterrupted()) {
			homeThread.interrupt();
			homeThreadStarted = false;
		}
		try {
			timeHandler.removeCallbacks(timeUpdater);
		} catch (Exception ex) {
			// Ignore
		}
		// A call in progress sends the lock screen straight back behind the phone app.
		if (inCall) {
			Log.i("move back","calling");
			moveTaskToBack(true);
		}
		paused = false;
		timeHandler.postDelayed(timeUpdater, 0);
		// Re-registers both receivers, which onPause or screenOff may have removed; the battery
		// intent is sticky, so the bar updates at once.
		registerReceiver(this.batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(this.wifiReceiver, new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION));
		// Any app launched from the lock screen has returned, so the launch flags and the unlock
		// flag reset.
		appLaunched = false;
		launching = false;
		unlocked = false;
		
		super.onResume();
		if (startIntent != null) {
			String state = startIntent.getStringExtra(TelephonyManager.EXTRA_STATE);
           if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
               Log.i("call incoming", "close lock");
               moveTaskToBack(true);
            } else if(state.equals(1)){
            	Log.i("call incoming", "close lock");
                moveTaskToBack(true);
            }
		}
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		@SuppressWarnings("deprecation")
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("keyguard");
		if (launcherDialog == null) kl.disableKeyguard();
		
		System.out.println("SCREEN TURNED ON");

		try {
			wallpaperView.invalidate();
		} catch (Exception ex) {

		}

		EasyTracker.getTracker().sendView("Lockscreen Turn On");
		// Parallax sensors are used only when the preference is on; onPause unregisters them.
		if (prefs.getBoolean("preference_parallax", false)) {
			registerSensors();	
		}
		// Both branches clear screenOff, so the receivers and the clock stop removing themselves.
		if (!ScreenStateReceiver.screenOn)	
		{
			screenOff = false;
				
		}
		else
		{
			screenOff = false;
		}
	}
	

	boolean screenOff = false;
	boolean appLaunched = false;
	int launchCount = 0;
	
	public void registerSensors() {

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// On API 8 only the accelerometer is used; later levels prefer the rotation vector and
		// fall back to the accelerometer where it is absent.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
			sensorManager.registerListener(
					this,
					sensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_FASTEST);
		} else {
			// Get Rotation Vector sensor
			if (sensorManager
					.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
				sensorManager.registerListener(
						this,
						sensorManager
								.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
						SensorManager.SENSOR_DELAY_FASTEST);
			} else {
				sensorManager.registerListener(
						this,
						sensorManager
								.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
	}

	private Intent startIntent;
	@SuppressLint("NewApi")
	public void unlock() {
		try {
			Log.i("unlock!","unlock!");
			// Set first so the home-check threads see it. Vibration and the unlock sound follow
			// their preferences; a failure in either is reported and unlock continues.
			unlocked = true;

			if (prefs.getBoolean("preference_vibrate_key", false)) {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(50);
			}
			if (prefs.getBoolean("preference_sound_key", false)) {
				final MediaPlayer unlockSound = MediaPlayer.create(context,
						R.raw.unlock);
				unlockSound
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								unlockSound.release();
							}

						});
				unlockSound.start();
			}
		} catch (Exception ex) {
			EasyTracker.getTracker().sendException(
					"d" + ex.getMessage(), true);
		}
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		@SuppressWarnings("deprecation")
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("keyguard");
		// Disables the keyguard and restores this activity's component to its manifest enabled
		// state.
		kl.disableKeyguard();
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(context, LockScreenActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
				PackageManager.DONT_KILL_APP);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// After a correct PIN reached from a tile, the stored target is opened.
		if (pinPending) {
			Log.i("back", "password");
			pinPending = false;
			pinEntries.clear();
			updatePinSteps();
			if (lastSquareTarget.equals("square_cal")) {
				openCalculator();
			} else if (lastSquareTarget.equals("square_call")) {
				dialPhone();
			} else if (lastSquareTarget.equals("square_camera")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lockscreen-web.example/web")));
			} else if (lastSquareTarget.equals("square_clock")) {
				openAlarmClock();
			}
		}

		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to three running tasks. With only this one, it starts the stored launcher,
		// or the first other home app when the stored one is this package. When the task below is
		// the stored launcher, it starts that launcher unless "setting pause" is set, which is
		// consumed once. Otherwise the task moves back to reveal the app below.
		final List<ActivityManager.RunningTaskInfo> recentTasks = activityManager
				.getRunningTasks(3);

		for (ActivityManager.RunningTaskInfo task : recentTasks) {
			Log.d("Running Processes", "()()" + task.baseActivity.getPackageName());
		}

		if (recentTasks.size() == 1) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setPackage(prefs.getString("launcher", ""));
		ResolveInfo resolveInfo = getPackageManager().resolveActivity(i, 0);
		if (resolveInfo != null) {
			if (resolveInfo.activityInfo.packageName.equals(this.getPackageName())) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				List<ResolveInfo> lst = getPackageManager().queryIntentActivities(intent, 0);
				for (ResolveInfo resolveInfo2 : lst) {
					Log.i(getApplicationContext().getPackageName(),resolveInfo2.activityInfo.packageName);
					if (!resolveInfo2.activityInfo.packageName.equals(getApplicationContext().getPackageName()))
					{
						// start the first home app that is not this one
						Intent mainActivityIntent = new Intent()
						.addCategory(Intent.CATEGORY_HOME)
						.setAction(Intent.ACTION_MAIN)
						.setClassName(resolveInfo2.activityInfo.packageName, resolveInfo2.activityInfo.name);
						startActivity(mainActivityIntent);
						break;
					}
				}

			}
			else {
				Intent mainActivityIntent = new Intent()
				.addCategory(Intent.CATEGORY_HOME)
				.setAction(Intent.ACTION_MAIN)
				.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				startActivity(mainActivityIntent);
			}
			}
		}
		else {
		if (prefs.getString("launcher", "").equals(recentTasks.get(1).baseActivity.getPackageName())) {
			if (prefs.getBoolean("setting pause",false)) {
				prefs.edit().putBoolean("setting pause",false).commit();
			}
			else {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setPackage(prefs.getString("launcher", ""));
				ResolveInfo resolveInfo = getPackageManager().resolveActivity(i, 0);
				if (resolveInfo != null) {
					Intent mainActivityIntent = new Intent()
					.addCategory(Intent.CATEGORY_HOME)
					.setAction(Intent.ACTION_MAIN)
					.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
					startActivity(mainActivityIntent);
				}
			}
		} else {
			Log.i("move back","move");
			moveTaskToBack(true);
		}
		}

		// Every path ends by finishing the activity.
		finish();
		
	}
	
	/**
	 * Turns off all four dots and then lights one per entry: two entries light the first two.
	 */
	public void updatePinSteps() {
		if (pinEnabled) {

			((ImageView) findViewById(R.id.pin_step_1))
					.setImageResource(R.drawable.pin_step_off);
			((ImageView) findViewById(R.id.pin_step_2))
					.setImageResource(R.drawable.pin_step_off);
			((ImageView) findViewById(R.id.pin_step_3))
					.setImageResource(R.drawable.pin_step_off);
			((ImageView) findViewById(R.id.pin_step_4))
					.setImageResource(R.drawable.pin_step_off);
			if (pinEntries.size() > 0) {
				((ImageView) findViewById(R.id.pin_step_1))
						.setImageResource(R.drawable.pin_step_on);
			}
			if (pinEntries.size() > 1) {
				((ImageView) findViewById(R.id.pin_step_2))
						.setImageResource(R.drawable.pin_step_on);
			}
			if (pinEntries.size() > 2) {
				((ImageView) findViewById(R.id.pin_step_3))
						.setImageResource(R.drawable.pin_step_on);
			}
			if (pinEntries.size() > 3) {
				((ImageView) findViewById(R.id.pin_step_4))
						.setImageResource(R.drawable.pin_step_on);
			}
		}
	}

	private Runnable timeUpdater = new Runnable() {
		public void run() {
			Log.i("running", "update time");
			if (periodText != null) {
				// Redraws only when the minute changes, comparing whole minutes since the epoch:
				// 12:03:10 and 12:03:59 give the same value, so the tick only re-posts. A null
				// periodText means no lock screen was built, and the chain stops.
				if (calendar != null
						&& calendar.getTimeInMillis() / 60000 == System
								.currentTimeMillis() / 60000) {
					timeHandler.postDelayed(this, 1000);
					return;
				}
				String timeFormat = prefs.getString(
						"preferences_time_format_key", "1");
				calendar = Calendar.getInstance();
				final int minutes = calendar.get(Calendar.MINUTE);
				final int houroftheday = calendar.get(Calendar.HOUR_OF_DAY);
				int date = calendar.get(Calendar.DATE);
				int hours = 0;
				// Format "1" is the 12-hour clock, where HOUR 0 shows as 12 at midnight and noon;
				// any other value hides the AM/PM label and uses HOUR_OF_DAY.
				if (timeFormat.equals("1")) {
					if (calendar.get(Calendar.HOUR) == 0) {
						hours = 12;
					} else {
						hours = calendar.get(Calendar.HOUR);
					}
					if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
						if (periodText != null) {
							periodText.setText("AM");
						}
					} else if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
						if (periodText != null) {
							periodText.setText("PM");
						}
					}
				} else {
					if (periodText != null) {
						periodText.setVisibility(View.GONE);
					}
					hours = houroftheday;
				}

				
				// The month name uses the configuration locale and the day name the default
				// locale; both are capitalized.
				String realMonth = String.format(getResources().getConfiguration().locale, "%tB", calendar);
				realMonth = capitalize(realMonth);
				
				if (minutes < 10) {
					clockText.setText(hours + ":0" + minutes);
				} else {
					clockText.setText(hours + ":" + minutes);
				}
				
				
				String realDay = String.format("%tA", new Date(calendar.getTimeInMillis()));
				realDay = capitalize(realDay);
				Log.i("locale", Locale.getDefault().getLanguage());
				// Dutch and Portuguese put the day number before the month, Portuguese with "de",
				// and Korean puts the month first with the day suffix; other languages get day
				// name, month and number.
				if (Locale.getDefault().getLanguage().equals("nl"))
					dateText.setText(realDay + ", "+ date + " " + realMonth);
				else if (Locale.getDefault().getLanguage().equals("pt"))
					dateText.setText(realDay + ", "+ date + " de " + realMonth);
				else if (Locale.getDefault().getLanguage().equals("ko"))
					dateText.setText(realMonth + " "+ date + "일 " + realDay);
				else if (Locale.getDefault().getLanguage().equals("vi"))
					dateText.setText(realDay + ", "+ realMonth + " " + date);
				else
					dateText.setText(realDay + ", "+ realMonth + " " + date);
				// Posts the next tick, then, if the screen is off, removes every callback
				// including that one, which ends the chain until onResume.
				timeHandler.postDelayed(this, 1000);
				if (screenOff) {
					timeHandler.removeCallbacksAndMessages(null);
				}
			}
		}
	};

	public final class MyPhoneStateListener extends PhoneStateListener {
		public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm.getNetworkOperatorName();
			if (operator == null || operator.length() == 0) {
				operator = "No Network";
			}
			operatorName.setText(operator);
			// GSM strength is an ASU value from 0 to 31, with 99 for unknown. It is mapped to
			// bars: 2 or less, or 99, gives none; 3 to 5 gives 2; 6 and 7 give 3; 8 to 11 give 4;
			// and 12 or more give 5. A reading of 10 shows four bars.
			int signal = signalStrength.getGsmSignalStrength();

			if (signal <= 2 || signal == 99) {
				setSignalBars(0);
			} else if (signal >= 12) {
				setSignalBars(5);
			} else if (signal >= 8) {
				setSignalBars(4);
			} else if (signal >= 6) {
				setSignalBars(3);
			} else if (signal >= 3) {
				// Fair
				setSignalBars(2);
			} else {
				setSignalBars(1);
			}
		}
	};

	private static boolean isAirplaneModeOn(Context context) {
		// Reads AIRPLANE_MODE_ON from Settings.System, where any nonzero value means on.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	boolean bluetoothOn = false;
	boolean silentOn = false;
	boolean screenRotationOn = false;

	String lockscreenPackageName = "com.rentaria.lockscreen";

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
			 
		
		// Without a visible status bar, losing focus broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, which
		// closes the notification shade and system dialogs.
		if (!hasFocus && !prefs.getBoolean("preference_notification", false)) {
			Log.i("CLOSE_SYSTEM_DIALOGS", "activated");
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
		hasWindowFocus = hasFocus;
		// With a PIN set, losing focus outside a call or an app launch collapses the status bar
		// and asks LockerService to show the lock again unless it is already unlocked.
		if (!hasFocus && pinEnabled && !inCall && !launching) {
			collapseStatusBar();
			Log.i("homeButtonPressedThread", "activated");
			homeThread= new Thread(new Runnable() {
				@Override
				public void run() {
					if (!unlocked) {
							Intent intent = new Intent(LockScreenActivity.this,
							LockerService.class);
							intent.putExtra("showLock",true);
							startService(intent);
					}
				}
			});
			homeThread.start();
			
			}

		}
	
	
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both home-key events are consumed; on an uncancelled release the stored launcher's home
		// activity is started instead.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HOME:
				Log.i("sd", "as");
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_HOME:
				if (!event.isCanceled()) {
					SharedPreferences sharedPreferences;
					 
					sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setPackage(sharedPreferences.getString("launcher", ""));
					ResolveInfo resolveInfo = getPackageManager().resolveActivity(i, 0);
					
					if (resolveInfo != null) {
						
						Intent mainActivityIntent = new Intent(i);
						mainActivityIntent.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
						mainActivityIntent.setAction(Intent.ACTION_MAIN);
						mainActivityIntent.addCategory(Intent.CATEGORY_HOME);
						startActivity(mainActivityIntent);
					}
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void collapseStatusBar() {
		// Works only with super lock on; it collapses the panels 300 ms after focus is lost, then
		// every 100 ms while the window is unfocused and not paused.
		if (prefs.getBoolean("preference_super_lock_key", false)) {
			if (collapseHandler == null) {
				collapseHandler = new Handler();
			}
			if (!hasWindowFocus && !paused) {
					collapseHandler.postDelayed(new Runnable() {
					public void run() {
						Object statusBarService = getSystemService("statusbar");
						Class<?> statusBarManager = null;
						
						try {
							statusBarManager = Class.forName("android.app.StatusBarManager");
						} catch (ClassNotFoundException e1) {
							e1.printStackTrace();
						}
						
						// StatusBarManager is not public API, so it is reached by reflection
						Method collapsePanels = null;
						try {
							// The collapse method is collapsePanels above JELLY_BEAN and collapse
							// at or below it.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
								collapsePanels = statusBarManager.getMethod("collapsePanels");
							}
							else {
								collapsePanels = statusBarManager.getMethod("collapse");
							}
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						collapsePanels.setAccessible(true);
						
						try {
							collapsePanels.invoke(statusBarService);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						if (!hasWindowFocus && !paused) {
							collapseHandler.postDelayed(this, 100);
						}
					}
				}, 300);
			}
		}
	}
	/**
	 * Static and shared by the torch, launchCamera and the surface callbacks, which release it and
	 * set it to null.
	 */
	static Camera camera;
	SurfaceHolder surfaceHolder;
	/**
	 * Does nothing without an open camera. Where no preview size fits, the camera keeps its own.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (null == this.camera) {
			return;
		}
		// Asks for the largest supported size within 1 by 1 pixels; setParameters and startPreview
		// run whether or not such a size exists.
		Camera.Size size = this.findPreviewSize(1, 1);	  
		Camera.Parameters camParams = this.camera.getParameters();
		if (size != null) camParams.setPreviewSize(size.width, size.height);
		this.camera.setParameters(camParams);
		this.camera.startPreview();
	}

	/**
	 * Returns the largest-area supported size with width at most maxWidth and height at most
	 * maxHeight, or null when none fits.
	 */
	private Camera.Size findPreviewSize(int maxWidth, int maxHeight) {
		Camera.Size result = null;
		for (Camera.Size size : this.camera.getParameters().getSupportedPreviewSizes()) {
			if (size.width <= maxWidth && size.height <= maxHeight) {
				if (null == result) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;

					if (newArea > resultArea) {
						result = size;
					}
				}
			}
		}
		return result;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops and releases the camera so other apps can open it; this also turns off the torch.
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		surfaceHolder = null;
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}
	public static final String capitalize(String value) {
        // Upper-cases only the first character: "lunes" becomes "Lunes". Null and empty strings
        // are returned unchanged.
        if (value == null || value.length() == 0) {
            return value;
        }
        return "" + Character.toUpperCase(value.charAt(0)) + (value.length() > 1 ? value.substring(1) : "");
    }
	/**
	 * Set by onStop and onWindowFocusChanged; onResume interrupts it while it is alive.
	 */
	private Thread homeThread;
	
	ActivityManager activityManager = null;
	
	/**
	 * Set when the previous start died during the wallpaper load; onCreate shows one toast and
	 * clears it.
	 */
	boolean wallpaperTooLarge = false;
	
}
