package lime.taxi.key.lib.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yandex.metrica.YandexMetrica;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;

import lime.taxi.key.lib.helpers.ErrorLogger;

/**
 * Woken by the alarm that OrderController sets every 3-4 hours while logging is on. Sends the
 * log file collected by ErrorLogger through the app's Metrica account and starts a new file.
 */
public class LimeSendLogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendLog();
                } finally {
                    result.finish();
                }
            }
        }).start();
    }

    private void sendLog() {
        ErrorLogger logger = ErrorLogger.getInstance();
        // Closed so the file is complete; the next log line reopens it.
        logger.close();
        File file = new File(logger.getLogFilePath());
        if (!file.isFile() || file.length() == 0) return;
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) text.write(buf, 0, n);
            in.close();
            YandexMetrica.reportEvent("Log", Collections.<String, Object>singletonMap("text", text.toString("UTF-8")));
            YandexMetrica.sendEventsBuffer();
            file.delete();
        } catch (Exception e) {
            logger.logError("send log error ", e);
        }
    }
}
