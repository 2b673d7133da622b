/*
 * Reports user actions and screen views to the metrica analytics library. The static Companion
 * activates the library once per application and sets the user profile id on both the default
 * instance and the optional second reporter. Each AnalyticsReporter instance looks up that second
 * reporter in its constructor and keeps it for life. Every public report method goes through one
 * of four synchronized send helpers, which build an attribute map and post the same event to both
 * targets.
 */
package lime.taxi.key.lib.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.yandex.metrica.IReporter;
import com.yandex.metrica.ReporterConfig;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.frmRedirect;
import lime.taxi.key.lib.ngui.frmRegister;

/**
 * Sends each analytics event to the default metrica instance and, when a client key is configured,
 * to a second reporter as well. The report methods pass event names as literals that match the
 * string constants below.
 */
public final class AnalyticsReporter {

	private final static String activateEvent = "Activate";
	private final static String showFormEvent = "Show Form";
	private final static String showFormLowercaseEvent = "Show form";
	private final static String receivedEvent = "Received";
	private final static String acceptEvent = "Accept";
	private final static String readEvent = "Read";
	private final static String showIndicatorEvent = "Show Indicator";
	private final static String criticalErrorEvent = "Critical Error";
	private final static String activateErrorEvent = "Activate Error";

	private final static String firstRunEvent = "First Run";
	private final static String registrationBeginEvent = "Registration Begin";
	private final static String registrationPinResendEvent = "Registration Pin Resend";
	private final static String registrationPinRecallEvent = "Registration Pin Recall";
	private final static String registrationFailEvent = "Registration Fail";
	private final static String registrationSuccessEvent = "Registration Success";
	private final static String orderNewEvent = "Order New";
	private final static String orderAddressLocateSuccessEvent = "Order Address Locate Success";
	private final static String orderAddressLocateFailEvent = "Order Address Locate Fail";
	private final static String orderCreateSubmitEvent = "Order Create Submit";
	private final static String orderCreateSuccessEvent = "Order Create Success";
	private final static String orderCreateFailEvent = "Order Create Fail";
	private final static String orderCancelEvent = "Order Cancel";
	private final static String orderCarFoundEvent = "Order Car Found";
	private final static String orderCarConfirmEvent = "Order Car Confirm";
	private final static String orderTripStartedEvent = "Order Trip Started";
	private final static String orderTripFinishedEvent = "Order Trip Finished";
	private final static String orderRateEvent = "Order Rate";
	private final static String callDispEvent = "Call Disp";
	private final static String callDriverEvent = "Call Driver";
	private final static String couponSubmitEvent = "Coupon Submit";
	private final static String couponSuccessEvent = "Coupon Success";
	private final static String couponFailEvent = "Coupon Fail";
	private final static String inviteFormOpenedEvent = "Invite Form Opened";
	private final static String inviteSubmitEvent = "Invite Submit";
	private final static String cardAddEvent = "Card Add";
	private final static String cardAddSuccessEvent = "Card Add Success";
	private final static String paymentCardSubmitEvent = "Payment Card Submit";
	private final static String paymentCardSuccessEvent = "Payment Card Success";
	private final static String paymentCardFailEvent = "Payment Card Fail";
	private final static String errorUserEvent = "Error User";
	private final static String screenViewEvent = "ScreenView";

	private final static String valueKey = "value";
	private final static String labelKey = "label";

	/**
	 * These four strings are attribute values rather than event names: reportOrderCreateSubmit
	 * passes the car labels, and the two Order Cancel variants send the progress and server
	 * values.
	 */
	private final static String anyCarEvent = "Any Car";
	private final static String specificCarEvent = "Specific Car";
	private final static String whileProgressEvent = "While Progress";
	private final static String byServerEvent = "By Server";


	/**
	 * A single shared Companion instance; its private constructor prevents any other from being
	 * created.
	 */
	public final static Companion Companion = new Companion();

	/**
	 * Holds the static-level setup: library activation and the user profile id shared by all
	 * reporter instances.
	 */
	public static final class Companion {

		/**
		 * The default key always activates the main instance, with location tracking on. The
		 * second reporter is activated only when the client key resource is non-empty; the
		 * constructor relies on the same rule when it fetches that reporter.
		 */
		public final void activate(Application application) {
			String key = application.getString(R.string.yandex_metrica_default_key);
			YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(key).withLocationTracking(true).build();
			YandexMetrica.activate((Context)application, config);

			key = application.getString(R.string.yandex_metrica_client_key);
			if (!key.isEmpty()) {
				ReporterConfig reporterConfig = ReporterConfig.newConfigBuilder(key).build();
				YandexMetrica.activateReporter((Context)application, reporterConfig);
			}
		}

