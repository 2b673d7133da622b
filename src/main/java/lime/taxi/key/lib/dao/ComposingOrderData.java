package lime.taxi.key.lib.dao;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import lime.taxi.key.lib.comm.payment.PaymentType;
import lime.taxi.key.lib.comm.payment.PaymentTypeCard;
import lime.taxi.key.lib.comm.payment.PaymentTypeCash;
import lime.taxi.key.lib.helpers.DateSerializer;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;
import lime.taxi.taxiclient.webAPIv2.FeatureInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ShortAddressInfo;

/**
 * The order being composed: its addresses (by ident, from AddressMapHelper), time, comment,
 * payment, features and the server's check of it, with the estimate for the chosen option.
 */
public class ComposingOrderData extends AddressMapHelper {

    public static class ComposingOrderChangedEvent {
    }

    private String refid = UUID.randomUUID().toString();
    private Date endTime;
    private String comment;
    private boolean withbonus;
    private boolean withdogovor;
    private Long couponId;
    private CardBindInfo card;
    private Integer toAutoId;
    private boolean selectFromAddressOnMapFinished;
    private volatile ParamRespCheckOrder respCheckOrder;
    private volatile EstimCostInfo estimCostInfo;
    private volatile boolean estimCostListUpdateInProggress;
    private List<FeatureInfo> featureSavedValues = new ArrayList<>();

    public String getRefid() {
        return refid;
    }

    public void updateRefId() {
        refid = UUID.randomUUID().toString();
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * null orders for now, a time pre-books.
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
        notifyComposingOrderDataChanged();
    }

    public boolean isPredvar() {
        return endTime != null;
    }

    public String getComment() {
        return comment;
    }

    public void setCommentRaw(String comment) {
        this.comment = comment;
    }

    public boolean getWithbonus() {
        return withbonus;
    }

    public void setWithbonus(boolean withbonus) {
        this.withbonus = withbonus;
    }

    public boolean getWithdogovor() {
        return withdogovor;
    }

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public CardBindInfo getCard() {
        return card;
    }

    public void setCard(CardBindInfo card) {
        this.card = card;
    }

    /**
     * Cash, card or contract: a card is paid with, a contract pays by contract.
     */
    public void setPaymentType(PaymentType paymentType) {
        withdogovor = false;
        card = null;
        if (paymentType instanceof PaymentTypeCash) {
            withbonus = ((PaymentTypeCash) paymentType).getWithBouns();
            couponId = ((PaymentTypeCash) paymentType).getCouponId();
        } else if (paymentType instanceof PaymentTypeCard) {
            withbonus = ((PaymentTypeCard) paymentType).getWithBouns();
            couponId = ((PaymentTypeCard) paymentType).getCouponId();
            card = ((PaymentTypeCard) paymentType).getCardBindInfo();
        } else {
            withdogovor = true;
        }
    }

    /**
     * The auto the order goes to; null orders any auto.
     */
    public Integer getToAutoId() {
        return toAutoId;
    }

    public void setToAutoId(Integer toAutoId) {
        this.toAutoId = toAutoId;
    }

    public boolean isSelectFromAddressOnMapFinished() {
        return selectFromAddressOnMapFinished;
    }

    public void setSelectFromAddressOnMapFinished(boolean selectFromAddressOnMapFinished) {
        this.selectFromAddressOnMapFinished = selectFromAddressOnMapFinished;
    }

    public ParamRespCheckOrder getRespCheckOrder() {
        return respCheckOrder;
    }

    /**
     * The estimate of the chosen option, kept across checks by its option id.
     */
    public EstimCostInfo getEstimCostInfo() {
        return estimCostInfo;
    }

    public void setEstimCostInfo(EstimCostInfo estimCostInfo) {
        this.estimCostInfo = estimCostInfo;
    }

    public Integer getChoosedOrderOptionId() {
        EstimCostInfo cost = estimCostInfo;
        return cost == null ? null : cost.getOrderoptionid();
    }

