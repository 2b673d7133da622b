/*
 * Lists the cost options from the check-order response of the order being composed. Choosing one
 * stores it as the order's estimate and asks the hosting activity, treated as frmRedirect, to go
 * to the main screen. OptionsAdapter draws each option as a ListItemWidget. The first line shows
 * the option name plus an exact or estimated cost; the second shows the user description, the
 * tariff name and any bonus account text.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;

public class OptionsFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.frmoptions, container, false);

        final List<EstimCostInfo> options = getService().getOrderState().composing.getData().getRespCheckOrder().getEstimCostList();
        
        ListView lvOptions = (ListView) ret.findViewById(R.id.lvOptions);
        
        final OptionsAdapter oa = new OptionsAdapter(getActivity());
		// The adapter gets its own ArrayList, while the click handler reads the original list by
		// position. The two match only because both are in the same order when the view is
		// created.
		oa.setOptions(new ArrayList<>(options));

        lvOptions.setAdapter(oa);

        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                onOptionSelected(options.get(pos));
			}
        });

        return ret;
     }

	@Override
	public String getTitle() {
		return getString(R.string.frmoptions_title);
	}

    public void onOptionSelected(EstimCostInfo option) {
        getService().getOrderState().composing.getData().setEstimCostInfo(option);

        // The hosting activity must be a frmRedirect; any other activity fails this cast.
        frmRedirect frmRedirect = (frmRedirect)getActivity();
        frmRedirect.goToMainScreen();
    }
	
	public class OptionsAdapter extends BaseAdapter {
		private List<EstimCostInfo> options;
		private Context context;
		private Formats formatters;

		public OptionsAdapter(Context context){
			this.context = context;
			// Formatters are read from settings once, when the adapter is built, and reused for
			// every row.
			formatters = getService().getSettings().getFormatters();
		}
		
		public void setOptions(List<EstimCostInfo> options) {
			this.options = options;
		}
		
		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int i) {
			return getOption(i);
		}
		
		public EstimCostInfo getOption(int i){
			return options.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View v, ViewGroup vg) {

			EstimCostInfo option = getOption(i);

			ListItemWidget view = null;
			if (v != null && v instanceof ListItemWidget)
				view = (ListItemWidget) v;
			else
				view = new ListItemWidget((Activity)context, null) {
					@Override
					protected void updateLayout() {
						// New widgets allow the second line up to 200 lines before the base layout
						// runs, so long descriptions wrap instead of being cut.
						secondLine.setMaxLines(200);
						super.updateLayout();
					}
				};

			view.setFirstLine(option.getOptionname());

            // Стоимость
            if (option.getCost() != 0.0) {
				// A cost of exactly 0.0 shows no cost text. Otherwise a fixed cost uses cost_exact
				// and any other uses cost_estimate, both filled with the formatted amount.
				int costId = option.isFixedCost() ? R.string.cost_exact : R.string.cost_estimate;
                view.setFirstLineAdd(getString(costId, formatters.converter.format(option.getCost())));
            } else
                view.setFirstLineAdd(null);

            // Bonus text is added only when it is present and non-empty, and it is prefixed with a
            // newline so it starts its own line.
            String addInfo = option.getBonusInfo() != null
					&& option.getBonusInfo().getBonusAccInfo() != null
					&& !option.getBonusInfo().getBonusAccInfo().equals("") ?
					"\n" + option.getBonusInfo().getBonusAccInfo() : "";

			// For example, description "Comfort", tariff "City" and bonus "B" give
			// "Comfort\nCity\nB". An empty description gives "City\nB".
			view.setSecondLine(String.format("%s%s%s", TextUtils.isEmpty(option.getOptiondescruser()) ? "" : option.getOptiondescruser() + "\n", option.getTariffname(), addInfo));

			return view;
		}

	}
}
