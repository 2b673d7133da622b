package lime.taxi.key.lib.helpers;

import com.d.a.lpt7;

import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.web.HttpClientProvider;

public class ImageLoaderHolder {

    private static lpt7 loader;

    /**
     * Built on first call with the shared HttpClientProvider client. Later calls return the same
     * instance.
     */
    public static lpt7 getLoader() {
        if (loader == null) {
            loader = (new lpt7.aux(ClientApplication.getInstance())).do__2(
                    new com.b.a.aux(
                            HttpClientProvider.getClient())).do__3();
            return loader;
        }
        return loader;
    }

}
