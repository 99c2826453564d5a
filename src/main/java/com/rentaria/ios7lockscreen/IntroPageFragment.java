/*
 * Builds one of three intro pages in code rather than from XML, chosen by the pageType key that
 * IntroPagerAdapter passes in through newInstance. The key is kept across recreation through the
 * saved-instance bundle. The first two pages show two centred messages above a Picasso-loaded
 * image, and the third adds a row with a later button and a set-now button. Both buttons list the
 * installed home-screen apps other than this one in a dialog, save the picked package under the
 * "launcher" preference and finish the host activity. Text sizes and most padding are multiplied
 * by getDensityScale, so they grow with screen density.
 */
package com.rentaria.ios7lockscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm1373229515.android.MiniMob;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment containing a simple view.
 */
public final class IntroPageFragment extends Fragment {
	
	/**
	 * Assigned from inside the dialog adapters' getView each time a row is drawn, and only read
	 * there.
	 */
	private PackageManager packageManager;
	/**
	 * One of IntroPagerAdapter.pageKeys, compared in onCreateView to pick the layout.
	 */
	private String pageType;

  /**
   * Factory method for this fragment class. Constructs a new fragment for the given page key.
   */
    public static IntroPageFragment newInstance(String pageType) {
      // The key is set on the field directly rather than through arguments, so it survives
      // recreation only through onSaveInstanceState and onCreate.
      IntroPageFragment fragment = new IntroPageFragment();
      fragment.pageType = pageType;
      return fragment;
    }

