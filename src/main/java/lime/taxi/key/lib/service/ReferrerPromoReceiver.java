/*
 * Reads a promo code from the install referrer broadcast and stores it in the settings. It then
 * passes the same broadcast to the Yandex Metrica event handler, whether or not a code was found.
 */
package lime.taxi.key.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.yandex.metrica.MetricaEventHandler;

public class ReferrerPromoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        savePromoFromIntent(intent);

        forwardToMetrica(context, intent);
    }

    /**
     * Сохраняет в настройки опознанный промо-код
     *
     * @param intent интент с информацией
     */
    private void savePromoFromIntent(Intent intent) {
        final String promoCode = extractPromoCode(intent);

        if (TextUtils.isEmpty(promoCode)) {
            return;
        }

        Log.w("PROMO", "Referrer Promo is: " + promoCode);
        OrderController.getInstance().getSettings().setPromoCode(promoCode);
    }

    /**
     * Извлекает промо-код из интента
     *
     * @param intent интент с информацией
     * @return промо-код или null, если не найден
     */
    private String extractPromoCode(Intent intent) {
        if (intent == null) {
            return null;
        }

        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }

        // The referrer extra is a bare query string, so a fixed scheme and host are prepended only
        // to let Uri parse it. For example, "utm_source=ads&taxipromo=SPRING" yields "SPRING", and
        // a referrer without taxipromo yields null.
        Uri uri = Uri.parse("http://aaa.xxx/?" + referrer);
        return uri.getQueryParameter("taxipromo");
    }

    private void forwardToMetrica(Context context, Intent intent) {
        new MetricaEventHandler().onReceive(context, intent);
    }
}
