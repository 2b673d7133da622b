// Stand-in for the taxi service's server (not to be had here): the service behind ITaxiClientAPI,
// in memory, with its districts, config, tariffs, autos and addresses from taxi-server-data.json.
// The driver's side moves only when the dispatcher methods at the end are called, never on a timer.
package lime.taxi.stub;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import lime.taxi.key.lib.helpers.DateDeserializer;
import lime.taxi.key.lib.helpers.DateSerializer;
import lime.taxi.taxiclient.webAPIv2.*;
import lime.taxi.taxiclient.webAPIv2.err.NeedReloginError;

public class TaxiService implements ITaxiClientAPI {

    final ObjectMapper mapper = mapper();
    public final ServerData data;
    /** The server's own address, for the pages it serves. */
    String url = "";

    final Map<String, String> pins = new HashMap<>();
    final Map<String, User> users = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, BankOrder> bankOrders = new HashMap<>();
    /** Bindings of the cards whose payments the bank declines. */
    final Set<String> declinedBindings = new HashSet<>();
    private final Random random = new Random();
    private long clock;
    private long couponCount;

    static class User {
        String pin;
        String inviterCode;
        boolean invited;
        double bonus;
        String pushToken;
        final List<CouponInfo> coupons = new ArrayList<>();
        final List<CardBindInfo> cards = new ArrayList<>();
        final List<TripInfo> trips = new ArrayList<>();
        final Set<String> usedCodes = new HashSet<>();
        final ReadUserProfile profile = new ReadUserProfile();
    }

    static class Order {
        User user;
        ParamReqOrder request;
        final ParamRespOrderInfo info = new ParamRespOrderInfo();
        Integer autoIdx;
        boolean rated;
        String review;
        final List<Point> track = new ArrayList<>();
        final List<Long> trackTimes = new ArrayList<>();
    }

