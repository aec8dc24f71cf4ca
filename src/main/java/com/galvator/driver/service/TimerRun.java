/*
 * Keeps a waiting-time stopwatch whose HH:MM:SS text is published in the static sTimer. Starting
 * the service switches OngoingAct.WaitingTxt to its stop state, loads the previously saved elapsed
 * time from MainActivity.mMyStatus, and starts a Handler runnable that refreshes sTimer every
 * second. Destroying it adds this run's time and saves the total back, so waiting time accumulates
 * across start and stop cycles.
 */
package com.galvator.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.galvator.driver.MainActivity;
import com.galvator.driver.OngoingAct;
import com.galvator.driver.R;

import java.util.Locale;

public class TimerRun extends Service
{
	private String Tag;
	public static String sTimer="00:00:00";
	private long startTime=0;
	private final Handler myHandler=new Handler();
	long timeInMillies=0L;
	long timeSwap=0L;
	long finalTime=0L;
	Locale locale = new Locale("en", "UK");

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startTime();
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * timeSwap holds the time banked by earlier runs; this run is measured from the new startTime.
	 */
	private void startTime()
	{
		OngoingAct.WaitingTxt.setTag("stop");
		OngoingAct.WaitingTxt.setText(""+getResources().getString(R.string.stop_waiting));	
		startTime=SystemClock.uptimeMillis();
		timeSwap = MainActivity.mMyStatus.getsaveTime();
		myHandler.postDelayed(updateTimerMethod, 0);
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		stoptime();
		MainActivity.mMyStatus.setsaveTime(timeSwap);

	}
	/**
	 * Folds this run's elapsed time into timeSwap, which onDestroy then saves as the new total.
	 */
	private void stoptime()
	{
		OngoingAct.WaitingTxt.setTag("start");
		OngoingAct.WaitingTxt.setText(""+getResources().getString(R.string.start_waiting));	
		timeSwap+=timeInMillies;
		myHandler.removeCallbacks(updateTimerMethod);

	}
	/**
	 * Example: finalTime 3725000 ms gives 3725 s, which is 62 minutes and 5 seconds, or 1 hour 2
	 * minutes, so sTimer shows "01:02:05".
	 */
	private final Runnable updateTimerMethod=new Runnable()
	{
		@Override
		public void run() 
		{
			int hours1,mins1;
			timeInMillies = SystemClock.uptimeMillis()-startTime;
			finalTime = timeSwap+timeInMillies;
			int seconds=(int)(finalTime/ 1000);
			int minutes=seconds/60;
			seconds=seconds%60;
			hours1 =minutes/60;
			mins1=minutes%60; 
			sTimer =String.format(locale, "%02d", hours1)+":"+String.format(locale, "%02d", mins1)+":"+String.format(locale, "%02d", seconds);
			// Re-posts itself every second until removeCallbacks in stoptime.
			myHandler.postDelayed(this, 1000);

		}
	};







}
