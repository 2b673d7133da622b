/*
 * Lists the features of the estimate chosen for the order being composed. The feature list comes
 * from FeatureInfo.createCopy, and the saved feature values are synced onto that list. The same
 * list is then handed to FeatureAdapter, which renders each entry as a FeatureItemView. Tapping a
 * row does nothing in this file.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.widget.FeatureItemView;
import lime.taxi.taxiclient.webAPIv2.FeatureInfo;

public class FeaturesFragment extends BaseFragment {
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.frmfeatures, container, false);

        // The list returned by createCopy is both the one syncFeaturesSavedValues updates and the
        // one the adapter displays.
        List<FeatureInfo> features = FeatureInfo.createCopy(getService().getOrderState().composing.getData().getEstimCostInfo().getFeatureInfoList());
        getService().getOrderState().composing.getData().syncFeaturesSavedValues(features);

        ListView lvFeatures = (ListView) ret.findViewById(R.id.lvFeatures);
        
        final FeatureAdapter fa = new FeatureAdapter(getActivity());
        fa.setFeatures(features);

        lvFeatures.setAdapter(fa);

        lvFeatures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
			}
        });        

        return ret;
     }

	@Override
	public String getTitle() {
		return getString(R.string.frmfeatures_title);
	}
	
	/**
	 * setFeatures must be called before the list asks for rows, because getCount reads the list
	 * directly.
	 */
	public class FeatureAdapter extends BaseAdapter{
		private List<FeatureInfo> features;
		private Context context;
		
		public FeatureAdapter(Context context) {
			this.context = context;
		}
		
		public void setFeatures(List<FeatureInfo> features) {
			this.features = features;
		}
		
		@Override
		public int getCount() {
			return features.size();
		}

		@Override
		public Object getItem(int i) {
			return getFeature(i);
		}
		
		public FeatureInfo getFeature(int i) {
			return features.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0, so row ids cannot tell features apart.
			return 0;
		}

		@Override
		public View getView(int i, View v, ViewGroup vg) {

			FeatureInfo feature = getFeature(i);
			
			FeatureItemView view = null;
			// A recycled view is reused only if it is a FeatureItemView. Otherwise a new one is
			// built with the context cast to Activity, so the adapter needs an Activity context.
			if (v != null && v instanceof FeatureItemView)
				view = (FeatureItemView) v;
			else
				view = new FeatureItemView((Activity)context, null);

			view.setFeatureInfo(feature);
			return view;
		}
	}
}