    /**
     * The system also uses this constructor when it recreates the fragment, so pageType stays
     * "???" unless onCreate finds the saved key. "???" matches neither key and falls through to
     * the third page.
     */
    public IntroPageFragment() {
    	pageType = "???";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Reads the value that onSaveInstanceState writes under the same bundle key; both strings
    	// must stay identical or a recreated page falls back to the default.
    	if ((savedInstanceState != null) && savedInstanceState.containsKey("TestFragment:Content")) {
    		pageType = savedInstanceState.getString("TestFragment:Content");
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// "1" gives the first page, "2" the second, and any other value, including the "???"
    	// default, the third.
    	if(pageType.equals(IntroPagerAdapter.pageKeys[0]))
    		return buildFirstPage();
    	else if(pageType.equals(IntroPagerAdapter.pageKeys[1]))
    		return buildSecondPage();
    	else
    		return buildThirdPage();
    }
    
    /**
     * Returns a vertical, centred LinearLayout holding a headline, a smaller subline and the first
     * intro image, built fresh on each call.
     */
    private View buildFirstPage(){
    	TextView message1View = new TextView(getActivity());
    	message1View.setGravity(Gravity.CENTER);
    	message1View.setText(getString(R.string.intro_msg1a));
    	// Screens with density above 1 use 9 times the density, e.g. 9*2 = 18 at density 2. Other
    	// screens use 15 times getDensityScale, so 15 at density 1 and 45 at density 0.75, since
    	// that method turns densities below 1 into 3.
    	if(getResources().getDisplayMetrics().density > 1)
    		message1View.setTextSize(9*getDensityScale());
    	else
    		message1View.setTextSize(15*getDensityScale());
    	message1View.setPadding(20,20,20,10);
    	
    	TextView message2View = new TextView(getActivity());
    	message2View.setGravity(Gravity.CENTER);
    	message2View.setText(getString(R.string.intro_msg1b));
    	message2View.setTextSize(6*getDensityScale());
    	message2View.setPadding(20,0,20,20);
    	
    	ImageView imageView = new ImageView(getActivity());
    	// Picasso loads the drawable and sets it on the view when ready, so the image may appear
    	// after the layout does.
    	Picasso.with(getActivity()).load(R.drawable.intro1).into(imageView);
    	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    		// Top and bottom padding scale with density, e.g. 60 and 100 px at density 2, while
    		// the sides stay at a fixed 20 px.
    		imageView.setPadding(20, (int)(30*getDensityScale()), 20, (int)(50*getDensityScale()));
    	
    	LinearLayout holdmain = new LinearLayout(getActivity());
    	holdmain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	holdmain.setGravity(Gravity.CENTER);
    	holdmain.setOrientation(LinearLayout.VERTICAL);

    	holdmain.addView(message1View);
    	holdmain.addView(message2View);
    	holdmain.addView(imageView);

      return holdmain;
    }

    /**
     * Same layout as buildFirstPage, with the second page's strings and image.
     */
    private View buildSecondPage(){
    	TextView message1View = new TextView(getActivity());
    	message1View.setGravity(Gravity.CENTER);
    	message1View.setText(getString(R.string.intro_msg2a));
    	if(getResources().getDisplayMetrics().density > 1)
    		message1View.setTextSize(9*getDensityScale());
    	else
    		message1View.setTextSize(15*getDensityScale());
    	message1View.setPadding(20,20,20,10);
    	
    	TextView message2View = new TextView(getActivity());
    	message2View.setGravity(Gravity.CENTER);
    	message2View.setText(getString(R.string.intro_msg2b));
    	message2View.setTextSize(6*getDensityScale());
    	message2View.setPadding(20,0,20,20);
    	
    	ImageView imageView = new ImageView(getActivity());
    	Picasso.with(getActivity()).load(R.drawable.intro2).into(imageView);
    	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	imageView.setPadding(20, (int)(30*getDensityScale()), 20, (int)(50*getDensityScale()));
    	
    	LinearLayout holdmain = new LinearLayout(getActivity());
    	holdmain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	holdmain.setGravity(Gravity.CENTER);
    	holdmain.setOrientation(LinearLayout.VERTICAL);

    	holdmain.addView(message1View);
    	holdmain.addView(message2View);
    	holdmain.addView(imageView);

      return holdmain;
    }
    
    /**
     * Returns the display density unchanged when it is 1 or more, and 3 for any density below 1,
     * so low-density screens get larger sizes than a plain multiplication would give.
     */
    public float getDensityScale(){
    	float density =  getResources().getDisplayMetrics().density;
    	if(density < 1)
    		density = 3;
    	return density;
    }
    
    /**
     * Uses the same headline, subline and image as the other pages, adds two more messages on
     * high-density screens, then ends with a horizontal row holding the later and set-now buttons.
     */
    private View buildThirdPage(){
    	TextView message1View = new TextView(getActivity());
    	message1View.setGravity(Gravity.CENTER);
    	// Unlike the other text, this headline is a fixed literal rather than a string resource.
    	message1View.setText("Lock HOME key");
    	if(getResources().getDisplayMetrics().density > 1)
    		message1View.setTextSize(9*getDensityScale());
    	else
    		message1View.setTextSize(15*getDensityScale());
    	message1View.setPadding(20,20,20,10);
    	
    	TextView message2View = new TextView(getActivity());
    	message2View.setGravity(Gravity.CENTER);
    	message2View.setText(getString(R.string.intro_msg3a));
    	message2View.setTextSize(6*getDensityScale());
    	message2View.setPadding(20,0,20,20);
    	
    	ImageView imageView = new ImageView(getActivity());
    	Picasso.with(getActivity()).load(R.drawable.intro3).into(imageView);
    	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	// High-density screens get 50 times the density top and bottom, e.g. 100 px at density 2.
    	// Other screens get 20 times getDensityScale, e.g. 20 px at density 1 or 60 px at density
    	// 0.75.
    	if(getResources().getDisplayMetrics().density > 1)
    		imageView.setPadding(20, (int)(50*getDensityScale()), 20, (int)(50*getDensityScale()));
    	else
    		imageView.setPadding(20, (int)(20*getDensityScale()), 20, (int)(20*getDensityScale()));
    	
    	Button noBtn = new Button(getActivity());
    	noBtn.setText(getString(R.string.later));
    	// Height and width are pixel values derived from getDensityScale, e.g. 18 by 360 px at
    	// density 2.
    	noBtn.setHeight((int)(9*getDensityScale()));
    	noBtn.setWidth((int)(180*getDensityScale()));
    	noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queries every activity that answers a MAIN intent in the HOME category, that is,
                // the installed home screens.
                Intent selector = new Intent(Intent.ACTION_MAIN);
                selector.addCategory(Intent.CATEGORY_HOME);
                List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(selector, 0);
                List<AppEntry> apps = new ArrayList<AppEntry>();
                for(ResolveInfo info:activities){
                	Log.i(getActivity().getPackageName(),info.activityInfo.packageName);
                	// Leaves this app's own package out, so only other launchers can be picked.
                	if(!info.activityInfo.packageName.equals(getActivity().getPackageName()))
                		apps.add(new AppEntry(info.activityInfo.packageName,info.activityInfo.loadLabel(getActivity().getPackageManager()).toString()));
                }

                // Kept in a final array so the adapter and the dialog click listener, both
                // anonymous classes, can index it by row position.
                final AppEntry[] appsArray = apps.toArray(new AppEntry[apps.size()]);

                ArrayAdapter<AppEntry> adapter = new ArrayAdapter<AppEntry>(
                		getActivity(),
                        android.R.layout.select_dialog_item,
                        android.R.id.text1,
                        appsArray) {

                    // Adds the row's app icon to the left of the label that the base adapter has
                    // already put in text1.
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                    	// Use super class to create the View
                    	View v = super.getView(position, convertView, parent);
                    	TextView tv = (TextView)v.findViewById(android.R.id.text1);
                    	
                    	packageManager = getActivity().getPackageManager();
                        Drawable icon = null;
						try {
							// Looks up the icon by the package name at the same row position the
							// label came from.
							icon = packageManager.getApplicationIcon(appsArray[position].packageName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
                        icon.setBounds(0, 0, 128, 128);
                        tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    	
                    	float scale = getResources().getDisplayMetrics().density;
                    	// Converts 5 dp to pixels with rounding, e.g. 5*1.5+0.5 = 8.0 gives 8 px.
                    	tv.setCompoundDrawablePadding((int) (5 * scale + 0.5f));
                    	return v;

                    }

                };

                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.set_home_set_default))
                        .setAdapter(adapter,
                                new DialogInterface.OnClickListener() {
                                    @SuppressWarnings("deprecation")
									@Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the tapped row, so it indexes the same array
                                        // the adapter displays.
                                        SharedPreferences sharedPreferences = PreferenceManager
                                                .getDefaultSharedPreferences(getActivity());
                                        // commit writes synchronously, so the chosen launcher is
                                        // stored before the host activity is finished.
                                        sharedPreferences.edit().putString("launcher",appsArray[which].packageName).commit();
                                        getActivity().finish();
                                    }
                                }).show();
            }
        });
    	
    	// Runs the same launcher selection as the later button. After saving, it may also show the
    	// ad wall and then starts SetHomeActivity.
    	Button yesBtn = new Button(getActivity());
    	yesBtn.setText(getString(R.string.set_now));
    	yesBtn.setHeight((int)(9*getDensityScale()));
    	yesBtn.setWidth((int)(180*getDensityScale()));
    	yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                Intent selector = new Intent(Intent.ACTION_MAIN);
                selector.addCategory(Intent.CATEGORY_HOME);
                List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(selector, 0);
                List<AppEntry> apps = new ArrayList<AppEntry>();
                for(ResolveInfo info:activities){
                	Log.i(getActivity().getPackageName(),info.activityInfo.packageName);
                	if(!info.activityInfo.packageName.equals(getActivity().getPackageName()))
                		apps.add(new AppEntry(info.activityInfo.packageName,info.activityInfo.loadLabel(getActivity().getPackageManager()).toString()));
                }

                final AppEntry[] appsArray = apps.toArray(new AppEntry[apps.size()]);

                ArrayAdapter<AppEntry> adapter = new ArrayAdapter<AppEntry>(
                		getActivity(),
                        android.R.layout.select_dialog_item,
                        android.R.id.text1,
                        appsArray) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                    	// Use super class to create the View
                    	View v = super.getView(position, convertView, parent);
                    	TextView tv = (TextView)v.findViewById(android.R.id.text1);
                    	
                    	packageManager = getActivity().getPackageManager();
                        Drawable icon = null;
						try {
							icon = packageManager.getApplicationIcon(appsArray[position].packageName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
                        icon.setBounds(0, 0, 128, 128);
                        tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    	
                    	float scale = getResources().getDisplayMetrics().density;
                    	tv.setCompoundDrawablePadding((int) (5 * scale + 0.5f));
                    	return v;

                    }

                };

                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.set_home_set_default))
                        .setAdapter(adapter,
                                new DialogInterface.OnClickListener() {
                                    @SuppressWarnings("deprecation")
									@Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences sharedPreferences = PreferenceManager
                                                .getDefaultSharedPreferences(getActivity());
                                        sharedPreferences.edit().putString("launcher",appsArray[which].packageName).commit();
                                        
                                        // The ad wall is requested only while SettingsActivity's
                                        // static flag is false.
                                        if(!SettingsActivity.isMinimobAdShown)
                                        	MiniMob.showAdWall(getActivity());
                                        
                                        getActivity().finish();
                                        startActivityForResult(new Intent(getActivity(),SetHomeActivity.class),802);
                                    }
                                }).show();
            
            }
        });
    	
    	// Both views are always created, but they are filled and added only on screens with
    	// density above 1; on other screens they stay empty and out of the layout.
    	TextView message3View = new TextView(getActivity());
    	TextView message4View = new TextView(getActivity());
    	
    	if(getResources().getDisplayMetrics().density > 1){
	    	message3View.setGravity(Gravity.CENTER);
	    	message3View.setText(getString(R.string.intro_msg3b));
	    	message3View.setTextSize(9*getDensityScale());
	    	message3View.setPadding(20,20,20,10);
	    	
	    	
	    	message4View.setGravity(Gravity.CENTER);
	    	message4View.setText(getString(R.string.intro_msg3c));
	    	message4View.setTextSize(6*getDensityScale());
	    	message4View.setPadding(20,0,20,20);
	    }
    	
    	LinearLayout btnHolder = new LinearLayout(getActivity());
    	btnHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	btnHolder.setGravity(Gravity.CENTER);
    	btnHolder.setOrientation(LinearLayout.HORIZONTAL);

    	LinearLayout holdmain = new LinearLayout(getActivity());
    	holdmain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	holdmain.setGravity(Gravity.CENTER);
    	holdmain.setOrientation(LinearLayout.VERTICAL);
    	// The later button goes on the left and the set-now button on the right.
    	btnHolder.addView(noBtn);
    	btnHolder.addView(yesBtn);

    	holdmain.addView(message1View);
    	holdmain.addView(message2View);
    	holdmain.addView(imageView);
    	// This must use the same density test as the block that fills the two messages, or empty
    	// views would be added.
    	if(getResources().getDisplayMetrics().density > 1){
    		holdmain.addView(message3View);
    		holdmain.addView(message4View);
    	}
    	holdmain.addView(btnHolder);

      return holdmain;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stores the page key so onCreate can restore it after the system recreates the fragment.
    	outState.putString("TestFragment:Content", pageType);
    }
  }
