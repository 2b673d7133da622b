package lime.taxi.taxiclient.webAPIv2;

import lime.taxi.key.lib.dao.WrongAPIProtocolVersionException;
import lime.taxi.taxiclient.webAPIv2.err.NeedReloginError;

/**
 * The taxi service's client API. Each call is one request to the server; a failed connection
 * surfaces as the client's unchecked connection exception. The calls marked with
 * WrongAPIProtocolVersionException check the protocol version of the server.
 */
public interface ITaxiClientAPI {

    ParamRespSucces requestPin(ParamReqRequestPin param);

    ParamRespSucces registerPin(ParamReqAuthRec param);

    ParamRespDistricts getDistricts() throws WrongAPIProtocolVersionException;

    ParamRespConfig getConfig(ParamReqAuthRec param) throws WrongAPIProtocolVersionException;

    ParamRespCheckOrder getCheckOrder(ParamReqOrder param) throws NeedReloginError;

    ParamRespCreateOrder createOrder(ParamReqOrder param) throws WrongAPIProtocolVersionException;

    /**
     * State 0 in the answer means there is no such order.
     */
    ParamRespOrderInfo getCurrentOrderInfo(ParamReqOrderAction param);

    ParamRespTrackData getTrackData(ParamReqTrackData param);

    ParamRespSucces doReject(ParamReqOrderAction param);

    ParamRespSucces doConfirm(ParamReqOrderAction param);

    ParamRespSucces doConfirmAutoArrived(ParamReqOrderAction param);

    ParamRespSucces doChangeOrderOptionToAlternate(ParamReqOrderAction param);

    ParamRespSucces changeOrder(ParamReqOrderChange param);

    ParamRespSucces rateAuto(ParamReqRateAuto param);

    ParamRespSucces registerAsFriend(ParamReqRegisterAsFriend param);

    ParamRespCardBinds getCardBinds(ParamReqAuthRec param);

    ParamRespRegisterCard registerCard(ParamReqAuthRec param);

    ParamRespSucces deleteBindCard(ParamReqCardBindDelete param);

    ParamRespPayCardBind payBindCard(ParamReqCardBindPay param);

    ParamRespSucces payByCash(ParamReqCardBindPay param);

    ParamRespSucces updateClientInfo(ParamReqUpdateClientInfo param);

    ParamRespTripHistory getTripHistory(ParamReqAuthRec param);

    ParamRespSucces deleteHistoryTrip(ParamReqOrderAction param);

    ParamRespAddressList getNearestAdr(ParamReqNearestAdr param);

    ParamRespNearestMapAdr getNearestMapAdr(ParamReqNearestMapAdr param);

    ParamRespAddressList getSuggestAdr(ParamReqSuggestAdr param);

    ParamRespAddressList getSuggestAdrDetail(ParamReqSuggestAdrDetail param);

    ParamRespUserPrefs getUserPrefences(ParamReqAuthRec param);

    ParamRespSucces updateUserPreferences(ParamReqUpdateUserPrefs param);

    /**
     * The picture of an auto as image bytes, null when there is none.
     */
    byte[] getAutoImage(ParamReqAutoImage param);

    /**
     * The picture for an order reference (or an auto id as text) as image bytes, null when there is
     * none.
     */
    byte[] getOrderImage(String refid);
}
