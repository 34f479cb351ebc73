/*
 * Loads raw sound resources into one SoundPool of up to four streams and plays them by resource id
 * through a map from resource id to pool sound id.
 */
package com.mivelio.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class SoundPlayerPool {
	
	private Context hContext = 				null;
	private SoundPool mShortPlayer = 		null;
	/**
	 * Keys are resource ids and values the sound ids that load returned; play and unload need the
	 * resource loaded first, or unboxing the missing entry throws.
	 */
	private HashMap<Integer, Integer> mSounds = new  HashMap<>();
	
	public SoundPlayerPool(Context pContext)
	{
		hContext = pContext;
		// setup Soundpool
		mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);	
	}
	
	public void playLoadResource( int	piResource ){
		int sound = 					mShortPlayer.load( hContext, piResource, 1);	
		mSounds.put(piResource, sound);
	}
	
	public void playUnLoadResource( int	piResource ){
	     int soundID = 				mSounds.get(piResource);
	     mShortPlayer.unload( soundID );
	}
	
	public void playShortResource( int	piResource ){
		
	     int soundID = 				mSounds.get(piResource);
	     mShortPlayer.play( soundID, 0.99f, 0.99f, 0, 0, 1);	
	}
	
	public void release(){
	     mShortPlayer.release();
	     mShortPlayer = null;
	}
}
