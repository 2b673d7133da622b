/*
 * Plays the raw calling sound with a half-second vibration up to count times on a background
 * thread, seven seconds apart. cancel sets a shared volatile flag that the loop checks before each
 * repeat.
 */
package lime.taxi.key.lib.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import java.io.IOException;

import lime.taxi.key.id88.R;

public class AlarmPlayer {
	
	/**
	 * Volatile, so the playing thread sees a cancel set from another thread.
	 */
	private static volatile boolean cancelled = false;
	
	public static void cancel() {
		cancelled = true;
	}
	
	public static void playAlarm(final int count, final Context context) {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Reset when the thread starts, so only a cancel made after playback begins
					// stops it.
					cancelled = false;
					AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setMode(AudioManager.MODE_NORMAL);
					MediaPlayer player = new MediaPlayer();
					Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.calling);
					try {
						player.setDataSource(context, sound);
						player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
						player.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					int tick = 0;
					Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					// With count 3 and no cancel, the sound starts at 0 s, 7 s and 14 s, and the
					// thread ends about 21 s in.
					while(!cancelled && tick < count) {
						tick++;
						player.start();
						vibrator.vibrate(500); // milliseconds
						Thread.sleep(7000);
						Thread.yield();
					}
					player.release();
					// The flag is static, so setting it here also stops any other alarm thread
					// still in its loop.
					cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
}
