package com.galvator.driver;

import android.annotation.SuppressLint;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class JavaTesting {
	@SuppressLint("DefaultLocale")
	public static void main(String[] args) {
        try{
        String waitingTime = "00:05:50";
        
        if(waitingTime.equals("")){
        	waitingTime = "00:00:00";
        }                   
        
        // Only hours and minutes are used, so the seconds are dropped; "00:05:50" counts as 5
        // minutes.
        String[] temp = waitingTime.split(":");

		int hr, min;
		float waitingHr;
		float h;
		hr = Integer.parseInt(temp[0]);
		min = Integer.parseInt(temp[1]);
		// Minutes as a fraction of an hour, rounded to two decimals
		h = (float) min / 60;
		// Example: 5/60 = 0.0833 becomes "0.08", so waitingHr = 0.08. An English locale keeps the
		// decimal point a dot, so Float.valueOf can parse it whatever the default locale.
		String str = String.format(Locale.ENGLISH, "%2.02f", h);
		
		Float f = Float.valueOf(str);
		waitingHr = f + hr;


        System.out.println("\nhour" + hr);
        System.out.println("\nmin" + min);
        System.out.println("\nstr" + str);
        System.out.println("\nf" + f);
        System.out.println("\nwaitinghour" + waitingHr);
		} catch(Exception e){
			e.printStackTrace();
		}

	}

}
