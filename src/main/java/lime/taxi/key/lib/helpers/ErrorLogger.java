/*
 * Logs messages to Logcat and, when the logging resource flag is on, appends warnings to an
 * error.log file, and info messages too in verbose mode. It can also act as an uncaught-exception
 * handler that records the crash and then passes it to the handler that was the default at
 * construction. getInstance creates one shared instance lazily. The constructor opens the file
 * writer, writeToFile reopens it on demand, and close releases it.
 */
package lime.taxi.key.lib.helpers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;

/**
 * Вспомогательный класс вывода протоколов работы
 */
public class ErrorLogger implements Thread.UncaughtExceptionHandler {
	private static ErrorLogger instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * The size is checked only when the writer opens. A file already at 1 MB is truncated at that
	 * point, but a file that grows past 1 MB while open keeps growing.
	 */
	private int maxFileSize;
	private BufferedWriter writer;
	private String logFilePath;
	private boolean loggingEnabled;
	private boolean verbose;
	
	public ErrorLogger() {
		verbose = false;
		loggingEnabled = false;
		maxFileSize = 1024*1024; // 1 MB
		logFilePath = "";
		// Captured at construction, so uncaughtException can forward the crash and normal crash
		// handling still runs.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		loggingEnabled = ClientApplication.getInstance().getResources().getBoolean(R.bool.logging);
		if (loggingEnabled) {
			// Uses the app's external files directory when storage is mounted, and otherwise the
			// private internal "log" directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				logFilePath = ClientApplication.getInstance().getExternalFilesDir(null) + "/error.log";
				new File(logFilePath).getParentFile().mkdirs();
			} else {
				logFilePath = ClientApplication.getInstance().getDir("log", Context.MODE_PRIVATE).getAbsolutePath() + "/error.log";
			}
			try {
				// If opening fails, writer stays null and writeToFile tries again.
				writer = openWriter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void init() {
		
	}
		
	public void log(boolean info, String text) {
		String tag = getTag();
		// An empty message is replaced so that Log and the file get a visible placeholder.
		if ("".equals(text)) text = "<empty>";
		if (info)
			Log.i(tag, text);
		else
			Log.w(tag, text);
		// With file logging on, warnings always reach the file, but info messages only do so in
		// verbose mode.
		if (loggingEnabled && (verbose || !info) ) writeToFile(tag + text);
	}
	
	public void info(String text) {
		log(true,  text);
	}

	public void warn(String text) {
		log(false, text);
	}

	public void error(String text, Throwable throwable) {
		logWithThrowable(false, text, throwable);
	}

	public void logError(String text, Throwable e) {
		logWithThrowable(false, text, e);
	}

	public void logWithThrowable(boolean info, String text, Throwable e) {
		// Returns early so no stack trace is built for an info message that log would keep out of
		// the file anyway.
		if (!verbose && info) return;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		
		e.printStackTrace(pw);
		String strStackTrace = sw.toString();
		
		pw.close();
		
		// Joins the caller's text, the exception message and the full stack trace, separated by
		// "\n\r".
		String fullText = text + "\n\r" + e.getMessage() + "\n\r" + strStackTrace;
		log(info, fullText);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		logError("UncaughtException: ", ex);
		defaultHandler.uncaughtException(thread, ex);
	}
	
	/**
	 * Append mode keeps entries from earlier runs, until the file reaches maxFileSize; then it
	 * starts anew.
	 */
	private BufferedWriter openWriter() throws IOException {
		return new BufferedWriter(new FileWriter(logFilePath, new File(logFilePath).length() < maxFileSize));
	}

	private void writeToFile(String data) {
		try {
			// The lock keeps each entry's open, timestamp, text and flush together when threads
			// log at once, and close() takes it too.
			synchronized (this) {
				if (writer==null) {
					writer = openWriter();
				}

				if (writer==null) return;

				// Each entry starts on a new line with a local-format timestamp.
				writer.write("\n" + Calendar.getInstance().getTime().toLocaleString() + " ");
				writer.write(data);
				writer.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Setting writer to null lets the next writeToFile reopen the file.
	 */
	public synchronized void close() {
		if (writer!=null) {
			try {
				writer.close();
				writer = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static ErrorLogger getInstance() {
		if (instance == null) instance = new ErrorLogger();
		return instance;
	}

	public void setVerbose(boolean value) {
		verbose = value;
	}

	public String getLogFilePath() {
		return logFilePath;
	}
	
	/**
	 * Returns an empty tag, so every Log call uses "" and file entries have no prefix before the
	 * text.
	 */
	private static String getTag() {
		return "";
	}
		
}