		public final String getLastProfileId() {
			return AnalyticsReporter.lastProfileId;
		}

		public final void setLastProfileId(String profileId) {
			AnalyticsReporter.lastProfileId = profileId;
		}

		/**
		 * The profile id joins the phone number and the device build fingerprint, e.g. "123" gives
		 * "123_" followed by the fingerprint. A null phone number becomes "null_..." through
		 * string concatenation.
		 */
		public final void setUserProfileId(Context context, String phoneNumber) {
			String key = phoneNumber + "_" + Build.FINGERPRINT;

			// The last applied id is kept in lastProfileId. Repeating the same id returns early, so
			// both reporters are updated only when the id changes.
			if (key.equals(this.getLastProfileId())) {
				return;
			}

			// The id is stored before the calls to the library, so a second call with the same id
			// returns early even if one of these calls fails.
			this.setLastProfileId(key);
			YandexMetrica.setUserProfileID(key);

			IReporter reporter = null;
			String clientKey = context.getString(R.string.yandex_metrica_client_key);
			if (!clientKey.isEmpty()) {
				reporter = YandexMetrica.getReporter(context, clientKey);
			}

			if (reporter != null) {
				reporter.setUserProfileID(key);
			}
		}

		private Companion() {
		}
	}

	/**
	 * Static and shared across all instances, and read and written without locking. It holds the
	 * last id passed to both reporters.
	 */
	private static String lastProfileId = "";

	private final Context context;
	private final String clientKey;
	/**
	 * Null when the client key resource is empty. Every send and session method checks for null
	 * before using it.
	 */
	private final IReporter reporter;

	/**
	 * The view must be non-null, because its class name becomes the event value. For example, an
	 * instance of a class named frmMain is sent as ScreenView with value "frmMain". Instances of
	 * frmRedirect and frmRegister are never sent.
	 */
	public final synchronized void trackView(Object view) {
		if (view instanceof frmRedirect || view instanceof frmRegister)
			return;

		sendEventWithStringValue(screenViewEvent, view.getClass().getSimpleName());
	}

	/**
	 * This skips the same two screen classes as onActivityPaused, so each tracked resume has a
	 * matching pause for the same activity.
	 */
	public final void onActivityResumed(Activity activity) {
		if ((activity instanceof frmRedirect) || (activity instanceof frmRegister))
			return;

		YandexMetrica.resumeSession(activity);

		// The field is final, so this local copy only shortens the null check; it cannot change
		// between the check and the call.
		IReporter reporter = this.reporter;
		if (reporter != null) {
			reporter.resumeSession();
		}

	}

	public final void onActivityPaused(Activity activity) {
		if (activity instanceof frmRedirect || activity instanceof frmRegister)
			return;

		YandexMetrica.pauseSession(activity);

		IReporter reporter = this.reporter;
		if (reporter != null) {
			reporter.pauseSession();
		}

	}

	/**
	 * The four send helpers synchronize on this instance, so events posted from different threads
	 * reach the two reporters one at a time and in the same order.
	 */
	private synchronized void sendEvent(String eventName) {
		YandexMetrica.reportEvent(eventName);
		IReporter reporter = this.reporter;
		if (reporter != null) {
			reporter.reportEvent(eventName);
		}

	}

	// negative values are reported as 0
	private synchronized void sendEventWithValue(String eventName, long value) {
		// The map holds one boxed Long and is immutable. For example, -5 is sent as 0 and 120 as
		// 120, and the same map object goes to both reporters.
		Map<String, Object> attributes = Collections.<String, Object>singletonMap("value", value < 0L ? 0L : value);
		YandexMetrica.reportEvent(eventName, attributes);
		IReporter reporter = this.reporter;
		if (reporter != null) {
			reporter.reportEvent(eventName, attributes);
		}

	}

	private synchronized void sendEventWithStringValue(String eventName, String value) {
		// The value is passed as given, including null, since a singleton map accepts a null
		// value.
		Map<String, Object> attributes = Collections.<String, Object>singletonMap("value", value);
		YandexMetrica.reportEvent(eventName, attributes);
		IReporter reporter = this.reporter;
		if (reporter != null) {
			reporter.reportEvent(eventName, attributes);
		}

	}

