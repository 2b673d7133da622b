/*
 * Handles incoming Firebase messages in one of two ways. The title, body, payload and payloadtype
 * data entries are copied into an intent for the frmFcmMessage screen. Unless payloadtype is 3,
 * that screen is started as a new task. A payloadtype of 3 marks the payload as order info JSON.
 * Jackson parses it, and updateOrderData applies it to the saved order, the OrderController state
 * and its update loop instead of showing a screen.
 */
package lime.taxi.key.lib.service;

import android.content.Intent;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.frmFcmMessage;
import lime.taxi.key.lib.service.state.ApplicationState;
import lime.taxi.key.lib.service.state.OrderState;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public class LimeFirebaseMessagingService extends FirebaseMessagingService {


@Override
public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.d("LimeFirebaseMsgService", "From: " + remoteMessage.getFrom());

    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
        Log.d("LimeFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

        logTaskDone();
    }

    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
        Log.d("LimeFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }

    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context, not
    // from an activity.
    Intent intent = new Intent();
    intent.setClass(this, frmFcmMessage.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    boolean isOrderPayload = false;

    // Only these four keys are passed on; all other data entries are ignored.
    for (String key : remoteMessage.getData().keySet()) {
        if (key.equals("title") || key.equals("body") || key.equals("payload") || key.equals("payloadtype")) {
            intent.putExtra(key, remoteMessage.getData().get(key));
            if (key.equals("payloadtype")) {
                int payloadType = Integer.parseInt(remoteMessage.getData().get(key));
                switch (payloadType) {
                    case 3: isOrderPayload = true; break;
                }
            }
        }
    }

    if (isOrderPayload == false)
        startActivity(intent);
    else {
        // обновим информацию о заказе
        ParamRespOrderInfo orderInfo = null;
        ObjectMapper om = new ObjectMapper();
        // On a parse error orderInfo stays null, and updateOrderData then does nothing.
        try {
            orderInfo = om.readValue(intent.getExtras().getString("payload") , ParamRespOrderInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateOrderData(orderInfo);
    }

}



private void logTaskDone() {
    Log.d("LimeFirebaseMsgService", "Short lived task is done.");
}

/**
 * Applies pushed order info only when its refId equals that of the last saved order, so pushes
 * about other orders are ignored. A state of 7 while the app is in the background notifies the
 * user. A controller still in its restoring state saves the info and opens the redirect screen. An
 * active OrderState with a running update loop takes the new info directly. These checks are
 * independent, so more than one can run for the same message.
 */
private void updateOrderData(ParamRespOrderInfo orderInfo) {
    Log.d("LimeFirebaseMsgService", "updateOrderData start");
    Log.d("LimeFirebaseMsgService", "updateOrderData orderInfo=" + orderInfo);
    OrderController session = OrderController.getInstance();
    if ( (orderInfo != null) && (session.getSettings().readLastSavedOrderData() != null) && (session.getSettings().readLastSavedOrderData().getRefId() != null)
            && (session.getSettings().readLastSavedOrderData().getRefId().equals(orderInfo.getRefId())) ) {
        ApplicationState st = session.getOrderState().getCurrentState();
        Log.d("LimeFirebaseMsgService", "updateOrderData st=" + st);
        if (!ClientApplication.getInstance().isInForeground() && (orderInfo != null) && (orderInfo.getState() == 7)) {
            session.notifyUser(1);
        }
        if (st == session.getOrderState().restoringState) {
            session.getSettings().saveLastOrderData(orderInfo);
            session.openRedirectActivity();
        }
        if ((st instanceof OrderState) && (session.orderUpdateLoop != null)) {
            Log.d("LimeFirebaseMsgService", "updateOrderData try set new OI");
            session.orderUpdateLoop.applyOrderInfo(orderInfo);
        }
        Log.d("LimeFirebaseMsgService", "updateOrderData end");
    }
}



    }