    public boolean isEstimCostListUpdateInProggress() {
        return estimCostListUpdateInProggress;
    }

    public List<FeatureInfo> getFeatureSavedValues() {
        return featureSavedValues;
    }

    /**
     * Gives the features the values chosen so far (matched by name) and keeps them as the chosen
     * ones, so a later change of their values goes with the order.
     */
    public void syncFeaturesSavedValues(List<FeatureInfo> features) {
        for (FeatureInfo feature : features) {
            for (FeatureInfo saved : featureSavedValues) {
                if (TextUtils.equals(saved.getName(), feature.getName())) feature.setValue(saved.getValue());
            }
        }
        featureSavedValues = features;
    }

    public String getChoosedOptionsAsText() {
        List<String> names = new ArrayList<>();
        for (FeatureInfo feature : featureSavedValues) {
            if (feature.getValue() == Boolean.TRUE) names.add(feature.getName());
        }
        return TextUtils.join(", ", names);
    }

    public void notifyComposingOrderDataChanged() {
        EventBus.getDefault().post(new ComposingOrderChangedEvent());
    }

    /**
     * Drops the last check, so the order shows as being calculated, and checks it again.
     */
    public void checkOrderParamsAsync() {
        respCheckOrder = null;
        notifyComposingOrderDataChanged();
        checkOrderParamsAsyncWithoutNullable();
    }

    /**
     * Checks the order on a background thread, keeping the last check until the answer.
     */
    public void checkOrderParamsAsyncWithoutNullable() {
        estimCostListUpdateInProggress = true;
        OrderController.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkOrderParams();
            }
        });
    }

    /**
     * Checks the order on this thread; the answer keeps the chosen option's estimate.
     */
    public void checkOrderParams() {
        estimCostListUpdateInProggress = true;
        ParamRespCheckOrder resp = OrderController.getInstance().getCheckOrder(this);
        if (resp != null) {
            Integer optionId = getChoosedOrderOptionId();
            EstimCostInfo chosen = null;
            if (resp.getEstimCostList() != null) {
                // the chosen option again, else the first one
                for (EstimCostInfo cost : resp.getEstimCostList()) {
                    if (chosen == null) chosen = cost;
                    if (optionId != null && optionId.equals(cost.getOrderoptionid())) {
                        chosen = cost;
                        break;
                    }
                }
            }
            estimCostInfo = chosen;
            respCheckOrder = resp;
        }
        estimCostListUpdateInProggress = false;
        notifyComposingOrderDataChanged();
    }

    public ParamReqOrder asParamReqOrderCreate() {
        ParamReqOrder param = new ParamReqOrder();
        param.setAddressList(getAddressListSerializable());
        param.setEndtime(DateSerializer.formatDate(endTime));
        param.setBydogovor(withdogovor);
        param.setBonustrip(withbonus);
        param.setRefid(refid);
        param.setOrderoptionid(getChoosedOrderOptionId());
        param.setFeatureInfoList(featureSavedValues);
        param.setCouponid(couponId);
        param.setComment(comment);
        param.setToautoid(toAutoId);
        param.setBindingid(card == null ? null : card.getBindingId());
        return param;
    }

    /**
     * The order as the server would describe it in the given state, before the server has.
     */
    public ParamRespOrderInfo asParamRespOrderInfo(int state) {
        List<ShortAddressInfo> addresses = new ArrayList<>();
        for (Address address : getAddressList()) {
            if (address == Address.EMPTY) continue;
            ShortAddressInfo info = new ShortAddressInfo();
            info.setAddress(address.toAddressDisplay().getFirstLine());
            info.setCoord(address.getPoint());
            info.setSerAddress(address.toSerializedAddress());
            addresses.add(info);
        }
        return new ParamRespOrderInfo(0, refid, addresses, comment, isPredvar(), new Date(), endTime, state,
                null, null, null, null, toAutoId != null, couponId, estimCostInfo, null);
    }
}
