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
	 * Shared by all alarms, so cancel() stops whichever loop is running.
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
					// Reset at the start of each run, so a cancel() made before this point has no
					// effect.
					cancelled = false;
					AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setMode(AudioManager.MODE_NORMAL);
					MediaPlayer mdp = new MediaPlayer();
					Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.calling);
					try {
						mdp.setDataSource(context, sound);
						mdp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
						mdp.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					int tick = 0;
					Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					// Rings up to count times, 7 s apart: count 3 takes about 21 s and count 0
					// plays nothing. Cancel is seen only after the current sleep.
					while(!cancelled && tick < count) {
						tick++;
						mdp.start();
						v.vibrate(500); // milliseconds
						Thread.sleep(7000);
						Thread.yield();
					}
					mdp.release();
					cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
}
