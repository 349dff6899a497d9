/*
 * Gives code outside this class static access to the running activity for music, a one-off audio
 * stream, pooled sound effects, screen density, time of day, image sharing and the soft keyboard.
 * onCreate must run before any static call, since it sets app, ppi and soundPool. Music and the
 * stream each own one MediaPlayer, which is replaced on every play. Lifecycle callbacks pause and
 * resume the pool and the music, stop the stream, and release the pool on destroy.
 */
package com.dorderex.crib;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class CrustyActivity extends NativeActivity {

	static private final String TAG = "Crusty";

	/**
	 * Set in onCreate. Every static method dereferences it, so calling one before onCreate throws
	 * a NullPointerException.
	 */
	public static CrustyActivity app = null;

	public MediaPlayer mediaPlayer = null;
	public MediaPlayer streamPlayer = null;
	public SoundPool	soundPool = null;

	/**
	 * Applied to each newly created music or stream player. SetMusicVolume also updates it.
	 */
	public static float musicVolume = 1.0f;
	/**
	 * Holds this default until onCreate replaces it with the display's horizontal dots per inch,
	 * which PPI() returns.
	 */
	public static float ppi = 250f;
	static private final int	MAX_STREAMS = 16;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = this;
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		ppi = metrics.xdpi;
		
		// Up to MAX_STREAMS (16) effects can play at once; a srcQuality of 0 is the default value.
		soundPool = new SoundPool( MAX_STREAMS, AudioManager.STREAM_MUSIC, 0 );
		
		Log.d( TAG, "OnCreate" );		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d( TAG, "OnStart" );
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d( TAG, "OnPause" );
		if ( soundPool != null )
			soundPool.autoPause();
		if ( mediaPlayer != null )
			mediaPlayer.pause();
		// The stream is stopped rather than paused, and onResume does not restart it, so replaying
		// it needs a new PlayStream call.
		if ( streamPlayer != null )
			streamPlayer.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d( TAG, "OnResume" );
		if ( soundPool != null )
			soundPool.autoResume();
		// Only music resumes. StopMusic sets mediaPlayer to null, so music that was stopped stays
		// stopped.
		if ( mediaPlayer != null )
			mediaPlayer.start();		
	}
	
	@Override
	public void onStop() {
		Log.d( TAG, "OnStop" );
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( soundPool != null )
			soundPool.release();
	}
  
  /**
   * Builds a file Uri for the named file in the app's external files directory and opens a chooser
   * to send it as an image. Nothing here writes the file, so it must already exist.
   */
  private void ShareBitmap(String fileName) {
      File dirPath = getExternalFilesDir(null);
      File bitmapFile = new File(dirPath, fileName);
      Uri bmpUri = Uri.fromFile(bitmapFile);
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
      shareIntent.putExtra(Intent.EXTRA_TEXT, "");
      shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
      startActivity(Intent.createChooser(shareIntent, "Share Grandpa"));
  }

  public static void ShareScreenshot() {
    app.ShareBitmap("grandpa.png");
  }

	//-------------------------------------------------------------------------
	// Play music from an asset file
	//-------------------------------------------------------------------------
	public static void PlayMusic( String fname, boolean looping )
	{
		Log.d( TAG, "PlayMusic " + fname );
	
		AssetManager am = app.getAssets();
	
		try {
			// The asset is opened before the old player is released, so a missing asset throws
			// IOException and leaves the current music playing.
			AssetFileDescriptor fd = am.openFd( fname );
			
			if ( app.mediaPlayer != null )
				app.mediaPlayer.release();
			app.mediaPlayer = new MediaPlayer();
			app.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			app.mediaPlayer.setVolume(musicVolume,musicVolume);
			
			fd.close();			
			app.mediaPlayer.setLooping(looping);
			// prepare blocks until the player is ready. If it throws, the new player stays
			// assigned but never starts.
			app.mediaPlayer.prepare();
			app.mediaPlayer.start();
			
	    } catch( IOException e ) {
	        Log.d(TAG, "Error playing music");
	    }
	}
	
	//-------------------------------------------------------------------------
	// Play a stream from an asset file
	//-------------------------------------------------------------------------
	public static void PlayStream( String fname )
	{
		Log.d( TAG, "PlayStream " + fname );
	
		AssetManager am = app.getAssets();
	
		try {
			// As in PlayMusic, a failed open leaves the previous stream untouched.
			AssetFileDescriptor fd = am.openFd( fname );
			
			if ( app.streamPlayer != null )
				app.streamPlayer.release();
			app.streamPlayer = new MediaPlayer();
			app.streamPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			app.streamPlayer.setVolume(musicVolume,musicVolume);
			
			fd.close();			
			app.streamPlayer.prepare();
			app.streamPlayer.start();
			
	    } catch( IOException e ) {
	        Log.d(TAG, "Error playing stream");
	    }
	}
	
	
	//-------------------------------------------------------------------------
	// Stop Music
	//-------------------------------------------------------------------------
	public static void StopMusic( )
	{
		// Nulling the field after release lets PlayMusic, the lifecycle hooks and SetMusicVolume
		// skip the released player.
		if ( app.mediaPlayer != null )
		{
			app.mediaPlayer.stop();
			app.mediaPlayer.release();
			app.mediaPlayer = null;
		}
	}

	//-------------------------------------------------------------------------
	// Set the music stream volume
	//-------------------------------------------------------------------------
	public static void SetMusicVolume( float vol )
	{
		// Only the music player changes now; a playing stream keeps its volume until the next
		// PlayStream.
		if ( app.mediaPlayer != null )
			app.mediaPlayer.setVolume(vol,vol);
		musicVolume = vol;
	}

	
	
	//-------------------------------------------------------------------------
	// Load a sound effect from an asset file
	//-------------------------------------------------------------------------
	public static int LoadSound( String fname )
	{
		// Returned unchanged when the asset cannot be opened. Otherwise the result is the pool's
		// sample id, whose loading completes asynchronously.
		int sid = -1;
		
		Log.v( TAG, "LoadSound: " + fname );
	    AssetManager am = app.getAssets();
	    try {
			AssetFileDescriptor fd = am.openFd( fname );
			sid = app.soundPool.load( fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength(), 1 );
			fd.close();
		} catch (IOException e) {
	        Log.d(TAG, "LoadSound failed: " + e );
		}

	    return sid;		
	}
	
	//-------------------------------------------------------------------------
	/** Play a loaded sound **/
	//-------------------------------------------------------------------------
	public static int PlaySound( int soundId, float left, float right, int priority, int loop, float rate )
	{
		// Volumes arrive on a 0–100 scale and are divided by 100 to fit SoundPool's 0.0–1.0 range,
		// so 50 becomes 0.5. The returned stream id is what the Channel methods take as cid.
		return app.soundPool.play( soundId, left/100.0f, right/100.0f, priority, loop, rate );
	}
	
	//-------------------------------------------------------------------------
	public static void ChannelStop( int cid )
	{
		app.soundPool.stop( cid );
	}
	
	//-------------------------------------------------------------------------
	public static void ChannelSetVolume( int cid, float left, float right )
	{
		// Uses the same 0–100 scaling as PlaySound.
		app.soundPool.setVolume( cid, left/100.0f, right/100.0f );
	}

	//-------------------------------------------------------------------------
	public static void ChannelSetPitch( int cid, float pitch )
	{
		app.soundPool.setRate( cid, pitch );
	}



	//-------------------------------------------------------------------------
	public static void ChannelPause( int cid )
	{
		app.soundPool.pause( cid );
	}
	
	//-------------------------------------------------------------------------
	public static void ChannelResume( int cid )
	{
		app.soundPool.resume( cid );
	}
		
	//-------------------------------------------------------------------------
	public static float PPI()
	{
		return ppi;
	}
	  
	//-------------------------------------------------------------------------
	public static int GetMinute()
	{
      Calendar c = Calendar.getInstance();
      int hour = c.get(Calendar.HOUR_OF_DAY);
      int minutes = c.get(Calendar.MINUTE);
      
      // Minutes since local midnight, ranging from 0 to 1439; for example, 14:30 gives 14*60+30 =
      // 870.
      return (hour * 60) + minutes;
	}

	//-------------------------------------------------------------------------
	public static void KeyboardToggle(int show)
	{
      View rootView = app.getWindow().getDecorView().findViewById( android.R.id.content );
      InputMethodManager imm = (InputMethodManager) app.getSystemService( INPUT_METHOD_SERVICE );
      // Toggles the soft keyboard's current visibility for the content view's window, using
      // SHOW_FORCED when showing it.
      imm.toggleSoftInputFromWindow( rootView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0 );
	}

	
}
