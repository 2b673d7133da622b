/*
 * Shows a chosen car's details, distance and picture, and lets the user confirm an order to that
 * car. newInstance stores the AutoInfo as a JSON string in the arguments, and onCreateView reads
 * it back. An ImageLoadTask runs in the background, and its completion calls loadOrderImage, which
 * is also called once at once. Confirming puts the car id on the composing order and runs a
 * CreateOrderTask. onTaskDone either shows a dialog whose OK pops the back stack or shows the
 * first error message.
 */
package lime.taxi.key.lib.ngui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fasterxml.jackson.databind.ObjectMapper;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.CreateOrderTask;
import lime.taxi.key.lib.service.task.ImageLoadTask;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespCreateOrder;

public class frmSearchingForAutoChooseConfirm extends BaseFragment {

    /**
     * Becomes true once an auto picture is shown, after which later loadOrderImage calls do not
     * set it again.
     */
    private boolean imageLoaded = false;

    @BindView(R.id.ivOrder)
    ImageView ivOrder;

    @BindView(R.id.tvDistance)
    TextView tvDistance;

    @BindView(R.id.svContainer)
    ScrollView svContainer;

    private AutoInfo autoInfo;

    /**
     * Passed to popBackStack with POP_BACK_STACK_INCLUSIVE, so the entry with this name and
     * everything above it is removed.
     */
    public static String BACK_STACK_NAME = "choosestack";

    private static String ARG_AUTO_INFO = "autoinfo";

    /**
     * A null AutoInfo stores no key, and a failed serialization stores a null string under the
     * key.
     */
    public static frmSearchingForAutoChooseConfirm newInstance(AutoInfo autoInfo) {
        frmSearchingForAutoChooseConfirm result = new frmSearchingForAutoChooseConfirm();
        Bundle bundle = new Bundle();
        if (autoInfo != null) {
            String autoInfoJson = null;
            ObjectMapper mapper = new ObjectMapper();
            try {
                autoInfoJson = mapper.writeValueAsString(autoInfo);
            } catch (Exception e) {
                ErrorLogger.getInstance().error("error searialization to json", e);
            }
            bundle.putString(ARG_AUTO_INFO, autoInfoJson);

        }

        result.setArguments(bundle);
        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frmautochooseconfirm, container, false);
        ButterKnife.bind(this, view);

        // The lines after the parse need autoInfo to be set, since they read its index and
        // distance directly.
        String autoInfoStr = getArguments().getString(ARG_AUTO_INFO);
        if (autoInfoStr != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                autoInfo = mapper.readValue(autoInfoStr, AutoInfo.class);
            } catch (Exception e) {
                logger.error("error parsing json", e);
            }
        }

        // Completion of this task reaches onTaskDone, which calls loadOrderImage again to pick up
        // the new picture.
        runInBackground(new ImageLoadTask(autoInfo.getIdx(), ivOrder, 2));
        AutoInfoViews.bindAutoInfo(autoInfo, view);
        tvDistance.setText(getString(R.string.autoconfirm_distance_tmpl, autoInfo.getDistance()));
        // Called right away so a picture already held by the service shows without waiting for the
        // task.
        loadOrderImage();
        // Runs only on first creation, not when the fragment is recreated from saved state.
        if (savedInstanceState==null){
            // scroll to the bottom once the layout is done
            svContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener stays registered, so each layout pass posts another scroll. The
                    // scroll runs only while the fragment is resumed, and 100000 is beyond the
                    // content height, so ScrollView clamps it to the bottom.
                    svContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isResumed()){
                                svContainer.scrollTo(0, 100000);
                            }
                        }
                    });
                }
            });
        }
        return view;
    }

    // the auto picture is preferred; the order picture is only a fallback
    private void loadOrderImage() {
        // Both maps are keyed by the car's index, and a null decode result moves on to the order
        // picture.
        Bitmap bitmap = OrderController.decodeBitmap(getService().getAutoPictures().get(autoInfo.getIdx()));
        if (bitmap == null) {
            Bitmap originalBitmap = OrderController.decodeBitmap(getService().getOrderPictures().get(autoInfo.getIdx()));
            if (originalBitmap != null) {
                ivOrder.setImageBitmap(originalBitmap);
            }
        } else {
            if (!imageLoaded) {
                ivOrder.setImageBitmap(bitmap);
            }
            imageLoaded = true;
        }

    }

    @Override
    public String getTitle() {
        return getString(R.string.frmsearchingforautochooseconfirm_title);
    }

    @OnClick(R.id.btnConfirmOrder)
    void onConfirmClick(View btn) {
        ComposingOrderData composingOrder = getService().getOrderState().composing.getData();
        // The car id goes onto the shared composing order before the task is created from it.
        composingOrder.setToAutoId(new Integer(autoInfo.getIdx()));
        runWithProgressMessage(new CreateOrderTask(composingOrder), getString(R.string.autoconfirm_progress));

    }

    @Override
    public void onTaskDone(int taskCode, Runnable task) {
        if (task instanceof ImageLoadTask) {
            loadOrderImage();
        }
        if (task instanceof CreateOrderTask) {
            CreateOrderTask orderTask = (CreateOrderTask) task;
            ParamRespCreateOrder result = orderTask.result;
            // A null result or a missing order check shows nothing.
            if (result != null && result.getRespCheckOrder() != null) {
                // An empty error list leads to the dialog and the user notification, while a
                // non-empty one shows only its first message.
                if (result.getRespCheckOrder().getResponseErrorInfoList().isEmpty()) {
                   new AlertDialog.Builder(getActivity()).setTitle(R.string.autoconfirm_rejectbyauto_title)
                           .setMessage(R.string.autoconfirm_rejectbyauto_desc)
                            .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getFragmentManager().popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            }).show();
                    getService().notifyUser(1);
                } else {
                    SnackbarHelper.showSnackbar(getView(), result.getRespCheckOrder().getResponseErrorInfoList().get(0).getMessage());
                }
            }
        }
        super.onTaskDone(taskCode, task);
    }
}
