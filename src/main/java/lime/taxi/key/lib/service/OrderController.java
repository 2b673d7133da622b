/*
 * Central singleton that links the taxi client's server API to its app state. It builds the API
 * client from the saved server URLs and sends order, payment, card, address and profile requests.
 * Server replies go into the AppStateManager, whose listeners drive the screens. Many calls block,
 * and several retry with one-second pauses. Two loops poll the active order: OrderUpdateLoop runs
 * on a one-thread scheduler every 40 seconds, and TrackDataLoop asks for track points every 10
 * seconds; each stops once the controller's field no longer points at it. init must run first,
 * since it sets the context, settings and API client that the other methods read.
 */
package lime.taxi.key.lib.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.AlarmPlayer;
import lime.taxi.key.lib.helpers.DateSerializer;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.helpers.LruMap;
import lime.taxi.key.lib.helpers.ReflectionUtils;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.dao.WrongAPIProtocolVersionException;
import lime.taxi.key.lib.dao.dbhelpers.TripHistoryDBHelper;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.frmRedirect;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.provider.HistoryManager;
import lime.taxi.key.lib.service.state.AppStateManager;
import lime.taxi.key.lib.service.state.ApplicationState;
import lime.taxi.key.lib.service.state.OrderState;
import lime.taxi.key.lib.service.state.OrderStateBase;
import lime.taxi.key.lib.service.state.OrderStateListener;
import lime.taxi.key.lib.service.state.TrackState;
import lime.taxi.key.lib.service.task.AuthTask;
import lime.taxi.key.lib.updater.LimeSendLogReceiver;
import lime.taxi.key.lib.web.ApiClient;
import lime.taxi.key.lib.web.MultiServerApiClient;
import lime.taxi.key.lib.web.RegisterCardSBRFResp;
import lime.taxi.key.lib.web.WebClient;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ITaxiClientAPI;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamReqAutoImage;
import lime.taxi.taxiclient.webAPIv2.ParamReqCardBindDelete;
import lime.taxi.taxiclient.webAPIv2.ParamReqCardBindPay;
import lime.taxi.taxiclient.webAPIv2.ParamReqNearestAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqNearestMapAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrder;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderChange;
import lime.taxi.taxiclient.webAPIv2.ParamReqRateAuto;
import lime.taxi.taxiclient.webAPIv2.ParamReqRegisterAsFriend;
import lime.taxi.taxiclient.webAPIv2.ParamReqRequestPin;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdrDetail;
import lime.taxi.taxiclient.webAPIv2.ParamReqTrackData;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateClientInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateUserPrefs;
import lime.taxi.taxiclient.webAPIv2.ParamRespCardBinds;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ParamRespCreateOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespDistricts;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespPayCardBind;
import lime.taxi.taxiclient.webAPIv2.ParamRespRegisterCard;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;
import lime.taxi.taxiclient.webAPIv2.ParamRespTrackData;
import lime.taxi.taxiclient.webAPIv2.ParamRespUserPrefs;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.ResponseErrorInfo;
import lime.taxi.taxiclient.webAPIv2.TripInfo;
import lime.taxi.taxiclient.webAPIv2.err.NeedReloginError;

import lime.taxi.key.lib.web.ServerConnectionException;

public class OrderController {

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built
	 * controller to other threads.
	 */
	private static volatile OrderController instance;

	private boolean initialized = false;
	private WebClient webClientStore;
	private Settings settings;
	private ErrorLogger logger = ErrorLogger.getInstance();
	private Location lastLocation;
	private long lastLocationTime = 0;
	/**
	 * Guards orderService, which setOrderService writes and the stop methods read, possibly from
	 * different threads.
	 */
	private Object orderLock = new Object();
	private OrderService orderService;
	private Context context;

	private ApiClient apiClient;

	/**
	 * Cache of order images from loadOrderImage, keyed either by order refId or by the id's string
	 * form. A null reply is stored too; get then returns null, so that image is fetched again next
	 * time.
	 */
	private Map<String, byte[]> imageCache = Collections.synchronizedMap(new HashMap<String, byte[]>());

	/**
	 * Car pictures keyed by auto id: loadAutoImage puts picture type 1 here and any other type
	 * into autoPictures. Both maps are wrapped as synchronized because loaders and readers can run
	 * on different threads.
	 */
	Map<Integer, byte[]> orderPictures = Collections
			.synchronizedMap(new LruMap<Integer, byte[]>(50));
	Map<Integer, byte[]> autoPictures = Collections
			.synchronizedMap(new LruMap<Integer, byte[]>(10));

	private AnalyticsReporter analyticsReporter;
	/**
	 * The one state machine shared by every request and loop; replies from the server are handed
	 * to it and its listeners react.
	 */
	private AppStateManager orderState = new AppStateManager();

	/**
	 * refId of the order that OrderUpdateLoop is polling. It is reset from the state manager at
	 * the start of every run and compared against it in isActiveLoop.
	 */
	private String currentRefId;

	private int offeredDistrictIdx;

	public Map<Integer, byte[]> getOrderPictures() {
		return orderPictures;
	}

	public Map<Integer, byte[]> getAutoPictures() {
		return autoPictures;
	}

