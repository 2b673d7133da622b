/*
 * Asks OrderController to load the auto image for a request id and slot. The task only carries the
 * target ImageView for whoever handles the result.
 */
package lime.taxi.key.lib.service.task;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

import lime.taxi.key.lib.service.OrderController;

public class ImageLoadTask implements Runnable {

    private int requestId;
    /**
     * Held weakly so the task does not keep the view from being garbage collected; get() may
     * return null once the view is gone.
     */
    private WeakReference<ImageView> imageView;
    private int slot;

    public int getRequestId() {
        return requestId;
    }

    public WeakReference<ImageView> getImageView() {
        return imageView;
    }

    public ImageLoadTask(int requestId, ImageView imageView, int slot) {
        this.requestId = requestId;
        this.slot = slot;
        this.imageView = new WeakReference<ImageView>(imageView);
    }

    public void run() {
        OrderController.getInstance().loadAutoImage(requestId, slot);
    }
}
