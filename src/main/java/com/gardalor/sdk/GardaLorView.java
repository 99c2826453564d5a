/*
 * Shows a banner image whose size depends on its type; the image is fetched on request, and a tap
 * opens checkout. All constructors end in the three-argument one, which gives the view its own
 * ApiInterface, initialises VolleyManager and reads XML attributes. Credentials set through
 * attributes or setters go into that ApiInterface. requestAd asks for an ad unit of the current
 * type, and onAdUnit loads its image through the shared ImageLoader and reports success or failure
 * to the AdListener. startCountDown can hide the view after a delay.
 */
package com.gardalor.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.gardalor.sdk.api.AdUnitRequest;
import com.gardalor.sdk.api.ApiInterface;
import com.android.volley.toolbox.NetworkImageView;
import com.gardalor.sdk.models.Credentials;
import com.gardalor.sdk.volley.VolleyManager;

public class GardaLorView extends NetworkImageView
		implements View.OnClickListener, AdUnitRequest.OnAdUnitListener {

	public static final int SMALL_BANNER = 0;
	public static final int LARGE_BANNER = 1;
	public static final int CUSTOM_BANNER = 2;
	
	private AdListener mListener;
	private String mAdUnit;
	private CountDownTimer mDelayTimer;
	private int mDelay = 0;
	/**
	 * Starts at 0, which is SMALL_BANNER, but only setType also picks the placeholder drawable.
	 */
	private int mType;
	private ApiInterface mInterface;

	public GardaLorView(Context context) {
		this(context, null);
	}

	public GardaLorView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public GardaLorView(Context context, AttributeSet attributeSet, int defaultStyle) {
		super(context, attributeSet, defaultStyle);

		mInterface = new ApiInterface(context);
		
		VolleyManager.init(context);

		onSetupView(attributeSet);
	}
	
	@Override
	public void onAdUnit(String adUnit, String url) {
		// Both the ad unit and its url must be non-empty; otherwise mAdUnit keeps its earlier
		// value and the listener hears of a failure.
		if (!TextUtils.isEmpty(adUnit) && !TextUtils.isEmpty(url)) {
			mAdUnit = adUnit;
			setImageUrl(url, VolleyManager.getImageLoader());
		
			if (mListener != null) mListener.onBannerLoaded(this);
		} else {
			onError();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Opens checkout with this view's credentials and empty keywords, then tells the listener.
		GardaLor.showCheckout(getContext(), mInterface);
		
		if (mListener != null) mListener.onBannerClick(this);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = 0;
		int height = 0;
		Resources resources = getContext().getResources();
		
		// Sizes come from mType alone, and the given specs are ignored. Each dp size becomes
		// pixels and the cast truncates, so SMALL_BANNER at density 2.0 is 640 by 100 px and
		// CUSTOM_BANNER at 1.5 is 216 by 72. A type outside the three constants measures 0 by 0.
		switch (mType) {
			case SMALL_BANNER:
				width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					320,
					resources.getDisplayMetrics()
				);
				
				height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					50,
					resources.getDisplayMetrics()
				);
				
				break;
			
			case LARGE_BANNER:
				width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					320,
					resources.getDisplayMetrics()
				);
				
				height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					250,
					resources.getDisplayMetrics()
				);
				
				break;
			
			case CUSTOM_BANNER:
				width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					144,
					resources.getDisplayMetrics()
				);
				
				height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					48,
					resources.getDisplayMetrics()
				);
				
				break;
		}
		
		setMeasuredDimension(width, height);
	}
	
	private void onError() {
		if (mListener != null) mListener.onBannerFailed(this);
	}
	
	private void onSetupView(AttributeSet attributeSet) {
		// The click listener is attached however the view was built; attributes, when they exist,
		// set the credentials and the type.
		setOnClickListener(this);
		if (attributeSet != null) {
			int attributeCount = attributeSet.getAttributeCount();
			
			// Attributes are matched by name alone, in the order they appear; any type value other
			// than small_banner or large_banner becomes CUSTOM_BANNER.
			for (int i = 0; i < attributeCount; i++) {
				String attributeName = attributeSet.getAttributeName(i);
				
				if (attributeName.equals("appID")) setAppID(attributeSet.getAttributeValue(i));
				
				if (attributeName.equals("developerID")) {
					setDeveloperID(attributeSet.getAttributeValue(i));
				}
				
				if (attributeName.equals("token")) setToken(attributeSet.getAttributeValue(i));
				
				if (attributeName.equals("type")) {
					String typeName = attributeSet.getAttributeValue(i);
					
					if (typeName.equals("small_banner")) {
						setType(SMALL_BANNER);
					} else if (typeName.equals("large_banner")) {
						setType(LARGE_BANNER);
					} else {
						setType(CUSTOM_BANNER);
					}
					
				}
			}
		}
		
	}
	
	public void requestAd() {
		mInterface.getAdUnit(mType, this);
	}
	
	public void startCountDown() {
		if (mDelay > 0) {
			// A running timer is cancelled first, so calling again restarts the full delay; with
			// mDelay 0 or less nothing is scheduled and the view stays visible.
			if (mDelayTimer != null) mDelayTimer.cancel();
			
			// The interval equals the total and onTick is empty, so the work happens in onFinish
			// alone; setDelay(5) hides the view 5000 ms after start.
			mDelayTimer = new CountDownTimer(mDelay * 1000, mDelay * 1000) {
				@Override
				public void onFinish() {
					setVisibility(GONE);
				}
				
				@Override
				public void onTick(long millis) {}
			};
			
			mDelayTimer.start();
		}
	}

	public String getAdUnit() {
		// The last ad unit that arrived with a url, or null before any did.
		return mAdUnit;
	}
	
	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void setAppID(String appID) {
		mInterface.setAppID(appID);
	}
	
	public void setCredentials(Credentials credentials) {
		setAppID(credentials.appId);
		setDeveloperID(credentials.developerId);
		setToken(credentials.token);
	}
	
	public void setDelay(int seconds) {
		mDelay = seconds;
	}
	
	public void setDeveloperID(String developerID) {
		mInterface.setDeveloperID(developerID);
	}
	
	public void setToken(String token) {
		mInterface.setToken(token);
	}

	public void setType(int type) {
		mType = type;
		
		switch (mType) {
			case SMALL_BANNER:
				setDefaultImageResId(R.drawable.default_banner_small);
				break;
			case LARGE_BANNER:
				setDefaultImageResId(R.drawable.default_banner_large);
				break;
			case CUSTOM_BANNER:
				setDefaultImageResId(R.drawable.default_banner_custom);
				break;
		}
	}
	
	public interface AdListener {
		public void onBannerClick(GardaLorView adView);
		public void onBannerFailed(GardaLorView adView);
		public void onBannerLoaded(GardaLorView adView);
	}

}