	private ThreadFactory threadFactory = new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread();
			thread.setUncaughtExceptionHandler(logger);
			thread.setName(r.getClass().getName());
			return new Thread();
		}
	};
	/**
	 * A cached pool creates threads as needed, so the long-running TrackDataLoop does not hold up
	 * the short tasks from notifyOrderChanged and the Async methods.
	 */
	private Executor executor = Executors.newCachedThreadPool();

	public Executor getExecutor() {
		return executor;
	}

	/**
	 * The unlocked read avoids synchronizing after the first call; the second read inside the lock
	 * keeps two threads that both saw null from creating two controllers.
	 */
	public static OrderController getInstance() {
		OrderController localInstance = instance;
		if (localInstance == null) { // 1st check
			synchronized (OrderController.class) {
				localInstance = instance;
				if (localInstance == null) { // 2nd check
					instance = localInstance = new OrderController();
				}
			}
		}
		return localInstance;
	}

	private OrderController(){
		logger.init();
	}

	/**
	 * Starts the foreground OrderService and replaces both loops with new objects; old loops see
	 * they are no longer current and end at their next check. Only the track loop starts here,
	 * while the new update loop runs only when scheduleOrderUpdate or runOrderUpdateNow is called.
	 * init must have set the context first.
	 */
	public void startOrderTracking() {
		logger.init();
		ContextCompat.startForegroundService(
				context, new Intent(ClientApplication.getInstance(),
						OrderService.class));
		orderUpdateLoop = new OrderUpdateLoop();
		trackLoop = new TrackDataLoop();
		getExecutor().execute(trackLoop);
	}

	/**
	 * Nulling both loop fields is what stops polling: TrackDataLoop exits after its current sleep,
	 * isActiveLoop fails in OrderUpdateLoop, and scheduleOrderUpdate returns early.
	 */
	public void stopOrderTracking() {
		logger.init();
		synchronized (orderLock) {
			if (orderService != null) {
				orderService.stopOrderService();
			}
		}

		orderUpdateLoop = null;
		trackLoop = null;
	}

	public ITaxiClientAPI getApi() {
		return apiClient;
	}

	public void init(ClientApplication application) {
		initWithContext(application);
	}

	/**
	 * Order matters here: settings must exist before the API client, whose two server addresses
	 * come from them. The context must be set before scheduleLogSend reads resources and the alarm
	 * service. The state listener is added last, after everything it may use is in place.
	 */
	private void initWithContext(Context context) {
		logger.info("initializeWithContext");
		this.context = context;

		this.analyticsReporter = new AnalyticsReporter(this.context);
		this.settings = new Settings(context);

		// Uncaught exceptions on any thread without its own handler go to the logger.
		Thread.setDefaultUncaughtExceptionHandler(logger);
		logger.log(false, "Starting SESSION...");

		scheduleLogSend();

		apiClient = new MultiServerApiClient(new String[] { settings.getServerURL1(), settings.getServerURL2() });
		webClientStore = new WebClient();

		getOrderState().addListener(orderStateListener);
	}

	/**
	 * Runs on the executor because refreshConfig blocks for up to three attempts. Card binds are
	 * reloaded, and the composing order told to recheck, only when a config was fetched and saved.
	 */
	public void notifyOrderChanged() {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (refreshConfig()) {
					readCardBinds();
					getOrderState().composing.getData().notifyComposingOrderDataChanged();
				}
			}
		});
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing redirect screen to the front instead of
	 * stacking a new one. NEW_TASK is needed because the activity is started from the application
	 * object rather than an activity.
	 */
	public void openRedirectActivity(){
		Intent intent = new Intent(ClientApplication.getInstance(),
				frmRedirect.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		ClientApplication.getInstance().startActivity(intent);
	}
	
	/**
	 * Every state change, whatever its from and to, opens the redirect screen.
	 */
	OrderStateListener orderStateListener = new OrderStateListener() {

		@Override
		public void onStateChanged(ApplicationState from, ApplicationState to) {
			// Leaving the restoring state re-arms the log alarm, cancelling and replacing the one
			// set during init.
			if (from == orderState.restoringState && to != orderState.restoringState) {
				scheduleLogSend();
			}
			
			openRedirectActivity();
		}
		
	};

	/**
	 * Only new fixes are handled; each goes through setLastLocation, so it is kept only if
	 * isBetterLocation accepts it.
	 */
	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location loc) {
			setLastLocation(loc);

		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

	public LocationListener getLocationListener() {
		return locationListener;
	}

	/**
	 * Drops fixes older than five minutes before offering them to setLastLocation. When the fix
	 * and SystemClock both expose elapsed-realtime nanoseconds, found by reflection, the age is
	 * measured on that clock, which wall-clock changes do not move. Otherwise the fix time is
	 * compared with System.currentTimeMillis.
	 */
	public void updateLastKnownLocation(Location newloc) {
		logger.info("try updateLastKnownLocation newloc=" + newloc);
		if (newloc != null) {
			boolean isGoodLocation = true;

			Method m1 = ReflectionUtils.findMethodOfObject(newloc, "getElapsedRealtimeNanos");
			Method m2 = ReflectionUtils.findMethod(SystemClock.class,"elapsedRealtimeNanos");


			if (m1 != null && m2 != null) {
				long sysTime = (Long) ReflectionUtils.invokeOr(null, m2, 0);
				logger.info("try updateLastKnownLoaction sysNanos=" + sysTime);
				long locNanos = (Long) ReflectionUtils.invokeOr(newloc, m1, 0);
				logger.info("try updateLastKnownLoaction locNanos=" + locNanos);
				logger.info("try updateLastKnownLoaction Math.abs(locNanos-sysNanos)="
									+ Math.abs(locNanos - sysTime));
				// 300000000000 ns is 300 s, the same five-minute limit as the 300000 ms in the
				// fallback branch. Example: a fix 240 s old gives a difference of 240000000000 and
				// is kept.
				isGoodLocation = Math.abs(locNanos-sysTime) < 300000000000L;
			} else {
				logger
						.info("try updateLastKnownLoaction Math.abs(System.currentTimeMillis() - loc.getTime())="
								+ Math
										.abs(System.currentTimeMillis()
												- newloc.getTime()));
				isGoodLocation = Math.abs(System.currentTimeMillis()
						- newloc.getTime()) < 300000;
			}
			logger.info("try updateLastKnownLoaction isGoodLocation="
					+ isGoodLocation);
			if (isGoodLocation) {

				setLastLocation(newloc);
			}
		}

	}

	/**
	 * Stamps the moment of acceptance with System.nanoTime, not the fix's own time;
	 * getLastLocation measures age from this stamp.
	 */
	public void setLastLocation(Location loc) {
		logger.info("try updateLastLocation newloc=" + loc);
		if (loc != null) {

			if (isBetterLocation(loc, lastLocation)) {
				logger.info("setLastLocation loc=" + loc);
				lastLocationTime = System.nanoTime();
				lastLocation = loc;
			}
		}
	}

	/** Determines whether one Location reading is better than the current Location fix
	  * @param locationtouse  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	private boolean isBetterLocation(Location locationtouse, Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        return true;
	    }

	    // Check whether the new location fix is newer or older
	    long timeDelta = locationtouse.getTime() - currentBestLocation.getTime();
	    // Two minutes is 120000 ms. With the current fix at time 0, a new fix at 150000 ms is
	    // taken whatever its accuracy, and one at -150000 ms is rejected.
	    boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
	    boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
	    boolean isNewer = timeDelta > 0;

	    // If it's been more than two minutes since the current location, use the new location
	    // because the user has likely moved
	    if (isSignificantlyNewer) {
	        return true;
	    // If the new location is more than two minutes older, it must be worse
	    } else if (isSignificantlyOlder) {
	        return false;
	    }

	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (locationtouse.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(locationtouse.getProvider(),
	            currentBestLocation.getProvider());


	    // Determine location quality using a combination of timeliness and accuracy
	    if (isMoreAccurate) {
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        return true;
	    }
	    return false;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}

	/**
	 * Returns null once the stored fix was accepted more than 120 s ago. The age comes from
	 * setLastLocation's nanoTime stamp, and integer division means 120.9 s still counts as 120 and
	 * passes.
	 */
	public Location getLastLocation() {
		long ageSeconds = (System.nanoTime() - lastLocationTime) / 1000000000;
		logger.info("getLastLocation age=" + ageSeconds);
		if (ageSeconds > 120){
			logger.info("getLastLocation null");
			return null;
		}
		return lastLocation;
	}

	/**
	 * Cancels any pending alarm for the log receiver and sets a new one, so repeated calls leave a
	 * single alarm. When the logging resource flag is false, nothing is cancelled or set.
	 */
	private void scheduleLogSend() {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		if (context.getResources().getBoolean(R.bool.logging)) {
			Intent intent = new Intent(context, LimeSendLogReceiver.class);
			PendingIntent pint = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(pint);
			Calendar cal = Calendar.getInstance();
			// Math.random() * 2 lies in [0, 2), so the cast gives 0 or 1 and the alarm lands 3 or
			// 4 hours ahead.
			cal.add(Calendar.HOUR_OF_DAY, (int) (Math.random() * 2) /*каждые 3-4 часа*/ + 3);
			logger.log(true, "set timer to sendlog = " + cal.getTime());
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pint);
		}

	}

	/**
	 * The loop currently allowed to poll; replacing or nulling it stops the earlier instance's
	 * rescheduling, because isActiveLoop compares against this field.
	 */
	OrderUpdateLoop orderUpdateLoop=null;

	class OrderUpdateLoop implements Runnable {

		/**
		 * A successful fetch resets connErrorsCounter and a ServerConnectionException adds one to
		 * it; isNetworkUnavailable reads the counter. Other errors are logged and leave the
		 * counter as it is.
		 */
		private void updateOrderState() {
			ApplicationState state = orderState.getCurrentState();
			try {
				logger.info("loop updateorder (currstate=" + state + ")");
				ParamRespOrderInfo info=null;
				info = fetchOrderInfo(currentRefId);
				connErrorsCounter = 0;
				applyOrderInfo(info);

			} catch (ServerConnectionException e) {
				connErrorsCounter++;
				logger.error("Error while updating order info! connErrorsCounter=" + connErrorsCounter, e);
			} catch (Throwable ex) {
				logger.logError("Error while updating order info ", ex);
			}

		}
		
		/**
		 * Ignores replies older than the order info already held, so a slow response cannot roll
		 * the state back. Example: with a current timestamp of 500, a reply stamped 499 is ignored
		 * and one stamped 500 or 501 is applied. A null reply, a timestamp of -1, or a state
		 * without order info skips this timestamp check.
		 */
		public void applyOrderInfo(ParamRespOrderInfo info){
			if (isActiveLoop()) {
				
				ParamRespOrderInfo current = null;
				if (orderState.getCurrentState() instanceof OrderStateBase)
					current = ((OrderStateBase) orderState.getCurrentState()).getOrderInfo();
				
				if (info == null || info.getTimestamp() == -1 || current == null || current.getTimestamp() <= info.getTimestamp()) {
					orderState.onOrderInfo(info);
				}
			}
		}

		/**
		 * Active only while the app is in an OrderState, the tracked refId still matches the state
		 * manager's order, and this object is still the controller's orderUpdateLoop.
		 */
		private boolean isActiveLoop() {
			String neworderid = OrderController.this.orderState
					.getOrderInfo().getRefId();
			boolean isOrder = orderState.getCurrentState() instanceof OrderState;
			boolean sameorderid = TextUtils.equals(
					OrderController.this.currentRefId, neworderid);
			boolean check = (OrderController.this.orderUpdateLoop == OrderUpdateLoop.this);
			return isOrder
					&& sameorderid && check;
		}

		@Override
		public void run() {
			logger.info("start updateorder service loop ");
			// The refId is read afresh on each run. The loop then updates once and schedules
			// itself again 40 s later; an inactive loop returns without rescheduling, which ends
			// the chain.
			OrderController.this.currentRefId = OrderController.this.orderState
					.getOrderInfo().getRefId();
			if (!isActiveLoop())
				return;

			updateOrderState();

			scheduleOrderUpdate(40000);
			logger.info("stop updateorder service loop ");

		};
	};

	public Settings getSettings() {
		return settings;
	}

	public WebClient getWebClient() {
		return webClientStore;
	}

	public String getAccessTokenFor(String url) {
		return apiClient.getAccessToken(url);
	}

	/**
	 * A single thread, so scheduled updates never overlap one another; runOrderUpdateNow still
	 * runs on its caller's thread.
	 */
	private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);

	/**
	 * Clearing the queue first drops any pending run, so at most one update waits and a later call
	 * moves the next poll instead of adding one. Example: scheduling 40000 and then 5000 leaves
	 * only the 5-second run. Does nothing when no loop is set.
	 */
	public void scheduleOrderUpdate(long miliseconds) {
		if (orderUpdateLoop == null)
			return;

		scheduler.getQueue().clear();

		scheduler.schedule(orderUpdateLoop, miliseconds,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs the loop on the calling thread after dropping the pending scheduled run; the loop then
	 * reschedules itself 40 s ahead.
	 */
	public void runOrderUpdateNow() {
		if (orderUpdateLoop == null)
			return;

		scheduler.getQueue().clear();

		orderUpdateLoop.run();
	}

	/**
	 * Returns null when the request throws. The district comes from the currently saved config, so
	 * a config must have been loaded.
	 */
	public ParamRespSucces requestPin(String phone) {
		logger.info("requestpin start");
		ParamReqRequestPin param = new ParamReqRequestPin(phone, getSettings().getCurrentConfig().getDistrictInfo().getIdx());

		ParamRespSucces result = null;

		try {
			result = getApi().requestPin(param);
		} catch (Exception ex) {
			logger.error("requestpin failed", ex);
		}

		logger.info("requestpin res\t=" + result);
		return result;
	}

	public ParamRespSucces registerUser(String phone, String pin) {
		logger.info("start register");
		// Sends phone, pin and device details along with the current config's district; the method
		// returns null on any failure.
		ParamReqAuthRec param = new ParamReqAuthRec(phone, pin, getSettings()
				.getCurrentConfig().getDistrictInfo().getIdx(), getSettings()
				.getDeviceid(), getSettings().getDeviceModel(), getSettings().getOsVersion(), getSettings().getAppVersion());

		ParamRespSucces result = null;

		try {
			result = getApi().registerPin(param);
		} catch (Exception ex) {
			logger.error("register failed", ex);
		}

		logger.info("res=" + result);
		return result;
	}

	/**
	 * Scans the saved address history for entries within maxdistKM of the point. The first entry
	 * in range is taken whatever its kind. After that, only a favorite at the same or a shorter
	 * distance replaces it. Example with a 1 km limit: a plain entry at 0.5 km is taken; a plain
	 * one at 0.2 km is skipped because it is not a favorite; a favorite at 0.4 km then replaces
	 * it.
	 */
	public Address getClosestSavedAddress(double lat, double lon,
			double maxdistKM) {
		logger.log(true, "start getClosestLastObj for latitude=" + lat
				+ " , longitude=" + lon + ", rangeKM=" + maxdistKM);
		Address closest = null;
		List<AddressEntry> hist = HistoryManager.getInstance().loadHistory();
		if (hist != null && hist.size() > 0) {
			logger.log(true, "hist.size=" + hist.size());
			double mindist = -1;
			for (AddressEntry addr : hist) {

				double newmindist = Math.abs(distanceKm(lat, lon, addr.getAddress().getPoint().getLat(), addr
						.getAddress().getPoint().getLon()));
				boolean isFavorite = addr.toDisplay().isFavorite();
				if (newmindist >= 0
						&& ((newmindist <= mindist) || (mindist < 0))
						&& newmindist <= maxdistKM
						&& (closest == null || isFavorite)) {
					closest = addr.getAddress();
					logger.log(true, "save point");
					mindist = newmindist;
				}
			}
		}

		return closest;
	}

	/**
	 * Great-circle distance by the spherical law of cosines. The constant is pi/180; the central
	 * angle in degrees times 60 gives nautical miles, and times 1852 / 1000 gives kilometres.
	 * Example: 0,0 to 1,0 is 1 degree, 60 nautical miles, 111.12 km. Identical points return 0 at
	 * once, and a NaN from acos, when rounding pushes its argument past 1, returns -1.
	 */
	public double distanceKm(double StartLatitude, double StartLongitude,
			double EndLatitude, double EndLongitude) {
		if (StartLatitude == EndLatitude && StartLongitude == EndLongitude)
			return 0;
		double radLat1 = StartLatitude * 0.017453292519943295769236907684886;
		double radLat2 = EndLatitude * 0.017453292519943295769236907684886;
		double radLong1 = StartLongitude * 0.017453292519943295769236907684886;
		double radLong2 = EndLongitude * 0.017453292519943295769236907684886;
		double dist = Math.acos(Math.sin(radLat1) * Math.sin(radLat2)
						+ Math.cos(radLat1) * Math.cos(radLat2)
						* Math.cos(radLong2 - radLong1))
				/ 0.017453292519943295769236907684886 * 60;
		return Double.isNaN(dist) ? -1 : dist * 1852 / 1000;
	}

	public void notifyUser(int i) {
		AlarmPlayer.playAlarm(i, this.context);
	}

	/**
	 * Written under orderLock, like the reads in stopOrderTracking and stopOrderService, so all
	 * threads see the same reference.
	 */
	public void setOrderService(OrderService orderService) {
		synchronized (orderLock) {
			this.orderService = orderService;
		}
	}

	public void stopOrderService() {
		synchronized (orderLock) {
			orderService.showForegroundNotification();
		}

	}

	public AppStateManager getOrderState() {
		return orderState;
	}

	/**
	 * Goes through LocalBroadcastManager, so only receivers registered in this app process get it;
	 * each map entry becomes a string extra.
	 */
	private void broadcastIntent(String action,
			HashMap<String, String> extraparams) {
		final Intent broadcastIntent = new Intent(action);
		if (extraparams != null) {
			for (Map.Entry<String, String> entry : extraparams.entrySet()) {
				broadcastIntent.putExtra(entry.getKey(), entry.getValue());
			}
		}

		LocalBroadcastManager.getInstance(ClientApplication
				.getInstance()).sendBroadcast(broadcastIntent);
	}

	public void broadcastAutoImageLoaded() {
		broadcastIntent("AutoImageLoaded", null);
	}

	/**
	 * Returns null when the auto order was taken, after moving the state manager into that order.
	 * Otherwise it returns the create reply, with an entry of code "99" added to its error list on
	 * the paths below. The call can block for minutes.
	 */
	public ParamRespCreateOrder createAutoOrder(
			ComposingOrderData orderData) {
		// Auto orders must name a target auto, and createOrder requires the opposite. The two
		// paths are mutually exclusive.
		if (orderData.getToAutoId() == null)
			throw new IllegalArgumentException("orderData.toAutoId must not be null");
		// The estimated cost, truncated to whole units, is used only in the analytics reports.
		long approxInput = 0;
		if (orderData.getEstimCostInfo() != null)
			approxInput = (long)(double)orderData.getEstimCostInfo().getCost();

		getAnalyticsReporter().reportOrderCreateSubmit(approxInput, false);
		ParamRespCreateOrder result = getInstance().sendCreateOrder(orderData);
		ParamRespOrderInfo autoorderinfo = null;
		if (result != null && result.getRespCheckOrder() != null
				&& result.getRespCheckOrder().getResponseErrorInfoList().isEmpty()) {
			// Polls up to 150 times, 2 s apart (about 300 s), until the server reports a state
			// other than 1; a null info, from no reply or state 0, keeps it waiting.
			for (int i = 0; i < 150; i++) {
				ParamRespOrderInfo orderInfo = getOrderInfo(orderData
						.getRefid());

				if (orderInfo != null && orderInfo.getState() != 1) {
					autoorderinfo = orderInfo;
					break;
				}
				try {
					Thread.sleep(2000);
				} catch (Exception ex) {
				}
			}

			// Only state 2 leads to confirming: up to five tries, each first calling confirmOrder
			// and, if that fails, rereading the order for state 3, 4 or 5.
			if (autoorderinfo != null && autoorderinfo.getState() == 2){
			for (int i = 0; i < 5; i++) {
				if (confirmOrder(orderData.getRefid())) {
					autoorderinfo.setState(3);
					notifyUser(1);
					break;
				}
				ParamRespOrderInfo orderInfo = getOrderInfo(orderData.getRefid());

				if (orderInfo != null
						&& (orderInfo.getState() == 3 || orderInfo.getState() == 4 || orderInfo
								.getState() == 5)) {
					notifyUser(1);
					autoorderinfo = orderInfo;
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
				// Cleared at the end of every try that found neither outcome, so five misses leave
				// it null and the common error is added.
				autoorderinfo = null;
			}
			// No info adds the common error text; a state other than 71 adds an entry carrying the
			// autoconfirm text.
			if (autoorderinfo == null)
				result.getRespCheckOrder().getResponseErrorInfoList().add(new ResponseErrorInfo("99", null, context.getString(R.string.app_error_common)));
			else if (autoorderinfo.getState() != 71)
				result.getRespCheckOrder().getResponseErrorInfoList().add(
						new ResponseErrorInfo("99", null, context.getString(R.string.autoconfirm_success)));
			}else if(autoorderinfo == null || autoorderinfo.getState() != 71){
				// Reached when polling ended outside state 2: no info, or a state other than 71,
				// adds the common error text.
				result.getRespCheckOrder().getResponseErrorInfoList().add(new ResponseErrorInfo("99", null, context.getString(R.string.app_error_common)));
			}
		}
		// Success means info was received whose state is not 71; the reply is then discarded and
		// null returned. Example: polls see state 1 twice and then 2, confirmOrder succeeds on its
		// first try, the state is set to 3, the user is alerted, and 3 is not 71, so null is
		// returned. Otherwise analytics get the joined error messages, or the fixed text when the
		// list is empty.
		if (autoorderinfo != null && autoorderinfo.getState() != 71){
			getAnalyticsReporter().reportOrderCreateSuccess(approxInput);
			orderState.onCreatingOrderSuccess(autoorderinfo);
			return null;
		}else{
			if (result != null && result.getRespCheckOrder() != null){
				if (result.getRespCheckOrder().getResponseErrorInfoList().isEmpty()){
					getAnalyticsReporter().reportOrderCreateFail("Водитель занят", approxInput);
				}else{
					StringBuilder sb = new StringBuilder();
					for (ResponseErrorInfo e: result.getRespCheckOrder().getResponseErrorInfoList())
						sb.append(e.getMessage()).append("; ");
					getAnalyticsReporter().reportOrderCreateFail(sb.toString(), approxInput);
				}
			}
			return result;
		}
	}

	/**
	 * Sends through sendCreateOrder's retries. When the reply carries an empty error list, it
	 * calls onCreatingOrderSuccess with no order info. The reply is returned either way, and it is
	 * null when every attempt failed.
	 */
	public ParamRespCreateOrder createOrder(ComposingOrderData orderData) {
		if (orderData.getToAutoId() != null)
			throw new IllegalArgumentException(
					"orderData.toAutoId must be null");
		long approxInput = 0;
		if (orderData.getEstimCostInfo() != null)
			approxInput = (long)(double)orderData.getEstimCostInfo().getCost();

		getAnalyticsReporter().reportOrderCreateSubmit(approxInput, true);
		ParamRespCreateOrder result = sendCreateOrder(orderData);

		if (result != null && result.getRespCheckOrder() != null){
			if (result.getRespCheckOrder().getResponseErrorInfoList().isEmpty()) {
				getAnalyticsReporter().reportOrderCreateSuccess(approxInput);
				orderState.onCreatingOrderSuccess(null);
			}else{
				StringBuilder sb = new StringBuilder();
				for (ResponseErrorInfo e: result.getRespCheckOrder().getResponseErrorInfoList())
					sb.append(e.getMessage()).append("; ");
				getAnalyticsReporter().reportOrderCreateFail(sb.toString(), approxInput);
			}
		}
		

		return result;
	}

	/**
	 * Up to three attempts, 1 s apart; the first reply, even one listing errors, ends the loop. A
	 * protocol-version mismatch stops the state manager and returns without retrying. The stored
	 * auth record is attached to the request before sending.
	 */
	private ParamRespCreateOrder sendCreateOrder(ComposingOrderData orderData) {
		logger.init();
		logger.info("start createOrder");

		ParamReqOrder param = orderData.asParamReqOrderCreate();
		param.setAuthrec(getSettings().getAuthRec());
		logger.info("param=" + param);

		ParamRespCreateOrder prevResult=null;
		
		for (int i = 0; i < 3; i++) {
			logger.info("attempt " + i);
			ParamRespCreateOrder result = null;

			try {
				result = getApi().createOrder(param);
				logger.info("attempt res = " + result);
				prevResult=result;
				break;
			} catch (WrongAPIProtocolVersionException wrongVersion) {
				logger.error("Error sending create order request!",
										wrongVersion);
				orderState.onStop();
				break;
			} catch (Exception ex) {
				logger.error("Error sending create order request!", ex);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		return prevResult;
	}

	/**
	 * Wraps fetchOrderInfo and turns any exception into a logged null.
	 */
	public ParamRespOrderInfo getOrderInfo(String refId) {
		ParamRespOrderInfo result = null;

		try {
			result = fetchOrderInfo(refId);
		} catch (Exception ex) {
			logger.logWithThrowable(false,
					"Error requesting order info!", ex);
		}

		return result;
	}

	/**
	 * Exceptions from the API reach the caller, which OrderUpdateLoop relies on to count
	 * connection errors. A reply in state 0 is returned as null, so callers treat it like no
	 * order.
	 */
	public ParamRespOrderInfo fetchOrderInfo(String refId) {
		ParamRespOrderInfo result;
		ParamReqOrderAction param = new ParamReqOrderAction();
		param.setAuthrec(getSettings().getAuthRec());
		param.setRefid(refId);

		result = getApi().getCurrentOrderInfo(param);

		if (result != null && result.getState() == 0){
			result = null;
		}
		return result;
	}

	/**
	 * Exceptions are not caught here; TrackDataLoop catches and logs them.
	 */
	public ParamRespTrackData getTrackData(String refId, Long timestamp) {
		ParamReqTrackData param = new ParamReqTrackData();
		param.setAuthrec(getSettings().getAuthRec());
		param.setRefId(refId);
		param.setStarttimestamp(timestamp);

		return getApi().getTrackData(param);
	}

	/**
	 * Runs on the shared executor, so the blocking request, and any exception it throws, stay off
	 * the caller's thread.
	 */
	public void rateAutoAsync(final int rate, final String refid, final String comment) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				rateAuto(rate, refid, comment);
			}
		});
	}

	/**
	 * The rating is reported to analytics before the request, so it is counted even when the call
	 * throws, which this method does not catch.
	 */
	public void rateAuto(int rate, String refid, String comment) {
		logger.init();
		logger.log(true, "start rateauto");
		getAnalyticsReporter().reportOrderRate(rate);

		ParamReqRateAuto param = new ParamReqRateAuto();
		param.setAuthrec(getSettings().getAuthRec());
		param.setRefid(refid);
		param.setRating(rate);
		param.setCommentTrip(comment);

		ParamRespSucces result = getApi().rateAuto(param);

		logger.log(true, "end rateauto res=" + result);
	}

	/**
	 * Consecutive connection failures from order polling and order checks. Their successes reset
	 * it to 0, and isNetworkUnavailable reads it.
	 */
	int connErrorsCounter=0;
	

	/**
	 * Up to three attempts, 1 s apart. It returns null after three failures, or at once on a
	 * protocol-version mismatch, which also stops the state manager.
	 */
	public ParamRespDistricts loadDistricts() {
		for (int i = 0; i < 3; i++) {
			logger.info("attempt " + i);
			ParamRespDistricts resp = null;

			try {
				resp = getApi().getDistricts();
				logger.info("attempt res = " + resp);
				// The config_filterby_idxs resource is a comma list of district numbers and
				// inclusive ranges; an empty value keeps every district. Example: "5,10-12" keeps
				// 5, 10, 11 and 12 and removes the rest from the reply's list in place. A
				// malformed number throws inside the try and counts as a failed attempt.
				String idxs=this.context.getResources().getString(R.string.config_filterby_idxs);
				
				if (!TextUtils.isEmpty(idxs) && resp!=null) {
					String[] spl = idxs.split(",");
					for (Iterator<DistrictInfo> iter = resp.getDistrictList().iterator(); iter.hasNext();) {
						
						DistrictInfo val = iter.next();
						boolean found = false;

						for (String entry : spl) {
							if (!entry.contains("-") && val.getIdx() == Integer.parseInt(entry)) {
									found = true;
									break;
							}
							if (entry.contains("-")) {
								String[] range = entry.split("-");
								if (val.getIdx() >= Integer.parseInt(range[0]) && val.getIdx() <= Integer.parseInt(range[1])){
									found = true;
									break;
								}
							}

						}
						if (!found){
							iter.remove();
						}
					}
				}
				
				return resp;
			} catch (WrongAPIProtocolVersionException wrongVersion) {
				logger.error("Error checking version",
						wrongVersion);
				orderState.onStop();
				return null;
			} catch (Exception ex) {
				logger.error("Error requesting districts",
										ex);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		return null;
	}

	public boolean checkDistrict(DistrictInfo info) {
		// Fetches the config for the given district with empty credentials; on success that config
		// is saved as the current one, replacing the previous config.
		ParamReqAuthRec param = new ParamReqAuthRec("", "",
				info.getIdx(), "", "", "","");

		return fetchConfig(param);
	}

	public boolean refreshConfig() {
		ParamReqAuthRec param = getSettings().getAuthRec();

		return fetchConfig(param);
	}
	
	/**
	 * Saves each received config and returns true. Up to three attempts, 1 s apart; a
	 * protocol-version mismatch stops the state manager and returns false without retrying.
	 */
	public boolean fetchConfig(ParamReqAuthRec param) {
		boolean result = false;

		for (int i = 0; i < 3; i++) {
			logger.info("attempt " + i);
			ParamRespConfig resp = null;

			try {
				resp = getApi().getConfig(param);
				logger.info("attempt res = " + resp);
				this.getSettings().setAndSaveCurrentConfig(resp);
				result = true;
				break;
			} catch (WrongAPIProtocolVersionException wrongVersion) {
				logger.error("Error checking version",
						wrongVersion);
				orderState.onStop();
				break;
			} catch (Exception ex) {
				logger.error("Error requesting config",
										ex);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		return result;
	}

	/**
	 * Keeps retrying the reject request for 10 s of nanoTime, pausing 1 s between tries, so there
	 * are at most about ten tries. A null reply throws inside the try and counts as a failure. On
	 * success, the state goes back to a new order when cancelling a custom wait, and otherwise to
	 * cancelled-by-user.
	 */
	public boolean cancelOrder(boolean inCustomWaiting) {
		logger.info("start cancelOrder");
		ParamReqOrderAction param = new ParamReqOrderAction();
		param.setAuthrec(getSettings().getAuthRec());
		param.setRefid(getOrderState().getOrderInfo().getRefId());
		logger.info("param=" + param);
		long start = System.nanoTime() / 1000000;
		ParamRespSucces res = null;
		boolean result=false;
		for (int i = 0; (System.nanoTime() / 1000000) - start < 10000; i++) {
			try {
				res = getApi().doReject(param);
				logger.info("iter " + i + ", res=" + res);
				if (res.isSuccess()) {
					result = true;
					break;
				}
			} catch (Exception ex) {
				res = null;
				logger.error("Error while order cancelling!", ex);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
			}
		}
		logger.info("cancelOrder result=" + result);
		
		if (result){
			if (inCustomWaiting)
				getOrderState().onNewOrder(true);
			else 
				getOrderState().onOrderCanceledByUser();
		}

		return result;
	}

	/**
	 * The state moves on only when the server confirms.
	 */
	public boolean approveOrder() {
		boolean result = confirmOrder(getOrderState().getOrderInfo().getRefId());
		
		if (result)
			getOrderState().onConfirmAuto();
		return result;
	}

	/**
	 * One request with no retry; any exception or missing reply gives false.
	 */
	private boolean confirmOrder(String refid) {
		logger.log(true, "start approveOrder");

		boolean result = false;
		ParamRespSucces res=null;
		try {
			ParamReqOrderAction param = new ParamReqOrderAction();
			param.setAuthrec(getInstance().getSettings().getAuthRec());
			param.setRefid(refid);

			res = getInstance().getApi().doConfirm(param);
			
			logger.log(true, "res=" + res);
			if (res != null && res.isSuccess()) {
				result = res.isSuccess();
			}

		} catch (Exception ex) {
			logger.logWithThrowable(
					false, "exception approveOrder ", ex);
		}
		logger.log(true, "end approveOrder");
		

		return result;
	}
	
	/**
	 * Up to three tries, with a 1 s pause after each failed one. The seeded failed reply makes the
	 * loop condition true on entry. After a success, continue goes straight to the condition,
	 * which then ends the loop. Exceptions from the request are not caught here.
	 */
	public void confirmAutoArrived(String refid) {
		logger.log(true, "start ActionAutoAarrivedConfirm");
		ParamReqOrderAction param = new ParamReqOrderAction();
		param.setAuthrec(this.getSettings().getAuthRec());
		param.setRefid(refid);
		logger.log(true, "param=" + param);
		ParamRespSucces res = new ParamRespSucces();
		res.setSuccess(false);
		for (int i = 0; i < 3 && (res == null || !res.isSuccess()); i++) {
			res = getApi().doConfirmAutoArrived(param);

			logger.log(true,
					"iter " + i + ", res=" + res);
			if (res != null && res.isSuccess())
				continue;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
			}
		}
		logger.log(true, "end ActionAutoAarrivedConfirm");

	}
	
	public void confirmAutoArrivedAsync(final String refid) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				getInstance().confirmAutoArrived(refid);
			}
		});		
	}

	/**
	 * Builds the check request field by field from the composing data and attaches the stored auth
	 * record. NeedReloginError hands the current district back to the state manager. Connection
	 * errors add to connErrorsCounter, which a success resets. Every failure returns null.
	 */
	public ParamRespCheckOrder getCheckOrder(ComposingOrderData data) {
		ParamRespCheckOrder result = null;
		logger.log(true, "start getCheckOrder");

		try {
			ParamReqOrder param = new ParamReqOrder();
			param.setAuthrec(getSettings().getAuthRec());
			param.setAddressList(data.getAddressListSerializable());
			param.setEndtime(DateSerializer.formatDate(data.getEndTime()));
			param.setBydogovor(data.getWithdogovor());
			param.setBonustrip(data.getWithbonus());
			param.setRefid(data.getRefid());
			param.setOrderoptionid(data.getChoosedOrderOptionId());
			param.setFeatureInfoList(data.getFeatureSavedValues());
			param.setCouponid(data.getCouponId());

			result = getApi().getCheckOrder(param);
			logger.info("res=" + result);
			connErrorsCounter = 0;
		} catch (NeedReloginError e) {
			orderState.onDistrictInfo(getSettings().getCurrentConfig().getDistrictInfo());
			result = null;
		} catch (ServerConnectionException e) {
			connErrorsCounter++;
			logger.error("Error while checkorder! connErrorsCounter=" + connErrorsCounter, e);
			result = null;
		}catch (Exception e) {
			logger.error("Error while checkorder!", e);
			result = null;
		}
		return result;
	}
	
	/**
	 * True when no network is connected or connecting, or when three or more connection errors
	 * have been counted in a row, so an unreachable server is treated like no network.
	 */
	public boolean isNetworkUnavailable(){
		boolean conn = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			conn = true;
		}
		
		return !conn || connErrorsCounter >= 3;
	}

	/**
	 * Returns null for null input or when decoding throws.
	 */
	public static Bitmap decodeBitmap(byte[] result) {
		Bitmap decodedByte = null;
		if (result != null) {
			try {
				decodedByte = BitmapFactory.decodeByteArray(result, 0,
						result.length);
			} catch (Exception ex) {

			}
		}
		return decodedByte;
	}

	
	/**
	 * Loads on a new thread. The cache key is the refId, or the id's string form when refId is
	 * null, and antemid must then be non-null. The AutoImageLoaded broadcast goes out only when
	 * bytes exist, including bytes already cached.
	 */
	public void loadOrderImage(final String refid, final Integer antemid) {
		(new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] result;
				if (refid == null) {
					result = imageCache.get(antemid.toString());
					if (result == null) {
						result = apiClient.getOrderImage(antemid
								.toString());
						imageCache.put(antemid.toString(), result);
					}
				} else {
					result = imageCache.get(refid);
					if (result == null) {
						result = apiClient.getOrderImage(refid);
						imageCache.put(refid, result);
					}
				}

				if (result != null) {
					broadcastAutoImageLoaded();
				}
			}

		})).start();
	}

	public void saveTripToHistory(ComposingOrderData input) {
		TripHistoryDBHelper.getInstance().addAddressTripToHistory(input);
	}

	public void updateTripHistory(ParamRespOrderInfo orderInfo) {
		TripHistoryDBHelper.getInstance().updateTripHistoryAtEndSucc(orderInfo);
	}

	/**
	 * The credentials come from the stored auth record, with the current district and device
	 * details. It tries for up to 3 s, pausing 1 s. The first call that returns without an
	 * exception also refreshes the config and rechecks the composing order, which can run past the
	 * 3 s. Without a reply it builds a failed response with the common error text, so the result
	 * is never null.
	 */
	public ParamRespSucces registerPromoCode(String input) {
		getAnalyticsReporter().reportCouponSubmit();
		String phone = getSettings().getAuthRec().getPhone();
		String pin = getSettings().getAuthRec().getPincode();

		logger.info("start registerPromoCode");
		ParamReqRegisterAsFriend param = new ParamReqRegisterAsFriend();
		param.setAuthrec(new ParamReqAuthRec(phone, pin, getSettings()
				.getCurrentConfig().getDistrictInfo().getIdx(), getSettings()
				.getDeviceid(), getSettings().getDeviceModel(), getSettings().getOsVersion(), getSettings().getAppVersion()));
		param.setPromoCode(input);

		logger.info("param=" + param);

		long start = System.nanoTime() / 1000000;
		ParamRespSucces result = null;
		for (int i = 0; (System.nanoTime() / 1000000)
				- start < 3000; i++) {
			try {
				result = getApi().registerAsFriend(param);
				logger.info("iter " + i + ", res=" + result);
				this.refreshConfig();
				this.getOrderState().composing.getData().checkOrderParamsAsync();

				logger.info("registered res="
						+ result);
				break;
			} catch (Exception ex) {
				logger.error("Error while registering promocode!", ex);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
			}
		}
		if (result == null){
			result = new ParamRespSucces(false, ClientApplication.getInstance().getString(R.string.app_error_common));
		}
		if (result.isSuccess())
			getAnalyticsReporter().reportCouponSuccess();
		else
			getAnalyticsReporter().reportCouponFail();
		
		logger.info("registerPromoCode tries ended, res=" + result);
		return result;
	}

	/**
	 * Saves the received list, or null when it is missing or empty, posts a change event and
	 * returns what settings now hold. On an exception nothing is saved or posted, and null is
	 * returned.
	 */
	public List<CardBindInfo> readCardBinds() {
		logger.info("start readCardBindList");
		try {
			ParamRespCardBinds resp = getApi().getCardBinds(getSettings().getAuthRec());
			if (resp != null && resp.getCardBindList() != null && resp.getCardBindList().size() > 0) {
				getSettings().setAndSaveListCardBinds(resp.getCardBindList());
			} else {
				getSettings().setAndSaveListCardBinds(null);
			}
			de.greenrobot.event.EventBus.getDefault().post(new Settings.CardBindListChangedEvent());
			return getSettings().getListCardBinds();
		} catch (Exception e) {
			logger.logError("readCardBindList error ", e);
			return null;
		}
	}

	public ParamRespRegisterCard registerCard() {
		logger.info("start registerCard");
		ParamRespRegisterCard result = null;
		try {
			result = getApi().registerCard(getSettings().getAuthRec());
		} catch (Exception e) {
			logger.logError("registerCard error ", e);
		}
		return result;
	}

	/**
	 * After the delete request returns, whatever its reply, the last used card is cleared if it
	 * was the deleted one, and the card list is reloaded. An exception returns null.
	 */
	public ParamRespSucces deleteCardBind(String bindingId) {
		logger.info("start deleteBindCard");
		ParamRespSucces res = null;
		ParamReqCardBindDelete param = new ParamReqCardBindDelete();
		param.setAuthrec(this.getSettings().getAuthRec());
		param.setBinding(bindingId);
		try {
			res = getApi().deleteBindCard(param);
			UserInfo ui = getSettings().getUserInfo();
			if (ui.getLastCardUsed() != null && ui.getLastCardUsed().getBindingId().equals(bindingId)){
				ui.setLastCardUsed(null);
				getSettings().setAndSaveUserInfo(ui);
			}
			
			readCardBinds();
		} catch (Exception e) {
			logger.logError("deleteBindCard error ", e);
			res = null;
		}
		return res;
	}

	/**
	 * Only a reply whose success field is 0 calls onPayByCardSuccess; any other value, or an
	 * exception, leaves the state unchanged.
	 */
	public ParamRespPayCardBind payByCard(String bindingId, int tips) {
		String refId = getOrderState().getOrderInfo().getRefId();

		logger.info("start payBindCard");
		ParamRespPayCardBind res = null;
		ParamReqCardBindPay param = new ParamReqCardBindPay();
		param.setAuthrec(getSettings().getAuthRec());
		param.setBinding(bindingId);
		param.setRefid(refId);
		param.setTip(tips);
		try {
			res = getInstance().getApi().payBindCard(param);
		} catch (Exception e) {
			logger.logError("paybycard error ", e);
		}
		if (res != null && res.success == 0) {
			this.getOrderState().onPayByCardSuccess();
		}
		return res;
	}

	/**
	 * Errors are only logged; the caller gets no result.
	 */
	public void payByCash(String refId) {
		logger.info("start payBindCash");
		ParamReqCardBindPay param = new ParamReqCardBindPay();
		param.setAuthrec(this.getSettings().getAuthRec());
		param.setRefid(refId);
		try {
			getInstance().getApi().payByCash(param);
		} catch (Exception e) {
			logger.logError("paybycash error ", e);
		}
	}

	public AnalyticsReporter getAnalyticsReporter() {
		return analyticsReporter;
	}

	/**
	 * Blocks on the calling thread, and pictureType must be non-null. A cached picture is not
	 * fetched again, but a null reply is stored too, so it is retried on the next call.
	 */
	public void loadAutoImage(Integer autoId, Integer pictureType) {
		Map<Integer, byte[]> target = pictureType.intValue() == 1 ? orderPictures
				: autoPictures;
		byte[] original = target.get(autoId);
		if (original==null) {
			ParamReqAutoImage params = new ParamReqAutoImage();
			params.setAuthrec(getSettings().getAuthRec());
			params.setAutoid(autoId);
			params.setPictureType(pictureType);
			byte[] auto = apiClient.getAutoImage(params);
			target.put(autoId, auto);
		}
	}

	/**
	 * getToken blocks, so the work runs on a new thread; a null token means nothing is sent.
	 */
	public void sendClientInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				logger.info("start sendClientInfoAsync");
				try {
					String result = FirebaseInstanceId.getInstance().getToken(getSettings().getCurrentConfig().getFCMSenderId(), "FCM");
					if (result == null)
						return;
					ParamReqUpdateClientInfo param = new ParamReqUpdateClientInfo();
					param.setAuthrec(getSettings().getAuthRec());
					param.setTokenpush(result);

					getInstance().getApi().updateClientInfo(param);
				} catch (Exception ex1) {
					logger.logError("sendClientInfoAsync error ", ex1);

				}
			}
		}).start();
	}

	/**
	 * Any exception, including one from a null reply, gives null.
	 */
	public List<TripInfo> getTripHistory() {
		try {
			return getInstance().getApi().getTripHistory(getSettings().getAuthRec()).getTripList();
		} catch (Exception eg) {
			logger.logError("getHistoryTrip error ", eg);
			return null;
		}
	}

	public void deleteHistoryTrip(String refId) {
		try {
			final ParamReqOrderAction req = new ParamReqOrderAction();
			req.setAuthrec(this.getSettings().getAuthRec());
			req.setRefid(refId);
			getInstance().getApi().deleteHistoryTrip(req);
		} catch (Exception e) {
			logger.logError("deleteHistoryTrip error ", e);
		}
	}

	public List<RespAddressInfo> getNearestAddresses(ParamReqNearestAdr param) {
		try {
			return getInstance().getApi().getNearestAdr(param).getAdrlist();
		} catch (Exception e) {
			logger.logError("getNearestAdr error ", e);
			return null;
		}
	}

	public Point getNearestMapAddress(Point lastCurrentPoint) {
		try {
			ParamReqNearestMapAdr param = new ParamReqNearestMapAdr();
			param.setAuthrec(getSettings().getAuthRec());
			param.setCoord(lastCurrentPoint);
			return getInstance().getApi().getNearestMapAdr(param).getPoint();
		} catch (Exception e) {
			logger.logError("getNearestMapAdr error ", e);
		}
		return null;
	}

	public List<RespAddressInfo> getSuggestAddresses(ParamReqSuggestAdr param) {
		try {
			return getInstance().getApi().getSuggestAdr(param).getAdrlist();
		} catch (Exception e) {
			logger.logError("getSuggestAdr error ", e);
			return null;
		}
	}

	public List<RespAddressInfo> getSuggestAddressesDetail(ParamReqSuggestAdrDetail param) {
		try {
			return getInstance().getApi().getSuggestAdrDetail(param).getAdrlist();
		} catch (Exception e) {
			logger.logError("getSuggestAdrDetail error ", e);
			return null;
		}
	}
	
	/**
	 * Any exception returns null without a log entry.
	 */
	public ParamRespSucces switchToAlternate() {
		try {
			ParamReqOrderAction param = new ParamReqOrderAction();
			param.setAuthrec(getSettings().getAuthRec());
			param.setRefid(getOrderState().getOrderInfo().getRefId());
			return getApi().doChangeOrderOptionToAlternate(param);
		} catch (Exception ex) {
			return null;
		}
	}

	public ParamRespUserPrefs getUserPreferences(ParamReqAuthRec param) {
		try {
			return getInstance().getApi().getUserPrefences(param);
		} catch (Exception e) {
			logger.logError("getUserPrefences error ", e);
			return null;
		}
	}

	public ParamRespSucces updateUserPreferences(ParamReqAuthRec param, AuthTask.Credentials credentials) {
		try {
			// Copies the name and email from the credentials into the request's preference map
			// under "user_name" and "email".
			ParamReqUpdateUserPrefs reqUserPrefs = new ParamReqUpdateUserPrefs(param);
			reqUserPrefs.getUserPreferencesMap().put("user_name", credentials.userName);
			reqUserPrefs.getUserPreferencesMap().put("email", credentials.email);
			return getInstance().getApi().updateUserPreferences(reqUserPrefs);
		} catch (Exception e) {
			logger.logError("sendUserPreferences error ", e);
			return null;
		}
	}

	public ParamRespSucces changeOrder(ParamReqOrderChange param) {
		try {
			return getInstance().getApi().changeOrder(param);
		} catch (Exception ex) {
			logger.logError("changeOrder error", ex);
			return null;
		}
	}

	public RegisterCardSBRFResp registerCardSbrf(ParamRespRegisterCard respOfCreateLink, 
			String pan, String month, String year, String cvc) {
		try {
			// Reads "path" and "morder" from the reply's ext map and passes them, with the card
			// fields, to the web client; any exception returns null.
			String path = respOfCreateLink.ext.get("path");
			String morder = respOfCreateLink.ext.get("morder");
			return getInstance().getWebClient().registerCardSbrf(path, morder, pan, month, year, cvc);
		} catch (Exception ex) {
			logger.logError("registerCardSBRF error ", ex);
			return null;
		}
	}

	public int getOfferedDistrictIdx() {
		return offeredDistrictIdx;
	}

	public void setOfferedDistrictIdx(int offeredDistrictIdx) {
		this.offeredDistrictIdx = offeredDistrictIdx;
	}

	/**
	 * Polls track data every 10 s for as long as it is the controller's trackLoop. The refId is
	 * read once at start, so a later order needs a new loop from startOrderTracking. Requests go
	 * out only in a TrackState, passing that state's last timestamp; errors are logged and the
	 * loop continues.
	 */
	class TrackDataLoop implements Runnable {

		/**
		 * This identity check lets startOrderTracking and stopOrderTracking end the loop by
		 * replacing or nulling trackLoop.
		 */
		private boolean isCurrentLoop() {
			return OrderController.this.trackLoop == this;
		};

		@Override
		public void run() {

			OrderController.this.logger.info("start getting track data loop ");
			String refId = OrderController.this.orderState.getOrderInfo().getRefId();

			while (isCurrentLoop()) {
				ApplicationState state = OrderController.this.orderState.getCurrentState();
				if (state instanceof TrackState){
					Long lastTimestamp = ((TrackState)state).getLastTimestamp();
					try {
						ParamRespTrackData data = getTrackData(refId, lastTimestamp);
						if (data != null) {
							orderState.onTrackData(data);
						}
					} catch (Throwable ex) {
						logger.logError("Error while updating order info ", ex);
					}
				}
				try {
					Thread.sleep(10000);
				} catch (InterruptedException ex) {
				}
			}
		}

	};

	/**
	 * The running track loop; isCurrentLoop compares against it by identity.
	 */
	TrackDataLoop trackLoop=null;

	
}
