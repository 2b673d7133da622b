/*
 * Connects the main order form's views to the fields of frmMain by ID. Eight of those views also
 * get click listeners that call frmMain methods. The clickable views are kept in fields of their
 * own so unbind can remove the listeners later. unbind clears the nineteen view fields first, then
 * removes and drops the eight listener holders. A second unbind throws IllegalStateException.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmMain_ViewBinding implements Unbinder {
  private frmMain target;

  /**
   * Each of these fields holds the view that got a click listener. unbind needs them to call
   * setOnClickListener(null), even after the target's fields are cleared.
   */
  private View optionClick;
  private View featuresClick;
  private View timeClick;
  private View payTypeClick;
  private View createOrderClick;
  private View addAddressClick;
  private View chooseAutoClick;
  private View orderCommentClick;

  /**
   * target is final so the anonymous listeners can capture it. Those listeners keep the activity
   * reachable from its views until unbind removes them.
   */
  public frmMain_ViewBinding(final frmMain target, View source) {
    this.target = target;

    View view;
    // For clickable views the lookup and the cast are separate steps. That way the untyped view
    // can be both stored as the listener holder and assigned to the typed field. The description
    // names both the field and the method for the error message.
    view = Utils.findRequiredView(source, R.id.liOption, "field 'liOption' and method 'showOptinForm'");
    target.liOption = Utils.castView(view, R.id.liOption, "field 'liOption'", ListItemWidget.class);
    optionClick = view;
    // DebouncingOnClickListener ignores a click that comes while an earlier one is still pending.
    // A quick double tap therefore calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOptinForm();
      }
    });
    view = Utils.findRequiredView(source, R.id.liFeatures, "field 'liFeatures' and method 'showFeaturesForm'");
    target.liFeatures = Utils.castView(view, R.id.liFeatures, "field 'liFeatures'", ListItemWidget.class);
    featuresClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFeaturesForm();
      }
    });
    view = Utils.findRequiredView(source, R.id.liTime, "field 'liTime' and method 'showTimeForm'");
    target.liTime = Utils.castView(view, R.id.liTime, "field 'liTime'", ListItemWidget.class);
    timeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTimeForm();
      }
    });
    // These views are only bound, with no listener, so unbind just sets them to null.
    target.tvCostVal = Utils.findRequiredViewAsType(source, R.id.tvCostVal, "field 'tvCostVal'", TextView.class);
    target.tvCostCaption = Utils.findRequiredViewAsType(source, R.id.tvCostCaption, "field 'tvCostCaption'", TextView.class);
    target.llCost = Utils.findRequiredViewAsType(source, R.id.llCost, "field 'llCost'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.liPayType, "field 'liPayType' and method 'showPayTypePopup'");
    target.liPayType = Utils.castView(view, R.id.liPayType, "field 'liPayType'", ListItemWidget.class);
    payTypeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPayTypePopup();
      }
    });
    target.svContainer = Utils.findRequiredViewAsType(source, R.id.svContainer, "field 'svContainer'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.btnCreateOrder, "field 'btnCreateOrder' and method 'btnCreateOrderClick'");
    // The create-order button is cast to the support library's AppCompatButton, not the framework
    // Button.
    target.btnCreateOrder = Utils.castView(view, R.id.btnCreateOrder, "field 'btnCreateOrder'", android.support.v7.widget.AppCompatButton.class);
    createOrderClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCreateOrderClick();
      }
    });
    target.llAddreses = Utils.findRequiredViewAsType(source, R.id.llAddreses, "field 'llAddreses'", LinearLayout.class);
    target.llAfterAddresParent = Utils.findRequiredViewAsType(source, R.id.llAfterAddresParent, "field 'llAfterAddresParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.llAddAdress, "field 'llAddAdress' and method 'addAddress'");
    target.llAddAdress = Utils.castView(view, R.id.llAddAdress, "field 'llAddAdress'", LinearLayout.class);
    addAddressClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addAddress();
      }
    });
    target.ivCircleAdd = Utils.findRequiredViewAsType(source, R.id.ivCircleAdd, "field 'ivCircleAdd'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnChooseAuto, "field 'btnChooseAuto' and method 'btnChooseAutoClick'");
    target.btnChooseAuto = Utils.castView(view, R.id.btnChooseAuto, "field 'btnChooseAuto'", ImageButton.class);
    chooseAutoClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnChooseAutoClick();
      }
    });
    target.tvNearestAutoCount = Utils.findRequiredViewAsType(source, R.id.tvNearestAutoCount, "field 'tvNearestAutoCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.liOrderComment, "field 'liOrderComment' and method 'showFrmComment'");
    target.liOrderComment = Utils.castView(view, R.id.liOrderComment, "field 'liOrderComment'", ListItemWidget.class);
    orderCommentClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFrmComment();
      }
    });
    target.llContainerBottom = Utils.findRequiredViewAsType(source, R.id.llContainerBottom, "field 'llContainerBottom'", LinearLayout.class);
    target.llBottomPanel = Utils.findRequiredViewAsType(source, R.id.llBottomPanel, "field 'llBottomPanel'", LinearLayout.class);
    target.rlChooseAuto = Utils.findRequiredViewAsType(source, R.id.rlChooseAuto, "field 'rlChooseAuto'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    frmMain target = this.target;
    // target is nulled before the fields are cleared, so a second call fails here and does not
    // reach the null listener holders below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These nineteen assignments match the nineteen fields set in the constructor.
    target.liOption = null;
    target.liFeatures = null;
    target.liTime = null;
    target.tvCostVal = null;
    target.tvCostCaption = null;
    target.llCost = null;
    target.liPayType = null;
    target.svContainer = null;
    target.btnCreateOrder = null;
    target.llAddreses = null;
    target.llAfterAddresParent = null;
    target.llAddAdress = null;
    target.ivCircleAdd = null;
    target.btnChooseAuto = null;
    target.tvNearestAutoCount = null;
    target.liOrderComment = null;
    target.llContainerBottom = null;
    target.llBottomPanel = null;
    target.rlChooseAuto = null;

    // Removing each listener breaks the view's reference to the captured target. The holder field
    // is then nulled so the view is released too.
    optionClick.setOnClickListener(null);
    optionClick = null;
    featuresClick.setOnClickListener(null);
    featuresClick = null;
    timeClick.setOnClickListener(null);
    timeClick = null;
    payTypeClick.setOnClickListener(null);
    payTypeClick = null;
    createOrderClick.setOnClickListener(null);
    createOrderClick = null;
    addAddressClick.setOnClickListener(null);
    addAddressClick = null;
    chooseAutoClick.setOnClickListener(null);
    chooseAutoClick = null;
    orderCommentClick.setOnClickListener(null);
    orderCommentClick = null;
  }
}