	private synchronized void sendEventWithLabelAndValue(String eventName, String label, long value) {
		// A LinkedHashMap keeps label before value in iteration order. The value is clamped like
		// in sendEventWithValue, e.g. label "X" with -3 gives {label=X, value=0}.
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		attributes.put("label", label);
		attributes.put("value", value < 0L ? 0L : value);
		YandexMetrica.reportEvent(eventName, attributes);
		IReporter reporter = this.reporter;
		if (reporter != null) {
			reporter.reportEvent(eventName, attributes);
		}

	}

	public final void reportFirstRun() {
		this.sendEvent("First Run");
	}

	public final void reportRegistrationBegin() {
		this.sendEvent("Registration Begin");
	}

	public final void reportRegistrationPinResend() {
		this.sendEvent("Registration Pin Resend");
	}

	public final void reportRegistrationPinRecall() {
		this.sendEvent("Registration Pin Recall");
	}

	public final void reportRegistrationSuccess() {
		this.sendEvent("Registration Success");
	}

	public final void reportRegistrationFail(String cause) {
		this.sendEventWithStringValue("Registration Fail", cause);
	}

	public final void reportOrderNew() {
		this.sendEvent("Order New");
	}

	public final void reportOrderAddressLocateSuccess(String cause) {
		this.sendEventWithStringValue("Order Address Locate Success", cause);
	}

	public final void reportOrderAddressLocateFail(String cause) {
		this.sendEventWithStringValue("Order Address Locate Fail", cause);
	}

	public final void reportOrderCreateSubmit(long value, boolean isNearest) {
		// isNearest true sends label "Any Car", false sends "Specific Car", with the value clamped
		// at zero.
		String name = isNearest ? "Any Car" : "Specific Car";
		this.sendEventWithLabelAndValue("Order Create Submit", name, value);
	}

	public final void reportOrderCreateSuccess(long value) {
		this.sendEventWithValue("Order Create Success", value);
	}

	public final void reportOrderCreateFail(String cause, long value) {
		this.sendEventWithLabelAndValue("Order Create Fail", cause, value);
	}

	public final void reportOrderCancel() {
		// Cancels by the user and by the server share one event name and differ only in the value:
		// "While Progress" here, "By Server" in reportOrderCancelByServer.
		this.sendEventWithStringValue("Order Cancel", whileProgressEvent);
	}

	public final void reportOrderCancelByServer() {
		this.sendEventWithStringValue("Order Cancel", byServerEvent);
	}

	public final void reportOrderCarFound() {
		this.sendEvent("Order Car Found");
	}

	public final void reportOrderCarConfirm() {
		this.sendEvent("Order Car Confirm");
	}

	public final void reportOrderTripStarted() {
		this.sendEvent("Order Trip Started");
	}

	public final void reportOrderTripFinished(long value) {
		this.sendEventWithValue("Order Trip Finished", value);
	}

	public final void reportOrderRate(long value) {
		this.sendEventWithValue("Order Rate", value);
	}

	public final void reportCallDisp() {
		this.sendEvent("Call Disp");
	}

	public final void reportCallDriver() {
		this.sendEvent("Call Driver");
	}

	public final void reportCouponSubmit() {
		this.sendEvent("Coupon Submit");
	}

	public final void reportCouponSuccess() {
		this.sendEvent("Coupon Success");
	}

	public final void reportCouponFail() {
		this.sendEvent("Coupon Fail");
	}

	public final void reportInviteFormOpened() {
		this.sendEvent("Invite Form Opened");
	}

	public final void reportInviteSubmit(String destination) {
		this.sendEventWithStringValue("Invite Submit", destination);
	}

	public final void reportCardAdd() {
		this.sendEvent("Card Add");
	}

	public final void reportCardAddSuccess() {
		this.sendEvent("Card Add Success");
	}

	public final void reportPaymentCardSubmit(long value) {
		this.sendEventWithValue("Payment Card Submit", value);
	}

	public final void reportPaymentCardSuccess(long value) {
		this.sendEventWithValue("Payment Card Success", value);
	}

	public final void reportPaymentCardFail() {
		this.sendEvent("Payment Card Fail");
	}

	public final void reportErrorUser(String message) {
		this.sendEventWithStringValue("Error User", message);
	}

	/**
	 * The client key is read once here. With an empty key the instance reports only to the default
	 * metrica instance for its whole life.
	 */
	public AnalyticsReporter(Context context) {
		super();
		this.context = context;
		String key = this.context.getString(R.string.yandex_metrica_client_key);
		this.clientKey = key;
		IReporter reporter;
		if (!key.isEmpty()) {
			reporter = YandexMetrica.getReporter(this.context, this.clientKey);
		} else {
			reporter = null;
		}

		this.reporter = reporter;
	}
}
