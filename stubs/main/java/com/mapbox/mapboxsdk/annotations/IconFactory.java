// Stand-in for the Mapbox Maps SDK's IconFactory: makes Icons from drawable resources.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * A single shared factory decodes each resource with BitmapFactory and gives each icon a new
 * numbered id.
 */
public final class IconFactory {
    private static IconFactory instance;
    private final Context context;
    private int nextId;

    private IconFactory(Context context) {
        this.context = context;
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory(context.getApplicationContext());
        }
        return instance;
    }

    public Icon fromResource(int resourceId) {
        return new Icon("com.mapbox.icons.icon_" + ++nextId, BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