    /** A card registration at the bank: the card entered waits there for its 3-D Secure confirmation. */
    static class BankOrder {
        User user;
        CardBindInfo card;
        String pan;
        String paReq;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static ObjectMapper mapper() {
        SimpleModule dates = new SimpleModule();
        dates.addSerializer(Date.class, new DateSerializer());
        dates.addDeserializer(Date.class, (JsonDeserializer) new DateDeserializer());
        return new ObjectMapper().registerModule(dates).configure(JsonParser.Feature.ALLOW_COMMENTS, true)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public TaxiService() throws IOException {
        try (InputStream in = TaxiService.class.getResourceAsStream("taxi-server-data.json")) {
            data = mapper.readValue(in, ServerData.class);
        }
        for (ServerData.Address address : data.addresses)
            address.setHasDetail(address.details != null && !address.details.isEmpty());
    }

    // ---- the API

    public ParamRespSucces requestPin(ParamReqRequestPin param) {
        String phone = param.getPhone() == null ? "" : param.getPhone();
        if (!phone.matches("\\+?\\d{10,15}"))
            return fail("Wrong phone number");
        if (district(param.getDistrictidx()) == null)
            return fail("The service does not work in this district");
        String pin = String.format("%04d", random.nextInt(10000));
        pins.put(phone, pin);
        // The PIN is printed to standard output, and no SMS goes out even though the answer says
        // one was sent; getPin returns the PIN until registerPin uses it.
        System.out.println("SMS to " + phone + ": your PIN is " + pin);
        return new ParamRespSucces(true, "The PIN was sent by SMS");
    }

    public ParamRespSucces registerPin(ParamReqAuthRec param) {
        String pin = pins.get(param.getPhone());
        if (pin == null || !pin.equals(param.getPincode()))
            return fail("Wrong PIN");
        pins.remove(param.getPhone());
        User user = users.get(param.getPhone());
        if (user == null) {
            user = new User();
            user.inviterCode = "F" + (1001 + users.size());
            users.put(param.getPhone(), user);
        }
        user.pin = pin;
        return ok(null);
    }

    public ParamRespDistricts getDistricts() {
        ParamRespDistricts resp = new ParamRespDistricts();
        resp.setDistrictList(data.districts);
        return resp;
    }

    /** Without a phone, the config of the district for a client not signed in. */
    public ParamRespConfig getConfig(ParamReqAuthRec param) {
        DistrictInfo district = district(param.getDistrictidx());
        if (district == null)
            throw new IllegalArgumentException("No district " + param.getDistrictidx());
        ParamRespConfig config = mapper.convertValue(data.config, ParamRespConfig.class);
        config.setDistrictInfo(district);
        config.setUrl_abouttarrifs(url + "/tariffs");
        ClientInfo client = new ClientInfo();
        if (param.getPhone() != null && !param.getPhone().isEmpty()) {
            User user = user(param);
            client.setBonusSum(user.bonus);
            client.setRefInviterCode(user.inviterCode);
            List<CouponInfo> coupons = new ArrayList<>();
            for (CouponInfo coupon : user.coupons)
                if (!expired(coupon))
                    coupons.add(coupon);
            Collections.sort(coupons);
            config.setCouponList(coupons);
        }
        config.setClientInfo(client);
        return config;
    }

    public ParamRespCheckOrder getCheckOrder(ParamReqOrder param) {
        return check(param, user(param.getAuthrec()));
    }

    /** A repeated create of an order already made is answered as done. */
    public ParamRespCreateOrder createOrder(ParamReqOrder param) {
        User user = user(param.getAuthrec());
        if (param.getRefid() == null)
            throw new IllegalArgumentException("An order needs its refid");
        ParamRespCreateOrder resp = new ParamRespCreateOrder();
        resp.setRespCheckOrder(check(param, user));
        if (orders.containsKey(param.getRefid()))
            resp.getRespCheckOrder().getResponseErrorInfoList().clear();
        if (orders.containsKey(param.getRefid()) || !resp.getRespCheckOrder().getResponseErrorInfoList().isEmpty())
            return resp;
        Order order = new Order();
        order.user = user;
        order.request = param;
        ParamRespOrderInfo info = order.info;
        List<ShortAddressInfo> addresses = shortAddresses(param.getAddressList());
        info.setIdx(orders.size() + 1);
        info.setRefId(param.getRefid());
        // no auto until the dispatcher offers one
        info.setAutoinfo(null);
        info.setAddressList(addresses);
        info.setFromAddress(addresses.get(0).getAddress());
        info.setFromCoord(addresses.get(0).getCoord());
        if (addresses.size() > 1) {
            info.setToAddress(addresses.get(addresses.size() - 1).getAddress());
            info.setToCoord(addresses.get(addresses.size() - 1).getCoord());
        }
        info.setComment(param.getComment());
        info.setPredvar(param.getEndtime() != null);
        info.setCreatetime(new Date());
        info.setEndtime(mapper.convertValue(param.getEndtime(), Date.class));
        info.setCouponid(param.getCouponid());
        info.setBindingid(param.getBindingid());
        info.setWithcardpayment(param.getBindingid() != null);
        info.setIsbonustrip(param.getBonustrip());
        info.setOffertoauto(param.getToautoid() != null);
        List<Integer> features = new ArrayList<>();
        for (FeatureInfo feature : option(param.getOrderoptionid()).features)
            if (chosen(param, feature.getIdx()) != null)
                features.add(feature.getIdx());
        info.setChoosedFeatures(features);
        info.setEstimCostInfo(estimate(param, option(param.getOrderoptionid()), user));
        orders.put(param.getRefid(), order);
        change(order, info.getPredvar() ? ParamRespOrderInfo.STATE_PREDVARBOOKED : ParamRespOrderInfo.STATE_SEARCHINGAUTO);
        return resp;
    }

    public ParamRespOrderInfo getCurrentOrderInfo(ParamReqOrderAction param) {
        Order order = order(param.getAuthrec(), param.getRefid());
        if (order == null) {
            ParamRespOrderInfo none = new ParamRespOrderInfo();
            none.setRefId(param.getRefid());
            return none;
        }
        if (in(order, ParamRespOrderInfo.STATE_SEARCHINGAUTO)) {
            List<AutoOnMap> around = new ArrayList<>();
            for (AutoInfo auto : nearestAutos(order.info.getFromCoord())) {
                AutoOnMap onMap = new AutoOnMap();
                onMap.setCoord(auto.getCoord());
                around.add(onMap);
            }
            order.info.setAutoOnMap(around);
        }
        return order.info;
    }

    public ParamRespTrackData getTrackData(ParamReqTrackData param) {
        Order order = order(param.getAuthrec(), param.getRefId());
        ParamRespTrackData resp = new ParamRespTrackData();
        List<Point> coords = new ArrayList<>();
        Long last = param.getStarttimestamp();
        for (int i = 0; order != null && i < order.track.size(); i++)
            if (last == null || order.trackTimes.get(i) > last) {
                coords.add(order.track.get(i));
                last = order.trackTimes.get(i);
            }
        resp.setCoords(coords);
        resp.setLastTimestamp(last);
        return resp;
    }

    public ParamRespSucces doReject(ParamReqOrderAction param) {
        Order order = order(param.getAuthrec(), param.getRefid());
        if (order == null || !in(order, 1, 2, 3, 4, 8))
            return fail("The order can no longer be cancelled");
        order.info.setCancel_reason("Cancelled by the client");
        change(order, ParamRespOrderInfo.STATE_ENDCANCEL);
        return ok(null);
    }

    public ParamRespSucces doConfirm(ParamReqOrderAction param) {
        Order order = order(param.getAuthrec(), param.getRefid());
        if (order == null || !in(order, ParamRespOrderInfo.STATE_FOUNDAUTO))
            return fail("There is no auto to confirm");
        change(order, ParamRespOrderInfo.STATE_AUTOARRIVING);
        return ok(null);
    }

    public ParamRespSucces doConfirmAutoArrived(ParamReqOrderAction param) {
        Order order = order(param.getAuthrec(), param.getRefid());
        if (order == null || !in(order, ParamRespOrderInfo.STATE_AUTOARRIVED))
            return fail("The auto has not arrived");
        return ok(null);
    }

    public ParamRespSucces doChangeOrderOptionToAlternate(ParamReqOrderAction param) {
        Order order = order(param.getAuthrec(), param.getRefid());
        if (order == null || !order.info.isNeedShowAlterOption() || !in(order, ParamRespOrderInfo.STATE_SEARCHINGAUTO))
            return fail("No other option was offered");
        order.request.setOrderoptionid(order.info.getAlterEstimCostInfo().getOrderoptionid());
        order.info.setEstimCostInfo(order.info.getAlterEstimCostInfo());
        order.info.setAlterEstimCostInfo(null);
        order.info.setNeedShowAlterOption(false);
        change(order, order.info.getState());
        return ok(null);
    }

    public ParamRespSucces changeOrder(ParamReqOrderChange param) {
        Order order = order(param.getAuthrec(), param.getRefid());
        if (order == null || in(order, 6, 7, 63, 71))
            return fail("The order is over");
        for (Map.Entry<String, String> change : param.getMapParams().entrySet()) {
            if (change.getKey().equals("paramTip")) {
                order.info.setTip(change.getValue());
            } else if (change.getKey().equals("paramCardBindingId") && card(order.user, change.getValue()) != null) {
                order.info.setBindingid(change.getValue());
                order.info.setWithcardpayment(true);
            } else {
                return fail("Can't change " + change.getKey() + " to " + change.getValue());
            }
        }
        change(order, order.info.getState());
        return ok(null);
    }

    public ParamRespSucces rateAuto(ParamReqRateAuto param) {
        Order order = order(param.getAuthrec(), param.getRefid());
        if (order == null || order.rated || !in(order, 6, 63) || param.getRating() < 1 || param.getRating() > 5)
            return fail("The trip can't be rated");
        AutoInfo auto = auto(order.autoIdx);
        auto.setRating((auto.getRating() * auto.getRatingcnt() + param.getRating()) / (auto.getRatingcnt() + 1));
        auto.setRatingcnt(auto.getRatingcnt() + 1);
        order.rated = true;
        order.review = param.getRating() + (param.getCommentTrip() == null || param.getCommentTrip().isEmpty() ? "" : " " + param.getCommentTrip());
        return ok(null);
    }

    /** A promo code of the data file gives a coupon or bonuses; another client's invite code gives both bonuses. */
    public ParamRespSucces registerAsFriend(ParamReqRegisterAsFriend param) {
        User user = user(param.getAuthrec());
        String code = param.getPromoCode() == null ? "" : param.getPromoCode().trim().toUpperCase();
        if (user.usedCodes.contains(code))
            return fail("This code was already entered");
        ServerData.Promo promo = data.promoCodes.get(code);
        String message;
        if (promo != null && promo.bonus > 0) {
            user.bonus += promo.bonus;
            message = promo.bonus + " bonuses added";
        } else if (promo != null) {
            CouponInfo coupon = new CouponInfo();
            coupon.setIdx(++couponCount);
            coupon.setName(promo.name);
            coupon.setNominal(promo.nominal);
            coupon.setDateEnd(new Date(System.currentTimeMillis() + promo.days * 86400000L));
            user.coupons.add(coupon);
            message = "Coupon \"" + promo.name + "\" added";
        } else {
            User inviter = null;
            for (User other : users.values())
                if (code.equals(other.inviterCode))
                    inviter = other;
            if (inviter == null || inviter == user || user.invited)
                return fail("Unknown code");
            user.invited = true;
            user.bonus += data.friendBonus;
            inviter.bonus += data.friendBonus;
            message = data.friendBonus + " bonuses to you and your friend";
        }
        user.usedCodes.add(code);
        return ok(message);
    }

    public ParamRespCardBinds getCardBinds(ParamReqAuthRec param) {
        ParamRespCardBinds resp = new ParamRespCardBinds();
        resp.setCardBindList(user(param).cards);
        return resp;
    }

    /** A card is bound on the bank's pages: url is its 3-D Secure page, ext its form for a card entered in the app. */
    public ParamRespRegisterCard registerCard(ParamReqAuthRec param) {
        BankOrder bank = new BankOrder();
        bank.user = user(param);
        String morder = UUID.randomUUID().toString();
        bankOrders.put(morder, bank);
        ParamRespRegisterCard resp = new ParamRespRegisterCard();
        resp.result = ok(null);
        resp.url = url + "/bank/acs?MD=" + morder;
        resp.ext = new HashMap<>();
        resp.ext.put("path", url + "/bank/processform");
        resp.ext.put("morder", morder);
        return resp;
    }

    public ParamRespSucces deleteBindCard(ParamReqCardBindDelete param) {
        CardBindInfo card = card(user(param.getAuthrec()), param.getBinding());
        if (card == null)
            return fail("No such card");
        user(param.getAuthrec()).cards.remove(card);
        return ok(null);
    }

    /**
     * success 0 is paid; 1 nothing to pay, 2 no such card, 3 card expired, 4 declined by the bank
     * (no message). tip is the 1-based number of the tip variant, none while tips are off.
     */
    public ParamRespPayCardBind payBindCard(ParamReqCardBindPay param) {
        Order order = order(param.getAuthrec(), param.getRefid());
        CardBindInfo card = order == null ? null : card(order.user, param.getBinding());
        ParamRespPayCardBind resp = new ParamRespPayCardBind();
        if (order == null || !in(order, ParamRespOrderInfo.STATE_WAITFORPAYMENT)) {
            resp.success = 1;
            resp.errorMessage = "There is nothing to pay";
        } else if (card == null) {
            resp.success = 2;
            resp.errorMessage = "The card is not bound";
        } else if (card.expired()) {
            resp.success = 3;
            resp.errorMessage = "The card has expired";
        } else if (declinedBindings.contains(card.getBindingId())) {
            resp.success = 4;
        } else {
            PayByCardInfo pay = data.config.getPayByCardInfo();
            String[] tips = pay.getTipVariants().split(",");
            order.info.setTip(pay.getTipMode() != 0 && param.getTip() > 0 && param.getTip() <= tips.length ? tips[param.getTip() - 1].trim() : null);
            order.info.setBindingid(card.getBindingId());
            change(order, ParamRespOrderInfo.STATE_PAYMENTSUCCESS);
        }
        return resp;
    }

    public ParamRespSucces payByCash(ParamReqCardBindPay param) {
        Order order = order(param.getAuthrec(), param.getRefid());
        if (order == null || !in(order, ParamRespOrderInfo.STATE_WAITFORPAYMENT))
            return fail("There is nothing to pay");
        order.info.setWithcardpayment(false);
        change(order, ParamRespOrderInfo.STATE_ENDSUCC);
        return ok(null);
    }

    public ParamRespSucces updateClientInfo(ParamReqUpdateClientInfo param) {
        user(param.getAuthrec()).pushToken = param.getTokenpush();
        return ok(null);
    }

    public ParamRespTripHistory getTripHistory(ParamReqAuthRec param) {
        ParamRespTripHistory resp = new ParamRespTripHistory();
        resp.setTripList(user(param).trips);
        return resp;
    }

    public ParamRespSucces deleteHistoryTrip(ParamReqOrderAction param) {
        for (TripInfo trip : user(param.getAuthrec()).trips)
            if (trip.getRefid().equals(param.getRefid())) {
                user(param.getAuthrec()).trips.remove(trip);
                return ok(null);
            }
        return fail("No such trip");
    }

    /** Buildings and places within range (metres) of the point, nearest first. */
    public ParamRespAddressList getNearestAdr(ParamReqNearestAdr param) {
        List<ServerData.Address> found = new ArrayList<>();
        for (ServerData.Address address : data.addresses)
            if (isPoint(address) && km(address.getCoords(), param.getCoord()) * 1000 <= param.getRange())
                found.add(address);
        found.sort(Comparator.comparingDouble(a -> km(a.getCoords(), param.getCoord())));
        return addressList(found, param.getLimit());
    }

    /** The point of the nearest building or place within 100 m, else the point itself. */
    public ParamRespNearestMapAdr getNearestMapAdr(ParamReqNearestMapAdr param) {
        ParamRespNearestMapAdr resp = new ParamRespNearestMapAdr();
        resp.setPoint(param.getCoord());
        double nearest = 0.1;
        for (ServerData.Address address : data.addresses)
            if (isPoint(address) && km(address.getCoords(), param.getCoord()) < nearest) {
                nearest = km(address.getCoords(), param.getCoord());
                resp.setPoint(address.getCoords());
            }
        return resp;
    }

    /** Addresses whose first line holds the template; with a street filter, its buildings by house number. */
    public ParamRespAddressList getSuggestAdr(ParamReqSuggestAdr param) {
        String template = param.getTemplate() == null ? "" : param.getTemplate().trim().toLowerCase();
        List<ServerData.Address> found = new ArrayList<>();
        for (ServerData.Address address : data.addresses) {
            if (param.getFiltercityid() > 0 && address.getCityId() != param.getFiltercityid())
                continue;
            if (param.getFilterulicaid() > 0
                    ? address.getType().equals("building") && address.getUlicaId() == param.getFilterulicaid()
                            && address.getHouseNumber().toLowerCase().startsWith(template)
                    : address.getFirstLine().toLowerCase().contains(template))
                found.add(address);
        }
        return addressList(found, param.getLimit());
    }

    /** The entrances or terminals of an address, as "detail" entries. */
    public ParamRespAddressList getSuggestAdrDetail(ParamReqSuggestAdrDetail param) {
        List<RespAddressInfo> details = new ArrayList<>();
        for (ServerData.Address address : data.addresses)
            if (address.getType().equals(param.getType()) && address.getIdx() == param.getIdx() && address.getHasDetail())
                for (String detail : address.details) {
                    RespAddressInfo info = new RespAddressInfo();
                    info.setIdx(details.size() + 1);
                    info.setType("detail" + address.getType());
                    info.setCoords(address.getCoords());
                    info.setFirstLine(detail);
                    info.setSecondLine(address.getFirstLine());
                    info.setCityId(address.getCityId());
                    info.setCityName(address.getCityName());
                    info.setBuildingId(address.getBuildingId());
                    details.add(info);
                }
        return addressList(details, 0);
    }

    public ParamRespUserPrefs getUserPrefences(ParamReqAuthRec param) {
        ParamRespUserPrefs resp = new ParamRespUserPrefs();
        resp.setUserProfile(user(param).profile);
        return resp;
    }

    /** "user_name" and "email"; a new e-mail address waits for its confirmation. */
    public ParamRespSucces updateUserPreferences(ParamReqUpdateUserPrefs param) {
        ReadUserProfile profile = user(param.getAuthrec()).profile;
        String email = param.getUserPreferencesMap().get("email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return fail("Wrong e-mail address");
        if (param.getUserPreferencesMap().containsKey("user_name"))
            profile.setUserName(param.getUserPreferencesMap().get("user_name"));
        if (email != null && !email.equals(profile.getEmail())) {
            profile.setEmail(email);
            profile.setNeedEmailConfirm(!email.isEmpty());
        }
        return ok(null);
    }

    /** pictureType 1 is the small picture, any other the large one. */
    public byte[] getAutoImage(ParamReqAutoImage param) {
        user(param.getAuthrec());
        AutoInfo auto = auto(param.getAutoid());
        boolean small = param.getPictureType() != null && param.getPictureType() == 1;
        return auto == null ? null : picture(auto, small ? 120 : 480, small ? 80 : 320);
    }

    /** The picture of the order's auto, or of the auto whose id is given as text. */
    public byte[] getOrderImage(String refid) {
        Order order = orders.get(refid);
        AutoInfo auto = order != null ? auto(order.autoIdx)
                : refid != null && refid.matches("\\d+") ? auto(Integer.valueOf(refid)) : null;
        return auto == null ? null : picture(auto, 480, 320);
    }

    // ---- the dispatcher and the driver's side, for runs and tests

    /** The PIN last sent by SMS to the phone and not yet used; null when none. */
    public synchronized String getPin(String phone) {
        return pins.get(phone);
    }

    /** The push token the client last sent with updateClientInfo; null when none. */
    public synchronized String getPushToken(String phone) {
        User user = users.get(phone);
        return user == null ? null : user.pushToken;
    }

    /** The order as the server holds it; null when there is none. */
    public synchronized ParamRespOrderInfo orderInfo(String refid) {
        Order order = orders.get(refid);
        return order == null ? null : order.info;
    }

    /** The rating and comment the client gave the trip ("5 Fine"); null before it is rated. */
    public synchronized String review(String refid) {
        return orders.get(refid).review;
    }

    /** The cards bound for the phone's client. */
    public synchronized List<CardBindInfo> cards(String phone) {
        return new ArrayList<>(users.get(phone).cards);
    }

    /** The references of the orders not yet over, oldest first. */
    public synchronized List<String> activeOrders() {
        List<String> active = new ArrayList<>();
        for (Order order : orders.values())
            if (in(order, 1, 2, 3, 4, 5, 8, 61))
                active.add(order.info.getRefId());
        return active;
    }

    /** The auto takes the order; the client is asked to confirm it (state 2). */
    public synchronized void offerAuto(String refid, int autoIdx) {
        Order order = dispatched(refid, ParamRespOrderInfo.STATE_SEARCHINGAUTO, ParamRespOrderInfo.STATE_PREDVARBOOKED);
        AutoInfo auto = auto(autoIdx);
        if (auto == null || !free(auto))
            throw new IllegalStateException("Auto " + autoIdx + " is not free");
        order.autoIdx = autoIdx;
        order.info.setAutoinfo(onTheWay(auto, order.info.getFromCoord()));
        change(order, ParamRespOrderInfo.STATE_FOUNDAUTO);
    }

    /** The auto sets off to the client, as when the client confirms it. */
    public synchronized void autoArriving(String refid) {
        change(dispatched(refid, ParamRespOrderInfo.STATE_FOUNDAUTO), ParamRespOrderInfo.STATE_AUTOARRIVING);
    }

    public synchronized void autoArrived(String refid) {
        Order order = dispatched(refid, ParamRespOrderInfo.STATE_AUTOARRIVING);
        moveAuto(refid, order.info.getFromCoord().getLat(), order.info.getFromCoord().getLon());
        change(order, ParamRespOrderInfo.STATE_AUTOARRIVED);
    }

    public synchronized void startTrip(String refid) {
        Order order = dispatched(refid, ParamRespOrderInfo.STATE_AUTOARRIVED);
        change(order, ParamRespOrderInfo.STATE_AUTOONTHEGO);
        Point at = auto(order.autoIdx).getCoord();
        moveAuto(refid, at.getLat(), at.getLon());
    }

    /** The order's auto is now at the point; during the trip the point joins the track. */
    public synchronized void moveAuto(String refid, double lat, double lon) {
        Order order = dispatched(refid, 2, 3, 4, 5);
        AutoInfo auto = auto(order.autoIdx);
        auto.setCoord(new Point(lat, lon));
        order.info.setAutoinfo(onTheWay(auto, order.info.getFromCoord()));
        if (in(order, ParamRespOrderInfo.STATE_AUTOONTHEGO)) {
            order.track.add(auto.getCoord());
            order.trackTimes.add(tick());
        }
        change(order, order.info.getState());
    }

    /**
     * The trip ends: the cost is the fixed estimate or comes from the track, bonuses are paid and
     * earned, the coupon is used up and the trip joins the history. An order paid by card then
     * waits for the payment (61), any other is over (6).
     */
    public synchronized void finishTrip(String refid) {
        Order order = dispatched(refid, ParamRespOrderInfo.STATE_AUTOONTHEGO);
        ParamRespOrderInfo info = order.info;
        List<Point> route = order.track.size() > 1 ? order.track : points(shortAddresses(order.request.getAddressList()));
        double cost = info.getEstimCostInfo().isFixedCost() ? info.getEstimCostInfo().getCost()
                : cost(option(order.request.getOrderoptionid()), km(route), order.request, coupon(order.user, info.getCouponid()));
        TripInfo trip = new TripInfo();
        trip.setRefid(refid);
        trip.setEndtime(new Date());
        trip.setCost(cost);
        trip.setCoords(new ArrayList<>(order.track));
        trip.setAddressList(info.getAddressList());
        if (info.getIsbonustrip()) {
            trip.setBonusPaySum(Math.min(order.user.bonus, cost));
            order.user.bonus -= trip.getBonusPaySum();
        }
        trip.setBonusAccSum(Math.round((cost - trip.getBonusPaySum()) * data.bonusPercent / 100));
        order.user.bonus += trip.getBonusAccSum();
        order.user.coupons.remove(coupon(order.user, info.getCouponid()));
        order.user.trips.add(0, trip);
        info.setTripInfo(trip);
        change(order, info.isWithcardpayment() ? ParamRespOrderInfo.STATE_WAITFORPAYMENT : ParamRespOrderInfo.STATE_ENDSUCC);
    }

    /**
     * While no auto is found, another tariff option is offered; the client may switch to it. The
     * order's estimate tells the client what the other option gives.
     */
    public synchronized void offerAlternate(String refid, int optionId) {
        Order order = dispatched(refid, ParamRespOrderInfo.STATE_SEARCHINGAUTO);
        ServerData.Option option = option(optionId);
        if (option == null)
            throw new IllegalArgumentException("No option " + optionId);
        order.info.getEstimCostInfo().setAlterOptionUserInfo(option.alternateInfo);
        order.info.setAlterEstimCostInfo(estimate(order.request, option, order.user));
        order.info.setNeedShowAlterOption(true);
        change(order, order.info.getState());
    }

    /** The service cancels the order; one offered to a chosen auto ends as declined by it (71). */
    public synchronized void cancelOrder(String refid, String reason) {
        Order order = dispatched(refid, 1, 2, 3, 4, 8);
        order.info.setCancel_reason(reason);
        change(order, order.info.getOffertoauto() ? ParamRespOrderInfo.STATE_ENDCANCEL_BYOFFERTOAUTO : ParamRespOrderInfo.STATE_ENDCANCEL);
    }

    // ---- the bank's side of binding a card

    /** The bank's check of a card; null when it is accepted. */
    static String cardError(String pan, String month, String year, String cvc) {
        if (pan == null || !pan.matches("\\d{13,19}") || !luhn(pan))
            return "Wrong card number";
        if (cvc == null || !cvc.matches("\\d{3}"))
            return "Wrong card code";
        if (month == null || year == null || !month.matches("0?[1-9]|1[0-2]") || !year.matches("\\d{4}"))
            return "Wrong expiry date";
        if (expiry(month, year).compareTo(new SimpleDateFormat("yyyyMM").format(new Date())) < 0)
            return "The card has expired";
        return null;
    }

    private static String expiry(String month, String year) {
        return year + String.format("%02d", Integer.parseInt(month));
    }

    private static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    /** The form the app posts a card to: the card is held for the 3-D Secure page. */
    Map<String, Object> processCardForm(Map<String, String> form) {
        BankOrder bank = bankOrders.get(form.get("MDORDER"));
        String error = bank == null ? "Unknown order" : cardError(form.get("$PAN"), form.get("MM"), form.get("YYYY"), form.get("$CVC"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (error != null) {
            answer.put("errorCode", 2);
            answer.put("error", error);
            answer.put("info", "Declined. " + error + ", code 2");
            return answer;
        }
        bank.card = card(form);
        bank.pan = form.get("$PAN");
        bank.paReq = UUID.randomUUID().toString();
        answer.put("errorCode", 0);
        answer.put("info", "Confirm the card on the bank's page");
        answer.put("acsUrl", url + "/bank/acs");
        answer.put("paReq", bank.paReq);
        answer.put("termUrl", url + "/bank/finish3ds");
        return answer;
    }

    /** The 3-D Secure page's answer: with PaRes "Y" the card held (or entered on the page) is bound. */
    boolean finish3ds(Map<String, String> form) {
        BankOrder bank = bankOrders.get(form.get("MD"));
        if (bank == null)
            return false;
        if (form.containsKey("$PAN")) {
            bank.card = cardError(form.get("$PAN"), form.get("MM"), form.get("YYYY"), form.get("$CVC")) == null ? card(form) : null;
            bank.pan = form.get("$PAN");
        }
        if (!"Y".equals(form.get("PaRes")) || bank.card == null)
            return false;
        bank.user.cards.add(bank.card);
        if (data.declinedCards.contains(bank.pan))
            declinedBindings.add(bank.card.getBindingId());
        bankOrders.remove(form.get("MD"));
        return true;
    }

    private static CardBindInfo card(Map<String, String> form) {
        String pan = form.get("$PAN");
        CardBindInfo card = new CardBindInfo();
        card.setBindingId(UUID.randomUUID().toString());
        card.setMaskedPan(pan.substring(0, 6) + "**" + pan.substring(pan.length() - 4));
        card.setExpiryDate(expiry(form.get("MM"), form.get("YYYY")));
        return card;
    }

    // ---- helpers

    User user(ParamReqAuthRec auth) {
        User user = auth == null ? null : users.get(auth.getPhone());
        if (user == null || !user.pin.equals(auth.getPincode()))
            throw new NeedReloginError("Sign in again");
        return user;
    }

    private Order order(ParamReqAuthRec auth, String refid) {
        User user = user(auth);
        Order order = refid == null ? null : orders.get(refid);
        return order != null && order.user == user ? order : null;
    }

    private Order dispatched(String refid, int... states) {
        Order order = orders.get(refid);
        if (order == null || !in(order, states))
            throw new IllegalStateException("Order " + refid + " is not in a state for this");
        return order;
    }

    private static boolean in(Order order, int... states) {
        for (int state : states)
            if (order.info.getState() == state)
                return true;
        return false;
    }

    private long tick() {
        return clock = Math.max(clock + 1, System.currentTimeMillis());
    }

    private void change(Order order, int state) {
        order.info.setState(state);
        order.info.setTimestamp(tick());
    }

    private ParamRespCheckOrder check(ParamReqOrder param, User user) {
        ParamRespCheckOrder resp = new ParamRespCheckOrder();
        List<ResponseErrorInfo> errors = resp.getResponseErrorInfoList();
        List<Point> points = points(shortAddresses(param.getAddressList()));
        DistrictInfo district = district(param.getAuthrec().getDistrictidx());
        if (points.isEmpty() || points.get(0) == null)
            errors.add(new ResponseErrorInfo("10", null, "Where should the auto come to?"));
        else if (district == null || !inside(district, points.get(0)))
            errors.add(new ResponseErrorInfo("12", null, "The address is outside the service area"));
        if (option(param.getOrderoptionid()) == null)
            errors.add(new ResponseErrorInfo("11", null, "No such tariff option"));
        CouponInfo coupon = coupon(user, param.getCouponid());
        if (param.getCouponid() != null && coupon == null)
            errors.add(new ResponseErrorInfo("01", "Coupon", "The coupon is not yours or was used"));
        else if (coupon != null && expired(coupon))
            errors.add(new ResponseErrorInfo("02", "Coupon", "The coupon has expired"));
        if (param.getBindingid() != null && card(user, param.getBindingid()) == null)
            errors.add(new ResponseErrorInfo("20", null, "The card is not bound"));
        if (param.getToautoid() != null && (auto(param.getToautoid()) == null || !free(auto(param.getToautoid()))))
            errors.add(new ResponseErrorInfo("30", null, "The auto is busy"));
        List<EstimCostInfo> estimates = new ArrayList<>();
        for (ServerData.Option option : data.options)
            estimates.add(estimate(param, option, user));
        resp.setEstimCostList(estimates);
        if (!points.isEmpty() && points.get(0) != null)
            resp.setNearestAutos(nearestAutos(points.get(0)));
        resp.setIspredvar(param.getEndtime() != null);
        return resp;
    }

    private EstimCostInfo estimate(ParamReqOrder param, ServerData.Option option, User user) {
        EstimCostInfo estimate = new EstimCostInfo();
        estimate.setOrderoptionid(option.id);
        estimate.setOptionname(option.name);
        estimate.setTariffname(option.tariff);
        estimate.setOptiondescruser(option.description);
        estimate.setAlterOptionUserInfo(option.alternateInfo);
        estimate.setRequiredAddressTo(option.requiredAddressTo);
        List<Point> points = points(shortAddresses(param.getAddressList()));
        estimate.setFixedCost(option.fixed && points.size() > 1);
        List<FeatureInfo> features = FeatureInfo.createCopy(option.features);
        for (FeatureInfo feature : features)
            feature.setValue(chosen(param, feature.getIdx()));
        estimate.setFeatureInfoList(features);
        CouponInfo coupon = coupon(user, param.getCouponid());
        if (points.size() > 1 || !option.requiredAddressTo)
            estimate.setCost(cost(option, km(points), param, coupon == null || expired(coupon) ? null : coupon));
        BonusInfo bonus = new BonusInfo();
        bonus.setBonusPayEnabled(user.bonus > 0);
        bonus.setBonusPayInfo("Up to " + user.bonus + " can be paid with bonuses");
        bonus.setBonusPayErrorMsg(user.bonus > 0 ? null : "There are no bonuses yet");
        bonus.setBonusAccInfo(data.bonusPercent + "% of the cost comes back as bonuses");
        estimate.setBonusInfo(bonus);
        return estimate;
    }

    private static double cost(ServerData.Option option, double km, ParamReqOrder param, CouponInfo coupon) {
        double cost = option.base + option.perKm * km;
        for (FeatureInfo feature : option.features)
            if (chosen(param, feature.getIdx()) != null)
                cost += feature.getCost().doubleValue();
        if (coupon != null)
            cost -= coupon.getNominal();
        return Math.max(0, Math.round(cost));
    }

    /** TRUE when the order asks for the feature, null when not. */
    private static Boolean chosen(ParamReqOrder param, int featureIdx) {
        if (param.getFeatureInfoList() != null)
            for (FeatureInfo feature : param.getFeatureInfoList())
                if (feature.getIdx() == featureIdx && Boolean.TRUE.equals(feature.getValue()))
                    return Boolean.TRUE;
        return null;
    }

    private List<AutoInfo> nearestAutos(Point from) {
        List<AutoInfo> autos = new ArrayList<>();
        for (AutoInfo auto : data.autos)
            if (free(auto) && km(auto.getCoord(), from) <= 10)
                autos.add(onTheWay(auto, from));
        autos.sort(Comparator.comparingDouble(AutoInfo::getDistance));
        return autos;
    }

    /** A copy of the auto with its distance (km) to the point and the minutes it needs at 30 km/h. */
    private AutoInfo onTheWay(AutoInfo auto, Point to) {
        AutoInfo copy = mapper.convertValue(auto, AutoInfo.class);
        double km = km(auto.getCoord(), to);
        copy.setDistance(Math.round(km * 100) / 100.0);
        copy.setWaiting((int) Math.ceil(km * 2) + 1);
        return copy;
    }

    private boolean free(AutoInfo auto) {
        for (Order order : orders.values())
            if (order.autoIdx != null && order.autoIdx == auto.getIdx() && in(order, 2, 3, 4, 5))
                return false;
        return true;
    }

    private DistrictInfo district(int idx) {
        for (DistrictInfo district : data.districts)
            if (district.getIdx() == idx)
                return district;
        return null;
    }

    private static boolean inside(DistrictInfo district, Point point) {
        return point.getLat() >= district.getBound_latsw() && point.getLat() <= district.getBound_latne()
                && point.getLon() >= district.getBound_lonsw() && point.getLon() <= district.getBound_lonne();
    }

    /** The first option when none is named. */
    private ServerData.Option option(Integer id) {
        for (ServerData.Option option : data.options)
            if (id == null || option.id == id)
                return option;
        return null;
    }

    private AutoInfo auto(Integer idx) {
        for (AutoInfo auto : data.autos)
            if (idx != null && auto.getIdx() == idx)
                return auto;
        return null;
    }

    private static CardBindInfo card(User user, String bindingId) {
        for (CardBindInfo card : user.cards)
            if (card.getBindingId().equals(bindingId))
                return card;
        return null;
    }

    private static CouponInfo coupon(User user, Long idx) {
        for (CouponInfo coupon : user.coupons)
            if (coupon.getIdx().equals(idx))
                return coupon;
        return null;
    }

    private static boolean expired(CouponInfo coupon) {
        return coupon.getDateEnd() != null && coupon.getDateEnd().before(new Date());
    }

    private static boolean isPoint(ServerData.Address address) {
        return address.getType().equals("building") || address.getType().equals("place");
    }

    private static ParamRespAddressList addressList(List<? extends RespAddressInfo> found, int limit) {
        ParamRespAddressList resp = new ParamRespAddressList();
        resp.setAdrlist(new ArrayList<>(limit > 0 && found.size() > limit ? found.subList(0, limit) : found));
        return resp;
    }

    /** The order's addresses as the server describes them: a Lime address by its idx, others by their point. */
    private List<ShortAddressInfo> shortAddresses(List<SerializedAddress> addresses) {
        List<ShortAddressInfo> list = new ArrayList<>();
        if (addresses != null)
            for (SerializedAddress address : addresses) {
                if (address == null)
                    continue;
                ShortAddressInfo info = new ShortAddressInfo();
                info.setSerAddress(address);
                if (address instanceof SerializedLimeAddress) {
                    for (ServerData.Address known : data.addresses)
                        if (known.getType().equals(address.getType()) && known.getIdx() == ((SerializedLimeAddress) address).getIdx()) {
                            info.setAddress(known.getFirstLine());
                            info.setCoord(known.getCoords());
                        }
                } else if (address instanceof SerializedGeoAddress) {
                    SerializedGeoAddress geo = (SerializedGeoAddress) address;
                    info.setAddress(geo.getStreet() != null ? geo.getStreet() + " " + geo.getBuilding()
                            : geo.getPlace() != null ? geo.getPlace() : geo.getCity());
                    info.setCoord(new Point(geo.getLatitude(), geo.getLongitude()));
                } else if (address instanceof SerializedMapAddress) {
                    SerializedMapAddress map = (SerializedMapAddress) address;
                    info.setCoord(new Point(map.getLatitude(), map.getLongitude()));
                    info.setAddress(map.getComment() != null ? map.getComment() : map.getLatitude() + ", " + map.getLongitude());
                } else if (address instanceof SerializedCustomAddress) {
                    SerializedCustomAddress custom = (SerializedCustomAddress) address;
                    info.setCoord(new Point(custom.getLatitude(), custom.getLongitude()));
                    info.setAddress(custom.getComment() != null ? custom.getComment() : custom.getLatitude() + ", " + custom.getLongitude());
                }
                list.add(info);
            }
        return list;
    }

    private static List<Point> points(List<ShortAddressInfo> addresses) {
        List<Point> points = new ArrayList<>();
        if (addresses != null)
            for (ShortAddressInfo address : addresses)
                points.add(address.getCoord());
        return points;
    }

    private static double km(List<Point> route) {
        double km = 0;
        for (int i = 1; i < route.size(); i++)
            if (route.get(i - 1) != null && route.get(i) != null)
                km += km(route.get(i - 1), route.get(i));
        return km;
    }

    static double km(Point a, Point b) {
        double dLat = Math.toRadians(b.getLat() - a.getLat());
        double dLon = Math.toRadians(b.getLon() - a.getLon());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.getLat())) * Math.cos(Math.toRadians(b.getLat())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** A drawing of the auto in its colour. */
    private static byte[] picture(AutoInfo auto, int width, int height) {
        Color color;
        try {
            color = (Color) Color.class.getField(auto.getAuto_color().toUpperCase()).get(null);
        } catch (Exception e) {
            color = Color.GRAY;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, width, height);
        g.setColor(color);
        g.fillRoundRect(width / 10, height / 3, width * 8 / 10, height / 3, height / 8, height / 8);
        g.fillRect(width / 4, height / 5, width / 2, height / 4);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(width / 5, height * 3 / 5, height / 5, height / 5);
        g.fillOval(width * 4 / 5 - height / 5, height * 3 / 5, height / 5, height / 5);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    private static ParamRespSucces ok(String message) {
        return new ParamRespSucces(true, message);
    }

    private static ParamRespSucces fail(String message) {
        return new ParamRespSucces(false, message);
    }
}
