/*
 * Plays two alert sounds, each from its own SoundPool on the system stream: a start sound played
 * once and a success sound that loops until stopped. getInstance creates one shared instance from
 * the application on first use. Each play call stores the returned stream id so that the matching
 * stop call can end that stream.
 */
package com.garvidor.szjt.ui.taxi;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;

public class TaxiSoundCenter {

	private SoundPool mSoundPool1;
	private SoundPool mSoundPool2;
	
	/**
	 * Each pool loads exactly one sample, so both ids share one value within separate pools.
	 */
	private final int SOUND_ID_START_INDEX = 1;
	private final int SOUND_ID_SUCCESS_INDEX = 1;
	
	private int STREAM_ID_START_INDEX = 0;
	private int STREAM_ID_SUCCESS_INDEX = 0;
	
	private static TaxiSoundCenter instance;
	
	public TaxiSoundCenter(Context mContext){
		if(mSoundPool1 == null){
			mSoundPool1 = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
			mSoundPool1.load(mContext, R.raw.taxi_start, 1);
		}
		if(mSoundPool2 == null){
			mSoundPool2 = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
			mSoundPool2.load(mContext, R.raw.taxi_success, 1);
		}
	}
	
	public static TaxiSoundCenter getInstance(){
		if(instance == null){
			instance = new TaxiSoundCenter(MyApplication.getInstance());
		}
		return instance;
	}
	
	public void playTaxiStart(){
		STREAM_ID_START_INDEX = mSoundPool1.play(SOUND_ID_START_INDEX, 1, 1, 0, 0, 1);
	}
	
	public void stopTaxiStart(){
		mSoundPool1.stop(STREAM_ID_START_INDEX);
	}
	
	public void playTaxiSuccess(){
		// A loop count of -1 repeats the sound until stopTaxiSuccess is called; playTaxiStart
		// passes 0, so it plays once.
		STREAM_ID_SUCCESS_INDEX = mSoundPool2.play(SOUND_ID_SUCCESS_INDEX, 1, 1, 0, -1, 1);
	}
	
	public void stopTaxiSuccess(){
		mSoundPool2.stop(STREAM_ID_SUCCESS_INDEX);
	}
}
