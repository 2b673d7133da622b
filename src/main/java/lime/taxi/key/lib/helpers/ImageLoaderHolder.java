/*
 * Builds one Picasso image loader on first use, with downloads going through the app's shared
 * OkHttp client, and returns that same loader afterwards.
 */
package lime.taxi.key.lib.helpers;

import com.squareup.picasso.Picasso;

import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.web.HttpClientProvider;

public class ImageLoaderHolder {

    private static Picasso loader;

    public static Picasso getLoader() {
        // Created without locking, so two threads making their first call at the same time could
        // each build a loader.
        if (loader == null) {
            loader = (new Picasso.Builder(ClientApplication.getInstance())).downloader(
                    new com.jakewharton.picasso.OkHttp3Downloader(
                            HttpClientProvider.getClient())).build();
            return loader;
        }
        return loader;
    }

}
