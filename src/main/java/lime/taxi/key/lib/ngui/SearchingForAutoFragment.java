/*
 * Shows the nearest autos for the order being composed and lets the user either pick one or ask
 * for a search without a chosen auto. The list comes from the composing order's check response: it
 * is loaded in onCreateView and reloaded on each ComposingOrderChangedEvent, while pollOrderStatus
 * re-runs the check every six seconds for as long as the fragment stays resumed. Picking an auto
 * opens the confirmation screen; the search row runs a CreateOrderRefreshTask, and its result,
 * like each per-auto picture load, arrives in onTaskDone.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.helper.AlertDialogs;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.CreateOrderRefreshTask;
import lime.taxi.key.lib.service.task.ImageLoadTask;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespCreateOrder;
import lime.taxi.taxiclient.webAPIv2.ResponseErrorInfo;

public class SearchingForAutoFragment extends BaseFragment
{

    /**
     * Rows are the autos framed by fixed rows: a header at the top, one row per auto, then an
     * offer row and the search row. With n autos there are n + 3 rows and auto k sits at position
     * k + 1.
     */
    public class AutoListAdapter extends RecyclerView.Adapter
    {
        private AutoListAdapter() {
            setHasStableIds(true);
        }

        public AutoInfo getAuto(int position)
        {
            return autos.get(position);
        }

        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            // getItemViewType yields only 0, 1 or 2, so every type it produces reaches a case
            // here.
            BaseViewHolder holder = null;
            View itemView;
            switch (viewType) {
                case 0:
                    itemView = (LayoutInflater.from(parent.getContext()))
                            .inflate(R.layout.autoinfo_auto, parent, false);
                    holder = new AutoViewHolder(itemView, 0);
                    break;
                case 1:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.autoinfo_auto_search, parent, false);

                    holder = new SearchingViewHolder(itemView, 1);
                    break;

                case 2:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.autoinfo_information, parent, false);
                    holder = new InfoViewHolder(itemView, 2);
                    break;
            }

            return holder;
        }


        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((BaseViewHolder) holder, position);
        }

        // last row: search, first and next-to-last rows: information, others: autos
        @Override
        public int getItemViewType(int position) {

            int type = 0;
            // With two autos there are five rows: 0 header, 1 and 2 autos, 3 offer, 4 search. With
            // no autos the count is 3, so 0 and 1 are information rows and 2 is search.
            if (position == getItemCount() - 1) {
                type = 1;
            } else if (position == 0 || position == getItemCount() - 2) {
                type = 2;
            }

            return type;
        }

        public void onBindViewHolder(BaseViewHolder holder, int position) {
            synchronized (this)
            {
                if (holder instanceof InfoViewHolder)
                {
                    InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
                    // The header text depends on whether any autos are listed; the other
                    // information row always carries the search offer.
                    if (position == 0)
                    {
                        if (autos != null && autos.size() > 0)
                        {
                            infoViewHolder.setText(getResources().getString(R.string.frmsearchingforautochoose_header_list_if_no_empty));
                        } else
                        {
                            infoViewHolder.setText(getResources().getString(R.string.frmsearchingforautochoose_header_list_if_empty));
                        }
                    } else
                    {
                        infoViewHolder.setText(getResources().getString(R.string.frmsearchingforautochoose_offer_auto_search));
                    }
                }

                // Auto rows start at position 1, hence the minus one when fetching the auto.
                if (holder instanceof AutoViewHolder)
                {
                    ((AutoViewHolder) holder).bind(getAuto(position - 1));
                }

            }
        }

        @Override
        public long getItemId(int position) {
            // Ids stay stable across refreshes: autos use their idx, and the three fixed rows take
            // the distinct constants -99 for search, -98 for the header and -97 for the offer row.
            if (getItemViewType(position) == 0) {
                return getAuto(position - 1).getIdx();
            }
            else if (position == getItemCount() - 1) {
               return -99;
            }
            else if (position == 0) {
                return -98;
            }
            else {
                return -97;
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, leaving only the three fixed rows.
            return autos == null ? 3 : autos.size() + 3;
        }

        private List<AutoInfo> autos = new ArrayList<AutoInfo>();

        public void setAutos(List<AutoInfo> autos)
        {
            // The list is kept as given; the caller must still notify the adapter, as updateAutos
            // does.
            this.autos = autos;
        }
    }

    private ComposingOrderData orderData;

    abstract class BaseViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
        BaseViewHolder(View itemView, int viewType) {
            super(itemView);
        }
    }

    public class InfoViewHolder extends BaseViewHolder {

        private TextView textView;

        public InfoViewHolder(View itemView, int viewType) {
            super(itemView, viewType);

            textView = (TextView) itemView.findViewById(R.id.tvInfo);
            itemView.setOnClickListener(this);
            itemView.setTag(this);
        }


        public void setText(String text) {
            this.textView.setText(text);
        }

        /**
         * Information rows receive clicks but do nothing with them.
         */
        @Override
        public void onClick(View v) {

        }
    }


    class SearchingViewHolder extends BaseViewHolder {

        public SearchingViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            itemView.setOnClickListener(this);
            itemView.setTag(this);
        }

        @Override
        public void onClick(View v) {
            tryCreateOrderOnServer();
        }
    }


    class AutoViewHolder extends BaseViewHolder {

        public AutoViewHolder(View itemView, int viewType) {
            super(itemView, viewType);

            view = itemView;

            context = itemView.getContext();

            infoText = (TextView) itemView.findViewById(R.id.tvAutoInfo);
            distanceText = (TextView) itemView.findViewById(R.id.tvDistance);
            imageView = (ImageView) itemView.findViewById(R.id.ivAuto);

            itemView.setOnClickListener(this);
            itemView.setTag(this);
        }

        private TextView infoText;

        private ImageView imageView;

        private TextView distanceText;
        private AutoInfo autoInfo;
        private Context context;
        private View view;

        @Override
        public void onClick(View v) {
			logger.init();

			// autoInfo is the one last passed to bind, so the confirm screen gets the auto this
			// row currently shows.
			SearchingForAutoFragment.this.logger.info("frmSearchForAutoChoose tryCreateOrderOnServerToAuto - " + autoInfo.getIdx());

            frmSearchingForAutoChooseConfirm fragment = frmSearchingForAutoChooseConfirm.newInstance(autoInfo);

            replaceFragment(fragment, frmSearchingForAutoChooseConfirm.BACK_STACK_NAME, true);
        }


        public void bind(AutoInfo autoInfo) {
            this.autoInfo = autoInfo;
            infoText.setTextColor(getResources().getColor(R.color.theme_text_primary));
            infoText.setText(AutoInfoViews.describeCarShort(autoInfo));
            AutoInfoViews.bindRating(view, autoInfo);
            distanceText.setText(getString(R.string.autochoose_distance_tmpl, autoInfo.getDistance()));

            boolean imageLoaded = true;
            // Pictures are cached in the service by auto idx. On a miss a background ImageLoadTask
            // is started and the stub is shown until onTaskDone puts the picture in, if the view
            // still shows this auto (the tag).
            imageView.setTag(autoInfo.getIdx());
            byte[] data = getService().getOrderPictures().get(autoInfo.getIdx());
            if (data == null) {
                // The task gets the auto idx, which onTaskDone reads back through getRequestId,
                // and the ImageView to fill.
                runInBackground(new ImageLoadTask(autoInfo.getIdx(), imageView, 1));
                imageLoaded = false;
            } else {
                final Bitmap bitmap = OrderController.decodeBitmap(data);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    // Cached bytes that fail to decode also fall back to the stub, and no reload
                    // is started for them.
                    imageLoaded = false;
                }
            }

            if (!imageLoaded) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.carstub));
            }
        }
    }

    private AutoListAdapter adapter = new AutoListAdapter();
    /**
     * Bound to the creating thread's looper and used only for the poll loop.
     */
    private Handler handler = new Handler();
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.frmnearestautos2, container, false);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.lvNearestAutos);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // orderData is the service's composing order data, read once here; the event handler and
        // updateAutos later read the same object.
        orderData = getService().getOrderState().composing.getData();
        respCheckOrder = orderData.getRespCheckOrder();

        if (orderData.getRespCheckOrder() != null && orderData.getRespCheckOrder().getNearestAutos() != null) {
            // Fills the list at once from any check response already held, so the screen is not
            // empty until the first poll answers.
            updateAutos(orderData.getRespCheckOrder().getNearestAutos());
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts on each resume; the list itself changes only when a
        // ComposingOrderChangedEvent follows.
        pollOrderStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each call clears any pending tick before posting a new one, so repeated onResume calls never
     * stack loops. onPause does not cancel; the loop ends at the next tick through isResumed.
     */
    private void pollOrderStatus() {
        logger.init();

        if (!isResumed()) {
            return;
        }
        // The null token removes every callback and message on this handler, and in this fragment
        // those are only poll ticks.
        handler.removeCallbacksAndMessages(null);

        OrderController.getInstance().getOrderState().composing.getData().checkOrderParamsAsync();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isResumed()) {
                    return;
                }

                pollOrderStatus();
            }
        }, 6000);
    }


    /**
     * Runs on every change of the composing order and reloads the autos from its latest check
     * response. While there is none, as during a check, the list stays as it is.
     */
    public void onEventMainThread(ComposingOrderData.ComposingOrderChangedEvent ev) {
        if (orderData.getRespCheckOrder() != null)
            updateAutos(orderData.getRespCheckOrder().getNearestAutos());
    }

    private void updateAutos(List<AutoInfo> autos) {
        // No autos are shown until a cost estimate exists, even if the check response already
        // lists some.
        if (orderData.getEstimCostInfo() == null) {
            return;
        }

        adapter.setAutos(autos);

        adapter.notifyDataSetChanged();
    }

    /**
     * Called when task is done
     *
     * @param requestID
     * @param task
     */
    @Override
    public void onTaskDone(int requestID, Runnable task) {
        if (task instanceof ImageLoadTask) {
            ImageLoadTask imageTask = (ImageLoadTask) task;
            // The request id carries the auto idx that bind gave the task.
            int autoIdx = imageTask.getRequestId();
            WeakReference<ImageView> ivRef = imageTask.getImageView();

            // The ImageView is weakly held and may be gone by now, or show another auto; the bytes
            // are read again from the service cache. Bytes that do not decode leave the stub.
            if (ivRef != null && ivRef.get() != null && Integer.valueOf(autoIdx).equals(ivRef.get().getTag())) {
                ImageView imageView = ivRef.get();
                byte[] imageData = getService().getOrderPictures().get(autoIdx);
                Bitmap bitmap = OrderController.decodeBitmap(imageData);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        if (task instanceof CreateOrderRefreshTask) {
            CreateOrderRefreshTask refreshTask = (CreateOrderRefreshTask) task;

            ParamRespCreateOrder result = refreshTask.result;
            // A missing result or a missing check response is reported with the common error text.
            if(result == null || result.getRespCheckOrder() == null){
                AlertDialogs.showError(getActivity(), getResources().getString(R.string.app_error_common));
            }
			else
			{

                // Only the first server error is shown; an empty error list shows nothing here.
                if (result.getRespCheckOrder() != null && !result.getRespCheckOrder().getResponseErrorInfoList().isEmpty())
                {
                    ResponseErrorInfo item = result.getRespCheckOrder().getResponseErrorInfoList().get(0);
                    AlertDialogs.showError(getActivity(), item.getMessage());
                }
            }
        }


        super.onTaskDone(requestID, task);
    }

    @Override
    public String getTitle() {
        return getString(R.string.frmsearchingforautochoose_title);
    }


    /**
     * Sends a request to the server to create the order without a chosen auto. Called when the user clicks the search row.
     */
    private void tryCreateOrderOnServer() {
        logger.init();
        logger.info("frmSearchForAutoChoose tryCreateOrderOnServer");

        // Clears any auto chosen earlier so the stored order data no longer names one.
        orderData.setToAutoId(null);
        runWithProgress(new CreateOrderRefreshTask(orderData));
    }

    ParamRespCheckOrder respCheckOrder;

}
