// Stand-in for the Mapbox Maps SDK's MapView: a plain FrameLayout that owns one MapboxMap kept as
// state and hands it out on the main looper; no rendering.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final List<OnCameraIsChangingListener> cameraIsChangingListeners = new ArrayList<>();
    private final List<OnCameraDidChangeListener> cameraDidChangeListeners = new ArrayList<>();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        postOnMain(() -> callback.onMapReady(mapboxMap));
    }

    /** Runs the task on the main looper unless the view is destroyed first. */
    void postOnMain(Runnable task) {
        handler.post(task);
    }

    void onCameraChanged(boolean animated) {
        for (OnCameraIsChangingListener listener : new ArrayList<>(cameraIsChangingListeners)) {
            listener.onCameraIsChanging();
        }
        for (OnCameraDidChangeListener listener : new ArrayList<>(cameraDidChangeListeners)) {
            listener.onCameraDidChange(animated);
        }
    }

    public void addOnCameraIsChangingListener(OnCameraIsChangingListener listener) {
        cameraIsChangingListeners.add(listener);
    }

    public void addOnCameraDidChangeListener(OnCameraDidChangeListener listener) {
        cameraDidChangeListeners.add(listener);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    /** Drops pending map and style callbacks and the camera listeners. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        cameraIsChangingListeners.clear();
        cameraDidChangeListeners.clear();
    }

    public interface OnCameraIsChangingListener {

        void onCameraIsChanging();
    }

    public interface OnCameraDidChangeListener {

        void onCameraDidChange(boolean animated);
    }
}
