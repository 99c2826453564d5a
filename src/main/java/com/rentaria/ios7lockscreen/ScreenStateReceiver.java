/*
 * Tracks screen state in the static screenOn flag. On screen-on it also stops MainService unless
 * MainService's static keepRunning flag is set, and it ignores any exception from stopService.
 */
package com.rentaria.ios7lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenStateReceiver extends BroadcastReceiver {
	public static boolean screenOn = true;
    @Override
    public void onReceive(Context context, Intent intent) {
    	if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
    		screenOn = false;
    	}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
    		if(!MainService.keepRunning){
    			Intent i = new Intent();
				i.setClass(context.getApplicationContext(), MainService.class);
				try{
				 context.getApplicationContext().stopService(i);
				}catch(Exception ex){
					
				}
			}
    		screenOn = true;
    	}
    }

}
