// Stand-in for the taxi company's server (its real backend can't be had): the work behind each
// request type. State lives in memory in one JSONObject seeded from stubs/server/seed.json; lists,
// sums, balances and statistics are computed from what the calls have kept.
package companyserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle runs each request under this object's lock, maps its type to a method, and turns a thrown
 * No into a reply carrying that status and message, so any failed must check ends the request. A
 * trip's travel_status moves from 0 (offered on a free driver's poll) to 9 on accept, 3 on
 * arrival, 2 on boarding and 5 on completion, or to 8 on rejection and 4 on cancel. Office and
 * passenger actions queue replies in the driver's events array, and poll hands back the oldest
 * before anything else.
 */
final class Office {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    static final String[] EXPENSE_KEYS = {"expense_id", "expense_date", "expense_amount", "expense_type_id", "recurrent", "notes", "fromdate", "todate"};

    final JSONObject db;
    final Random random = new Random();
    boolean cardsApproved;
    String base = "";

    /** A refused request: its status and message are the reply. */
    static final class No extends Exception {
        final int status;
        No(int status, String message) { super(message); this.status = status; }
    }

    Office(JSONObject seed) throws JSONException {
        db = seed;
        db.put("trips", new JSONObject()).put("next_id", 1000);
        for (String k : new String[] {"expenses", "street_rides", "targets", "shifts", "invitations"}) db.put(k, new JSONArray());
        for (JSONObject d : list(db.optJSONArray("drivers"))) {
            d.put("status", "F").put("trip_id", "").put("shift_id", "").put("events", new JSONArray());
            if (!d.has("recharges")) d.put("recharges", new JSONArray());
            if ("IN".equals(d.optString("shift"))) startShift(d); else d.put("shift", "OUT");
        }
    }

    synchronized Object handle(String type, Map<String, String> q) throws Exception {
        try {
            switch (type) {
                case "driver_login": return login(q);
                case "driver_account_details": return signupAccount(q);
                case "driver_personal_details": return signupPersonal(q);
                case "driver_taxi_details": return signupTaxi(q);
                case "resend_otp": return resendOtp(q);
                case "sub_model_details": return msg(1, "").put("detail", db.optJSONArray("models"));
                case "driver_location_history": return poll(q);
                case "driver_reply": return reply(q);
                case "reject_trip": return reject(q);
                case "get_trip_detail": return tripDetail(q);
                case "driver_arrived": return arrived(q);
                case "driver_status_update": return statusUpdate(q);
                case "complete_trip": return complete(q);
                case "driver_coming_trips": return comingTrips(q);
                case "driver_canceltrip": return cancelledTrips(q);
                case "driver_shift_status": return shift(q);
                case "nearest_driver_list": return nearest(q);
                case "assignedtaxi_list": return assignedTaxi(q);
                case "tell_to_friend_by_sms": case "tell_to_friend_by_email": return invite(type, q);
                case "driver_completed_journey_monthwise": case "driver_completed_journey_datewise": return history(type, q);
                case "driver_sales_datewise_details": return salesDay(q);
                case "driver_sales_weekwise_details": case "driver_expense_weekwise_details": return week(type, q);
                case "driver_sales_monthwise_details": case "driver_expense_monthwise_details": return month(type, q);
                case "driver_sales_datewise_summary": case "driver_sales_weekwise_summary": case "driver_sales_monthwise_summary": return summary(type, q);
                case "driver_expense_datewise_details": return expenseDay(q);
                case "add_expense": case "edit_expense": return saveExpense(type, q);
                case "delete_expense": return deleteExpense(q);
                case "save_target": return saveTarget(q);
                case "get_target": return getTarget(q);
                case "add_street_pickup": return streetRide(q);
                case "driver_recharge_history": return recharges(me(q, "driver_id"), "");
                case "driver_recharge_api": return recharge(q);
                case "dynamic_page": return page(q);
                case "driver_statistics": return statistics(q);
                case "book_trip": return bookTrip(q);
                case "passenger_cancel": return passengerCancel(q);
                case "office_logout": return officeLogout(q);
                case "office_clear_trip": return officeClearTrip(q);
                case "rate_trip": return rateTrip(q);
                default: return msg(0, "Unknown request type: " + type);
            }
        } catch (No no) {
            return msg(no.status, no.getMessage());
        }
    }

    // ---- account ----

    private JSONObject login(Map<String, String> q) throws Exception {
        JSONObject d = byEmail(g(q, "email"));
        must(d != null && d.optString("password").equals(g(q, "password")), 0, "Invalid e-mail or password");
        must(!d.has("signup"), 0, "Please finish your registration first");
        d.put("deviceid", g(q, "deviceid"));
        return msg(1, "Welcome back").put("detail", profile(d));
    }

    JSONObject profile(JSONObject d) throws JSONException {
        JSONObject t = taxi(d), me = pick(d, "email", "id", "lastname", "name", "salutation", "phone", "org_password:password");
        me.put("profile_picture", base + "picture/" + d.optString("id") + ".png");
        return new JSONObject().put("driver_details", new JSONArray().put(me))
                .put("account_balance", d.optString("account_balance")).put("min_driver_acc_balance", d.optString("min_driver_acc_balance"))
                .put("site_currency", db.optString("site_currency")).put("taxi_id", t.optString("taxi_id")).put("company_id", t.optString("company_id"))
                .put("noimage_base", base + "picture/noimage.png").put("driver_shift", d.optString("shift"))
                .put("shiftupdate_id", d.optString("shift_id")).put("status", d.optString("status")).put("trip_id", d.optString("trip_id")).put("lang", "en");
    }

    private JSONObject signupAccount(Map<String, String> q) throws Exception {
        String email = g(q, "email");
        must(email.matches(EMAIL), 0, "Please enter a valid e-mail address");
        must(g(q, "password").length() >= 6, 0, "The password needs at least 6 characters");
        JSONObject d = byEmail(email);
        must(d == null || d.has("signup"), 2, "This e-mail address is already registered");
        if (d == null) {
            d = new JSONObject().put("id", id()).put("email", email).put("salutation", "").put("name", "").put("lastname", "")
                    .put("account_balance", "0.00").put("min_driver_acc_balance", db.optString("new_driver_min_balance"))
                    .put("latitude", "").put("longitude", "").put("shift", "OUT").put("shift_id", "").put("status", "F").put("trip_id", "")
                    .put("events", new JSONArray()).put("recharges", new JSONArray());
            db.optJSONArray("drivers").put(d);
        }
        d.put("phone", g(q, "phone")).put("password", g(q, "password")).put("deviceid", g(q, "deviceid")).put("signup", "account");
        newOtp(d);
        return msg(3, "A one-time password was sent to " + email).put("detail", new JSONObject().put("email", email));
    }

    private JSONObject signupPersonal(Map<String, String> q) throws Exception {
        JSONObject d = byEmail(g(q, "email"));
        must(d != null && d.has("signup"), 0, "No registration is waiting for this e-mail address");
        must(d.optString("otp").equals(g(q, "otp")), -5, "The one-time password is wrong");
        must(!g(q, "firstname").isEmpty(), 0, "Please enter your first name");
        String sal = g(q, "salutation");
        d.put("salutation", sal.equals("null") ? "" : sal).put("name", g(q, "firstname")).put("lastname", g(q, "lastname"))
                .put("referral_code", g(q, "referral_code")).put("picture_png", g(q, "profile_picture").replaceAll("\\s", "")).put("signup", "personal");
        return msg(1, "Your personal details are saved");
    }

    private JSONObject signupTaxi(Map<String, String> q) throws Exception {
        JSONObject d = byEmail(g(q, "email")), m = null;
        must(d != null && "personal".equals(d.optString("signup")), -1, "Please finish the earlier steps first");
        for (JSONObject x : list(db.optJSONArray("models"))) if (x.optString("model_name").equalsIgnoreCase(g(q, "taxi_model"))) m = x;
        must(m != null, 0, "Please choose a taxi model");
        String plate = g(q, "plate_no");
        must(!plate.isEmpty(), 0, "Please enter the plate number");
        for (JSONObject x : list(db.optJSONArray("drivers"))) must(!plate.equalsIgnoreCase(taxi(x).optString("taxi_no")), 0, "This plate number is already registered");
        JSONObject t = pick(m, "model_name", "taxi_capacity", "taxi_speed", "max_luggage").put("taxi_id", id())
                .put("company_id", db.optString("company_id")).put("taxi_no", plate).put("taxi_company", g(q, "taxi_company"));
        d.put("taxi", t).put("tvdlno", g(q, "tvdlno")).put("bank_name", g(q, "bank_name")).put("bank_account_no", g(q, "bank_account_no"));
        d.remove("signup");
        return msg(1, "Your registration is complete").put("detail", profile(d));
    }

    private JSONObject resendOtp(Map<String, String> q) throws Exception {
        JSONObject d = byEmail(g(q, "email"));
        if (d == null || !d.has("signup")) return new JSONObject().put("status", 0).put("result", "No registration is waiting for this e-mail address");
        newOtp(d);
        return new JSONObject().put("status", 4).put("result", "A new one-time password was sent to " + d.optString("email"));
    }

    private void newOtp(JSONObject d) throws JSONException {
        String otp = String.format(Locale.US, "%04d", random.nextInt(10000));
        d.put("otp", otp);
        System.out.println("[company server] OTP for " + d.optString("email") + ": " + otp);
    }

    // ---- trips ----

    private JSONObject poll(Map<String, String> q) throws Exception {
        JSONObject d = driver(g(q, "driver_id"));
        must(d != null, -4, "Unknown driver");
        String[] pts = g(q, "locations").split("\\|");
        String[] last = pts[pts.length - 1].split(",");
        if (last.length == 2 && !Double.isNaN(num(last[0])) && !Double.isNaN(num(last[1]))) d.put("latitude", last[0].trim()).put("longitude", last[1].trim());
        JSONObject t = trip(g(q, "trip_id"));
        if (t != null && mine(t, d) && "2".equals(t.optString("travel_status")) && !g(q, "locations").isEmpty()) t.put("path", t.optString("path") + g(q, "locations"));
        if ("F".equals(g(q, "status"))) closeFinished(d);
        JSONArray events = d.optJSONArray("events");
        if (events.length() > 0) return (JSONObject) events.remove(0);
        must("IN".equals(d.optString("shift")), -3, "You are not on shift");
        if ("F".equals(d.optString("status")))
            for (JSONObject o : trips(d)) if ("0".equals(o.optString("travel_status"))) return offer(o, d);
        return msg(1, "Location updated");
    }

    private JSONObject offer(JSONObject t, JSONObject d) throws JSONException {
        String away = "0.00";
        if (!d.optString("latitude").isEmpty()) away = money(km(d, "latitude", "longitude", t, "pickup_latitude", "pickup_longitude"));
        JSONObject booking = pick(t, "pickupplace:pickup_location", "drop:drop_location", "pickup_time", "passenger_phone", "passenger_id",
                "passenger_name", "bookedby", "cityname", "profile_image:passenger_image").put("distance_away", away);
        JSONObject details = pick(t, "passengers_log_id:trip_id", "notes", "no_passenger:no_passengers", "fixedprice")
                .put("notification_time", Integer.parseInt(db.optString("notification_time", "30"))).put("booking_details", booking);
        return msg(5, "New trip request").put("trip_details", details);
    }

    private JSONObject reply(Map<String, String> q) throws Exception {
        JSONObject t = trip(g(q, "pass_logid")), d = driver(g(q, "driver_id"));
        must(t != null && d != null && mine(t, d), 0, "Unknown trip");
        String ts = t.optString("travel_status");
        if ("A".equals(g(q, "driver_reply"))) {
            must(!"4".equals(ts), 7, "The passenger cancelled this trip");
            must("0".equals(ts), 5, "This trip request was already answered");
            closeFinished(d);
            t.put("travel_status", "9").put("accepted_time", now()).put("taxi_id", g(q, "taxi_id")).put("company_id", g(q, "company_id"));
            if ("1".equals(t.optString("bookedby"))) d.put("status", "B").put("trip_id", t.optString("trip_id"));
            JSONObject detail = new JSONObject().put("trip_id", t.optString("trip_id"))
                    .put("driverdetails", pick(t, "drop_location", "approx_fare", "fixedprice"));
            return msg(1, "You accepted the trip").put("detail", detail);
        }
        must("C".equals(g(q, "driver_reply")), 0, "Unknown reply");
        must(!"2".equals(ts), 0, "The passenger is on board: the trip can't be cancelled");
        must("9".equals(ts) || "3".equals(ts), 0, "This trip can't be cancelled");
        cancel(t, "driver");
        return msg(3, "The trip is cancelled");
    }

    private JSONObject reject(Map<String, String> q) throws Exception {
        JSONObject t = trip(g(q, "trip_id")), d = driver(g(q, "driver_id"));
        must(t != null && d != null && mine(t, d), 8, "Unknown trip");
        must(!"4".equals(t.optString("travel_status")), 7, "The passenger cancelled this trip");
        must("0".equals(t.optString("travel_status")), 8, "This trip request was already answered");
        t.put("travel_status", "8").put("reject_type", g(q, "reject_type")).put("reason", g(q, "reason")).put("rejected_time", now());
        return msg(6, "Request is rejected");
    }

    private JSONObject tripDetail(Map<String, String> q) throws Exception {
        JSONObject t = trip(g(q, "trip_id"));
        must(t != null, 0, "Unknown trip");
        JSONObject d = driver(t.optString("driver_id")), x = taxi(d);
        JSONObject detail = pick(t, "trip_id", "passenger_name", "current_location:pickup_location", "drop_location", "pickup_latitude",
                "pickup_longitude", "drop_latitude", "drop_longitude", "travel_status", "notes", "passenger_phone", "passenger_image",
                "pickup_time", "no_passengers", "amt:fare", "distance", "waiting_hour", "fixedprice", "approx_fare", "bookedby");
        return msg(1, "").put("detail", detail.put("driver_latitute", d.optString("latitude")).put("driver_longtitute", d.optString("longitude"))
                .put("driver_status", d.optString("status")).put("driver_image", base + "picture/" + d.optString("id") + ".png")
                .put("driver_name", cap(d.optString("name") + " " + d.optString("lastname")).trim()).put("taxi_number", x.optString("taxi_no"))
                .put("job_ref", "JOB-" + t.optString("trip_id")).put("payment_type", "Cash"));
    }

    private JSONObject arrived(Map<String, String> q) throws Exception {
        JSONObject t = trip(g(q, "trip_id"));
        must(t != null && !"4".equals(t.optString("travel_status")), -1, "This trip was cancelled");
        must("9".equals(t.optString("travel_status")), 0, "The trip is not on the way to the pickup");
        t.put("travel_status", "3").put("arrived_time", now());
        driver(t.optString("driver_id")).put("status", "B").put("trip_id", t.optString("trip_id"));
        return msg(1, "The passenger knows you have arrived");
    }

    private JSONObject statusUpdate(Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        if (!Double.isNaN(num(g(q, "latitude"))) && !Double.isNaN(num(g(q, "longitude")))) d.put("latitude", g(q, "latitude")).put("longitude", g(q, "longitude"));
        if ("F".equals(g(q, "status"))) {
            d.put("status", "F").put("trip_id", "");
            closeFinished(d);
            return msg(1, "You are free");
        }
        JSONObject t = trip(g(q, "trip_id"));
        must("A".equals(g(q, "status")) && t != null && mine(t, d) && "3".equals(t.optString("travel_status")), 0, "The passenger can't board this trip now");
        t.put("travel_status", "2").put("onboard_time", now());
        d.put("status", "A").put("trip_id", t.optString("trip_id"));
        return msg(1, "The passenger is on board");
    }

    private JSONObject complete(Map<String, String> q) throws Exception {
        JSONObject t = trip(g(q, "trip_id"));
        must(t != null && !"4".equals(t.optString("travel_status")), -1, "This trip was cancelled");
        JSONObject d = driver(t.optString("driver_id")), rules = db.optJSONObject("fare");
        if (!"5".equals(t.optString("travel_status"))) {
            must("2".equals(t.optString("travel_status")), 0, "The passenger is not on board");
            double km = num(g(q, "distance")), hours = num(g(q, "waiting_hour"));
            if (!(km > 0)) km = pathKm(t.optString("path"));
            if (!(hours > 0)) hours = 0;
            double flag = num(rules.optString("base_fare")), byKm = num(rules.optString("per_km")) * km, waiting = num(rules.optString("per_waiting_hour")) * hours;
            double fare = flag + byKm + waiting;
            if (!"0".equals(t.optString("fixedprice"))) { fare = num(t.optString("fixedprice")); flag = fare; byKm = 0; waiting = 0; }
            double share = round(fare * num(rules.optString("company_share_percent")) / 100);
            d.put("account_balance", money(num(d.optString("account_balance")) - share));
            if (!g(q, "drop_location").isEmpty()) t.put("drop_location", g(q, "drop_location"));
            if (!Double.isNaN(num(g(q, "drop_latitude"))) && num(g(q, "drop_latitude")) != 0) t.put("drop_latitude", g(q, "drop_latitude")).put("drop_longitude", g(q, "drop_longitude"));
            t.put("travel_status", "5").put("completed_time", now()).put("distance", money(km)).put("waiting_hour", money(hours))
                    .put("base_fare", money(flag)).put("distance_fare", money(byKm)).put("waiting_fare", money(waiting))
                    .put("fare", money(fare)).put("company_share", money(share));
            d.put("status", "F").put("trip_id", "");
        }
        JSONObject detail = pick(t, "trip_id", "pickup_location", "drop_location", "distance", "waiting_hour", "base_fare", "distance_fare",
                "waiting_fare", "fare", "company_share", "fixedprice");
        return msg(4, "The trip is complete").put("detail", detail.put("fare_type", "0".equals(t.optString("fixedprice")) ? "0" : "1")
                .put("driver_account_balance", d.optString("account_balance")).put("site_currency", db.optString("site_currency")));
    }

    private JSONObject comingTrips(Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        List<JSONObject> ongoing = new ArrayList<>(), upcoming = new ArrayList<>();
        for (JSONObject t : trips(d)) {
            String ts = t.optString("travel_status");
            JSONObject row = pick(t, "passenger_name", "passengers_log_id:trip_id", "pickup_location", "drop_location", "pickup_latitude",
                    "pickup_longitude", "drop_latitude", "drop_longitude", "travel_status", "distance", "waiting_hour", "approx_fare",
                    "fixedprice", "pickuptime:pickup_time", "pickup_time", "no_passengers", "bookedby", "notes");
            if ("9".equals(ts) && "2".equals(t.optString("bookedby")) && t.optString("pickup_time").compareTo(now()) > 0) upcoming.add(row);
            else if ("9".equals(ts) || "3".equals(ts) || "2".equals(ts) || "5".equals(ts) && !t.has("closed")) ongoing.add(row);
        }
        int start = Math.max(0, (int) num(g(q, "start"), 0)), limit = (int) num(g(q, "limit"), 10);
        ongoing = ongoing.subList(Math.min(start, ongoing.size()), Math.min(start + limit, ongoing.size()));
        upcoming = upcoming.subList(Math.min(start, upcoming.size()), Math.min(start + limit, upcoming.size()));
        JSONObject detail = new JSONObject().put("ongoing_journey", ongoing.isEmpty() ? "No ongoing trips" : new JSONArray(ongoing))
                .put("upcoming_journey", upcoming.isEmpty() ? "No upcoming trips" : new JSONArray(upcoming));
        return new JSONObject().put("ongoing_status", ongoing.isEmpty() ? 0 : 1).put("upcoming_status", upcoming.isEmpty() ? 0 : 1)
                .put("message", "").put("detail", detail);
    }

    private JSONObject cancelledTrips(Map<String, String> q) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject t : trips(me(q, "driver_id")))
            if ("4".equals(t.optString("travel_status")) && t.has("accepted_time"))
                rows.put(pick(t, "trip_id", "passenger_name", "pickup_location", "drop_location", "pickup_time", "cancelled_by", "cancelled_time"));
        must(rows.length() > 0, 0, "You have no cancelled trips");
        return msg(1, "").put("detail", rows);
    }

    /** Cancels a trip (by "driver", "passenger" or "office") and frees its driver if it was his current trip. */
    private void cancel(JSONObject t, String by) throws JSONException {
        t.put("travel_status", "4").put("cancelled_by", by).put("cancelled_time", now());
        JSONObject d = driver(t.optString("driver_id"));
        if (d.optString("trip_id").equals(t.optString("trip_id"))) d.put("status", "F").put("trip_id", "");
    }

    /** A completed trip stays listed as "fare pending" until its driver is free again. */
    private void closeFinished(JSONObject d) throws JSONException {
        for (JSONObject t : trips(d)) if ("5".equals(t.optString("travel_status"))) t.put("closed", "1");
    }

    // ---- shift, drivers, taxi, invitations ----

    private JSONObject shift(Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        if ("IN".equals(g(q, "shiftstatus"))) {
            if (!"IN".equals(d.optString("shift"))) {
                must(num(d.optString("account_balance")) >= num(d.optString("min_driver_acc_balance")), 0,
                        "Your credit is below the minimum balance: please add credit first");
                startShift(d);
            }
            return msg(1, "You are online").put("detail", new JSONObject().put("update_id", d.optString("shift_id")));
        }
        must(!"B".equals(d.optString("status")) && !"A".equals(d.optString("status")), 2, "You can't go offline during a trip");
        must("IN".equals(d.optString("shift")), 0, "You are not on shift");
        endShift(d);
        closeFinished(d);
        return msg(1, "You are offline");
    }

    private void startShift(JSONObject d) throws JSONException {
        String id = id();
        db.optJSONArray("shifts").put(new JSONObject().put("update_id", id).put("driver_id", d.optString("id")).put("in_time", now()).put("out_time", ""));
        d.put("shift", "IN").put("shift_id", id);
    }

    private void endShift(JSONObject d) throws JSONException {
        for (JSONObject s : list(db.optJSONArray("shifts"))) if (s.optString("update_id").equals(d.optString("shift_id"))) s.put("out_time", now());
        d.put("shift", "OUT").put("shift_id", "");
    }

    private JSONObject nearest(Map<String, String> q) throws Exception {
        JSONObject me = me(q, "driver_id");
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject d : list(db.optJSONArray("drivers")))
            if ((d == me || "IN".equals(d.optString("shift"))) && !Double.isNaN(num(d.optString("latitude"))) && !Double.isNaN(num(d.optString("longitude"))))
                near.add(d);
        must(!near.isEmpty(), 0, "No drivers are on shift near you");
        if (!Double.isNaN(num(me.optString("latitude")))) near.sort(Comparator.comparingDouble(d -> km(me, "latitude", "longitude", d, "latitude", "longitude")));
        JSONArray rows = new JSONArray();
        for (JSONObject d : near)
            rows.put(pick(d, "latitude", "longitude").put("driver_name", cap(d.optString("name") + " " + d.optString("lastname")).trim())
                    .put("taxi_no", taxi(d).optString("taxi_no")).put("you", d == me ? "1" : "0"));
        return msg(1, "").put("detail", rows);
    }

    private JSONObject assignedTaxi(Map<String, String> q) throws Exception {
        JSONObject t = taxi(me(q, "driver_id"));
        must(t.length() > 0, 0, "No taxi is assigned to you");
        return msg(1, "").put("detail", new JSONArray().put(t));
    }

    private JSONObject invite(String type, Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        boolean mail = type.endsWith("email");
        String to = g(q, mail ? "email" : "phone");
        if (mail) must(to.matches(EMAIL), -3, "Please enter a valid e-mail address");
        else must(to.matches("[0-9+ ()-]+") && to.replaceAll("\\D", "").length() >= 6, 0, "Please enter a valid phone number");
        for (JSONObject i : list(db.optJSONArray("invitations")))
            must(!(i.optString("driver_id").equals(d.optString("id")) && i.optString("to").equalsIgnoreCase(to)), 0, "You have already invited " + to);
        db.optJSONArray("invitations").put(new JSONObject().put("driver_id", d.optString("id")).put("channel", mail ? "email" : "sms").put("to", to).put("date", now()));
        return msg(1, "Your invitation was sent to " + to);
    }

    // ---- history, sales, expenses, targets, street rides ----

    private JSONObject history(String type, Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        boolean monthly = type.contains("monthwise");
        LocalDate from = monthly ? monthStart(q) : day(g(q, "date")), to = monthly ? from.plusMonths(1).minusDays(1) : from;
        must(from != null, 0, "Invalid date");
        JSONArray days = new JSONArray();
        JSONObject group = null;
        for (JSONObject t : trips(d)) {
            LocalDate on = day(t.optString("pickup_time"));
            if (!"5".equals(t.optString("travel_status")) || on.isBefore(from) || on.isAfter(to)) continue;
            if (group == null || !group.optString("trip_Date").equals(on.toString()))
                days.put(group = new JSONObject().put("trip_Date", on.toString()).put("trip_details", new JSONArray()));
            group.optJSONArray("trip_details").put(pick(t, "trip_id", "pickup_time", "place:pickup_location", "drop_location", "fare"));
        }
        must(days.length() > 0, 0, monthly ? "You have no completed trips in this month" : "You have no completed trips on this day");
        return msg(1, "").put("site_currency", db.optString("site_currency")).put("detail", days);
    }

    /** Sales of one driver: app trips (booktype "0") or street rides ("2") whose day is in [from, to] (null = open end). */
    private List<JSONObject> sales(JSONObject d, String booktype, LocalDate from, LocalDate to) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        if ("2".equals(booktype)) {
            for (JSONObject r : list(db.optJSONArray("street_rides")))
                if (r.optString("driver_id").equals(d.optString("id")) && within(r.optString("travel_date"), from, to))
                    rows.add(pick(r, "pickup_time:travel_date", "passengers_log_id:ride_id", "pickup_location", "drop_location", "rating", "amt", "distance"));
        } else {
            for (JSONObject t : trips(d))
                if ("5".equals(t.optString("travel_status")) && within(t.optString("pickup_time"), from, to))
                    rows.add(pick(t, "pickup_time", "passengers_log_id:trip_id", "pickup_location", "drop_location", "rating", "amt:fare", "distance"));
        }
        rows.sort(Comparator.comparing(r -> r.optString("pickup_time")));
        return rows;
    }

    private List<JSONObject> expenses(JSONObject d, String typeId, LocalDate from, LocalDate to) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : list(db.optJSONArray("expenses")))
            if (e.optString("driver_id").equals(d.optString("id")) && (typeId.isEmpty() || typeId.equals(e.optString("expense_type_id")))
                    && within(e.optString("expense_date"), from, to)) rows.add(e);
        rows.sort(Comparator.comparing(r -> r.optString("expense_date")));
        return rows;
    }

    private JSONObject salesDay(Map<String, String> q) throws Exception {
        LocalDate on = day(g(q, "date"));
        must(on != null, 0, "Invalid date");
        List<JSONObject> rows = page(sales(me(q, "driver_id"), g(q, "booktype"), on, on), q);
        must(!rows.isEmpty(), 0, "No sales on this day");
        return msg(1, "").put("detail", new JSONArray(rows));
    }

    private JSONObject expenseDay(Map<String, String> q) throws Exception {
        LocalDate on = day(g(q, "date"));
        must(on != null, 0, "Invalid date");
        JSONArray rows = new JSONArray();
        for (JSONObject e : page(expenses(me(q, "driver_id"), g(q, "expense_type_id"), on, on), q)) rows.put(pick(e, EXPENSE_KEYS));
        must(rows.length() > 0, 0, "No expenses on this day");
        return msg(1, "").put("detail", rows);
    }

    /** One row per day from startdate to enddate: expense_day (label), date, total_amt. */
    private JSONObject week(String type, Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        LocalDate from = day(g(q, "startdate")), to = day(g(q, "enddate"));
        must(from != null && to != null && !to.isBefore(from) && !to.isAfter(from.plusDays(31)), 0, "Invalid dates");
        JSONArray rows = new JSONArray();
        for (LocalDate on = from; !on.isAfter(to); on = on.plusDays(1)) {
            double sum = type.contains("sales") ? sum(sales(d, g(q, "booktype"), on, on), "amt") : sum(expenses(d, g(q, "expense_type_id"), on, on), "expense_amount");
            rows.put(new JSONObject().put("expense_day", on.format(DateTimeFormatter.ofPattern("EEEE, d MMM", Locale.ENGLISH)))
                    .put("date", on.toString()).put("total_amt", money(sum)));
        }
        return msg(1, "").put("detail", rows);
    }

    /** detail.saleslist: one total per week group of the month (1-7, 8-14, 15-21, 22-28, 29-end); status 0 for a month with nothing. */
    private JSONObject month(String type, Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        LocalDate first = monthStart(q);
        must(first != null, 0, "Invalid month");
        JSONArray weeks = new JSONArray();
        double total = 0;
        for (int s = 1; s <= first.lengthOfMonth(); s += 7) {
            LocalDate from = first.withDayOfMonth(s), to = first.withDayOfMonth(Math.min(s + 6, first.lengthOfMonth()));
            double sum = type.contains("sales") ? sum(sales(d, g(q, "booktype"), from, to), "amt") : sum(expenses(d, g(q, "expense_type_id"), from, to), "expense_amount");
            total += sum;
            weeks.put(new JSONObject().put("startdate", from.toString()).put("enddate", to.toString()).put("total_amt", money(sum)));
        }
        must(total > 0, 0, type.contains("sales") ? "You have no sales in this month" : "You have no expenses in this month");
        return msg(1, "").put("detail", new JSONObject().put("saleslist", weeks).put("total_amt", money(total)));
    }

    private JSONObject summary(String type, Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        LocalDate from, to;
        if (type.contains("datewise")) from = to = day(g(q, "date"));
        else if (type.contains("weekwise")) { from = day(g(q, "startdate")); to = day(g(q, "enddate")); }
        else { from = monthStart(q); to = from == null ? null : from.plusMonths(1).minusDays(1); }
        must(from != null && to != null, 0, "Invalid dates");
        double flagger = sum(sales(d, "0", from, to), "amt"), street = sum(sales(d, "2", from, to), "amt");
        double petrol = sum(expenses(d, "1", from, to), "expense_amount"), food = sum(expenses(d, "2", from, to), "expense_amount"),
                rent = sum(expenses(d, "3", from, to), "expense_amount"), misc = sum(expenses(d, "4", from, to), "expense_amount");
        return msg(1, "").put("detail", new JSONObject().put("flagger_ride", money(flagger)).put("street_ride", money(street))
                .put("petrol", money(petrol)).put("food", money(food)).put("rent", money(rent)).put("misc", money(misc))
                .put("total_sales", money(flagger + street)).put("total_expense", money(petrol + food + rent + misc))
                .put("profit_loss", money(flagger + street - petrol - food - rent - misc)));
    }

    private JSONObject saveExpense(String type, Map<String, String> q) throws Exception {
        JSONObject d = me(q, "expense_driver_id"), e = null;
        double amount = num(g(q, "expense_amount"));
        must(amount > 0, 0, "Please enter a valid amount");
        must(g(q, "expense_type_id").matches("[1-4]"), 0, "Unknown expense type");
        LocalDate on = day(g(q, "expense_date")), from = day(g(q, "fromdate")), to = day(g(q, "todate"));
        must(on != null, 0, "Invalid date");
        boolean recurring = "1".equals(g(q, "recurring"));
        must(!recurring || from != null && to != null && !to.isBefore(from), 0, "Please choose the period of the recurring expense");
        if (type.startsWith("edit")) {
            for (JSONObject x : list(db.optJSONArray("expenses"))) if (x.optString("expense_id").equals(g(q, "expense_id")) && x.optString("driver_id").equals(d.optString("id"))) e = x;
            must(e != null, 0, "Unknown expense");
        } else db.optJSONArray("expenses").put(e = new JSONObject().put("expense_id", id()).put("driver_id", d.optString("id")));
        String time = e.optString("expense_date").length() == 19 ? e.optString("expense_date").substring(11) : now().substring(11);
        e.put("expense_date", on + " " + time).put("expense_amount", money(amount)).put("expense_type_id", g(q, "expense_type_id"))
                .put("notes", g(q, "notes")).put("recurrent", recurring ? "1" : "0")
                .put("fromdate", recurring ? from.toString() : "").put("todate", recurring ? to.toString() : "");
        return msg(1, type.startsWith("edit") ? "The expense is updated" : "The expense is saved");
    }

    private JSONObject deleteExpense(Map<String, String> q) throws Exception {
        JSONArray all = db.optJSONArray("expenses");
        for (int i = 0; i < all.length(); i++)
            if (all.optJSONObject(i).optString("expense_id").equals(g(q, "expense_id"))) {
                all.remove(i);
                return msg(1, "The expense is deleted");
            }
        throw new No(0, "Unknown expense");
    }

    private JSONObject saveTarget(Map<String, String> q) throws Exception {
        JSONObject d = me(q, "target_driver_id"), t = null;
        double amount = num(g(q, "target_amount"));
        must(amount > 0, 0, "Please enter a valid amount");
        LocalDate on = day(g(q, "target_date")), from = day(g(q, "fromdate")), to = day(g(q, "todate"));
        must(on != null, 0, "Invalid date");
        boolean recurring = "1".equals(g(q, "recurring"));
        must(!recurring || from != null && to != null && !to.isBefore(from), 0, "Please choose the period of the recurring target");
        for (JSONObject x : list(db.optJSONArray("targets"))) if (x.optString("target_id").equals(g(q, "target_id")) && x.optString("driver_id").equals(d.optString("id"))) t = x;
        if (t == null) db.optJSONArray("targets").put(t = new JSONObject().put("target_id", id()).put("driver_id", d.optString("id")));
        t.put("target_amount", money(amount)).put("target_date", on.toString()).put("recurrent", recurring ? "1" : "0")
                .put("fromdate", recurring ? from + " 00:00:00" : "").put("todate", recurring ? to + " 00:00:00" : "");
        return msg(1, "Your target is saved");
    }

    /** The latest saved target that covers the day: its own day, or a recurring period. */
    private JSONObject targetFor(JSONObject d, LocalDate on) {
        List<JSONObject> all = list(db.optJSONArray("targets"));
        Collections.reverse(all);
        for (JSONObject t : all)
            if (t.optString("driver_id").equals(d.optString("id")) && ("1".equals(t.optString("recurrent"))
                    ? within(on.toString(), day(t.optString("fromdate")), day(t.optString("todate"))) : t.optString("target_date").equals(on.toString())))
                return t;
        return null;
    }

    private JSONObject getTarget(Map<String, String> q) throws Exception {
        LocalDate on = day(g(q, "target_date"));
        must(on != null, 0, "Invalid date");
        JSONObject t = targetFor(me(q, "driver_id"), on);
        must(t != null, 0, "No target is set for this day");
        return msg(1, "").put("detail", new JSONArray().put(pick(t, "target_id", "target_amount", "recurrent", "fromdate", "todate", "target_date")));
    }

    private JSONObject streetRide(Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        double fare = num(g(q, "fare")), tips = num(g(q, "tips"), 0), km = num(g(q, "distance"), 0);
        must(fare > 0 && tips >= 0, 0, "Please enter a valid fare");
        String date = g(q, "travel_date");
        must(day(date) != null, 0, "Invalid date");
        db.optJSONArray("street_rides").put(new JSONObject().put("ride_id", id()).put("driver_id", d.optString("id"))
                .put("pickup_location", g(q, "pickup_location")).put("drop_location", g(q, "drop_location")).put("distance", money(km))
                .put("fare", money(fare)).put("tips", money(tips)).put("amt", money(fare + tips)).put("rating", "")
                .put("travel_date", date.length() >= 19 ? date.substring(0, 19) : date.substring(0, 10) + " 00:00:00"));
        return msg(1, "The street ride is saved");
    }

    // ---- credit ----

    private JSONObject recharges(JSONObject d, String message) throws JSONException {
        JSONArray past = new JSONArray(), h = d.optJSONArray("recharges");
        for (int i = h.length() - 1; i >= 0; i--) past.put(h.optJSONObject(i));
        return new JSONObject().put("status", past.length() > 0 ? 1 : 2).put("message", message.isEmpty() && past.length() == 0 ? "You have no recharges yet" : message)
                .put("total_balance_amt", d.optString("account_balance")).put("currency", db.optString("site_currency")).put("past_history", past);
    }

    private JSONObject recharge(Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id"), entry;
        double amount;
        if ("1".equals(g(q, "recharge_type"))) {
            JSONObject v = null;
            for (JSONObject x : list(db.optJSONArray("vouchers"))) if (x.optString("code").equalsIgnoreCase(g(q, "recharge_code"))) v = x;
            must(v != null, 2, "This voucher code is not valid");
            must(!v.has("used_by"), 3, "This voucher has already been used");
            v.put("used_by", d.optString("id")).put("used_date", now());
            amount = num(v.optString("amount"));
            entry = new JSONObject().put("recharge_type", "1").put("coupon_code", v.optString("code")).put("credit_card_no", "");
        } else {
            must("2".equals(g(q, "recharge_type")), -9, "Unknown recharge type");
            String no = g(q, "creditcard_no").replaceAll("[ -]", "");
            amount = num(g(q, "amount"));
            int month = (int) num(g(q, "expmonth"), 0), year = (int) num(g(q, "expyear"), 0);
            must(no.matches("\\d{12,19}") && amount > 0 && g(q, "creditcard_cvv").matches("\\d{3,4}") && month >= 1 && month <= 12
                    && !g(q, "name_on_card").isEmpty(), -2, "Please check the card details");
            must(!YearMonth.of(year, month).isBefore(YearMonth.now()), -2, "The card has expired");
            must(cardsApproved, 0, "The card was declined");
            entry = new JSONObject().put("recharge_type", "2").put("coupon_code", "").put("credit_card_no", "XXXX XXXX XXXX " + no.substring(no.length() - 4));
        }
        d.put("account_balance", money(num(d.optString("account_balance")) + amount));
        d.optJSONArray("recharges").put(entry.put("amount", money(amount)).put("transaction_id", "TX" + id()).put("recharge_date", now()));
        return recharges(d, "Your credit is now " + db.optString("site_currency") + " " + d.optString("account_balance"));
    }

    // ---- pages, statistics ----

    private Object page(Map<String, String> q) throws Exception {
        String html = db.optString(g(q, "pagename") + "_page");
        must(!html.isEmpty(), 0, "Unknown page");
        if (!g(q, "device_type").isEmpty()) return html;
        return msg(1, "").put("detail", new JSONObject().put("content", html));
    }

    private JSONObject statistics(Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        LocalDate today = LocalDate.now();
        int completed = 0, rejected = 0, cancelled = 0, rated = 0;
        double stars = 0;
        List<JSONObject> mine = trips(d);
        for (JSONObject t : mine) {
            String ts = t.optString("travel_status");
            if ("5".equals(ts)) completed++;
            if ("8".equals(ts)) rejected++;
            if ("4".equals(ts) && t.has("accepted_time")) cancelled++;
            if (!t.optString("rating").isEmpty()) { rated++; stars += num(t.optString("rating")); }
        }
        int street = sales(d, "2", null, null).size();
        double todays = sum(sales(d, "0", today, today), "amt") + sum(sales(d, "2", today, today), "amt");
        double total = sum(sales(d, "0", null, null), "amt") + sum(sales(d, "2", null, null), "amt");
        JSONObject target = targetFor(d, today);
        double goal = target == null ? 0 : num(target.optString("target_amount"));
        long minutes = 0;
        for (JSONObject s : list(db.optJSONArray("shifts")))
            if (s.optString("driver_id").equals(d.optString("id")))
                minutes += java.time.Duration.between(LocalDateTime.parse(s.optString("in_time"), DT),
                        s.optString("out_time").isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(s.optString("out_time"), DT)).toMinutes();
        return msg(1, "").put("detail", new JSONObject().put("today_goal", money(goal)).put("today_earnings", money(todays))
                .put("amount_left", money(Math.max(0, goal - todays))).put("total_earnings", money(total))
                .put("completed_trip", String.valueOf(completed + street)).put("rejected_trips", String.valueOf(rejected))
                .put("cancelled_trips", String.valueOf(cancelled)).put("total_trips", String.valueOf(mine.size() + street))
                .put("time_driven", String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60))
                .put("total_ratings", String.format(Locale.US, "%.1f", rated == 0 ? 0 : stars / rated))
                .put("site_currency", db.optString("site_currency")));
    }

    // ---- the passenger's and the office's side ----

    private JSONObject bookTrip(Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        String by = g(q, "bookedby").isEmpty() ? "1" : g(q, "bookedby"), fixed = g(q, "fixedprice");
        must(by.equals("1") || by.equals("2"), 0, "bookedby is 1 (now) or 2 (later)");
        JSONArray ps = db.optJSONArray("passengers");
        JSONObject t = pick(ps.optJSONObject(db.optJSONObject("trips").length() % ps.length()), "passenger_id", "passenger_name", "passenger_phone",
                "passenger_image", "cityname", "pickup_location", "pickup_latitude", "pickup_longitude", "drop_location", "drop_latitude", "drop_longitude");
        for (String k : new String[] {"passenger_name", "passenger_phone", "pickup_location", "pickup_latitude", "pickup_longitude", "drop_location",
                "drop_latitude", "drop_longitude"})
            if (!g(q, k).isEmpty()) t.put(k, g(q, k)); // the caller's passenger and places, the seed's where not given
        String pickup = !g(q, "pickup_time").isEmpty() ? g(q, "pickup_time") : LocalDateTime.now().plusHours(by.equals("2") ? 2 : 0).format(DT);
        must(pickup.length() == 19 && day(pickup) != null, 0, "pickup_time is yyyy-MM-dd HH:mm:ss");
        JSONObject rules = db.optJSONObject("fare");
        double approx = num(rules.optString("base_fare")) + num(rules.optString("per_km")) * km(t, "pickup_latitude", "pickup_longitude", t, "drop_latitude", "drop_longitude");
        String id = id();
        t.put("trip_id", id).put("driver_id", d.optString("id")).put("bookedby", by).put("notes", g(q, "notes"))
                .put("no_passengers", g(q, "no_passenger").isEmpty() ? "1" : g(q, "no_passenger"))
                .put("fixedprice", fixed.isEmpty() || num(fixed) == 0 ? "0" : money(num(fixed))).put("approx_fare", money(approx))
                .put("pickup_time", pickup).put("booked_time", now()).put("travel_status", "0").put("distance", "0.00").put("waiting_hour", "0.00")
                .put("fare", "").put("rating", "").put("path", "");
        db.optJSONObject("trips").put(id, t);
        return msg(1, "The trip is booked").put("trip_id", id);
    }

    private JSONObject passengerCancel(Map<String, String> q) throws Exception {
        JSONObject t = trip(g(q, "trip_id"));
        must(t != null, 0, "Unknown trip");
        String ts = t.optString("travel_status");
        must("0".equals(ts) || "9".equals(ts) || "3".equals(ts), 0, "This trip can't be cancelled any more");
        cancel(t, "passenger");
        if (!"0".equals(ts)) event(driver(t.optString("driver_id")), 7, "The passenger cancelled the trip");
        return msg(1, "The trip is cancelled");
    }

    private JSONObject officeLogout(Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        dropCurrentTrip(d);
        if ("IN".equals(d.optString("shift"))) endShift(d);
        event(d, 15, "The office has logged you out");
        return msg(1, "The driver is logged out");
    }

    private JSONObject officeClearTrip(Map<String, String> q) throws Exception {
        JSONObject d = me(q, "driver_id");
        dropCurrentTrip(d);
        event(d, 25, "The office has reset your trip");
        return msg(1, "The driver's trip is cleared");
    }

    private void dropCurrentTrip(JSONObject d) throws JSONException {
        JSONObject t = trip(d.optString("trip_id"));
        if (t != null && !"5".equals(t.optString("travel_status"))) cancel(t, "office");
        d.put("status", "F").put("trip_id", "");
    }

    private JSONObject rateTrip(Map<String, String> q) throws Exception {
        JSONObject t = trip(g(q, "trip_id"));
        int stars = (int) num(g(q, "rating"), 0);
        must(t != null && "5".equals(t.optString("travel_status")), 0, "Only a completed trip can be rated");
        must(stars >= 1 && stars <= 5, 0, "A rating is 1 to 5");
        t.put("rating", String.valueOf(stars));
        return msg(1, "Thank you for rating the trip");
    }

    private void event(JSONObject d, int status, String message) throws JSONException {
        d.optJSONArray("events").put(msg(status, message));
    }

    // ---- helpers ----

    JSONObject driver(String id) {
        for (JSONObject d : list(db.optJSONArray("drivers"))) if (d.optString("id").equals(id)) return d;
        return null;
    }

    JSONObject byEmail(String email) {
        for (JSONObject d : list(db.optJSONArray("drivers"))) if (d.optString("email").equalsIgnoreCase(email)) return d;
        return null;
    }

    JSONObject trip(String id) {
        return id.isEmpty() ? null : db.optJSONObject("trips").optJSONObject(id);
    }

    private JSONObject me(Map<String, String> q, String key) throws No {
        JSONObject d = driver(g(q, key));
        must(d != null, 0, "Unknown driver");
        return d;
    }

    private static boolean mine(JSONObject t, JSONObject d) {
        return t.optString("driver_id").equals(d.optString("id"));
    }

    private static JSONObject taxi(JSONObject d) {
        JSONObject t = d == null ? null : d.optJSONObject("taxi");
        return t == null ? new JSONObject() : t;
    }

    /** The driver's trips, oldest pickup first. */
    private List<JSONObject> trips(JSONObject d) {
        List<JSONObject> all = new ArrayList<>();
        JSONObject trips = db.optJSONObject("trips");
        for (java.util.Iterator<String> i = trips.keys(); i.hasNext(); ) {
            JSONObject t = trips.optJSONObject(i.next());
            if (mine(t, d)) all.add(t);
        }
        all.sort(Comparator.comparing((JSONObject t) -> t.optString("pickup_time")).thenComparing(t -> t.optString("trip_id")));
        return all;
    }

    private String id() throws JSONException {
        int n = db.optInt("next_id");
        db.put("next_id", n + 1);
        return String.valueOf(n);
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> q) {
        int start = Math.max(0, (int) num(g(q, "start"), 0)), limit = (int) num(g(q, "limit"), rows.size());
        return rows.subList(Math.min(start, rows.size()), Math.min(start + Math.max(limit, 0), rows.size()));
    }

    /** Copies keys as strings (every key present, "" when missing); "to:from" renames. */
    static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            String[] kk = k.split(":");
            o.put(kk[0], from.optString(kk[kk.length - 1]));
        }
        return o;
    }

    static JSONObject msg(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    static void must(boolean ok, int status, String message) throws No {
        if (!ok) throw new No(status, message);
    }

    static String g(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    static String now() {
        return LocalDateTime.now().format(DT);
    }

    static LocalDate day(String s) {
        try {
            return LocalDate.parse(s.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static LocalDate monthStart(Map<String, String> q) {
        try {
            return LocalDate.of(Integer.parseInt(g(q, "year")), Integer.parseInt(g(q, "month")), 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean within(String date, LocalDate from, LocalDate to) {
        LocalDate on = day(date);
        return on != null && (from == null || !on.isBefore(from)) && (to == null || !on.isAfter(to));
    }

    /** A number typed by a user: a decimal comma is read as a point; NaN when it isn't one. */
    static double num(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static double num(String s, double fallback) {
        double v = num(s);
        return Double.isNaN(v) ? fallback : v;
    }

    private static double sum(List<JSONObject> rows, String key) {
        double s = 0;
        for (JSONObject r : rows) s += num(r.optString(key), 0);
        return round(s);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String cap(String s) {
        StringBuilder b = new StringBuilder();
        for (String w : s.split(" ")) if (!w.isEmpty()) b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(' ');
        return b.toString();
    }

    /** Great-circle distance in km between two points held as string fields. */
    static double km(JSONObject a, String alat, String alng, JSONObject b, String blat, String blng) {
        return km(num(a.optString(alat)), num(a.optString(alng)), num(b.optString(blat)), num(b.optString(blng)));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Length of a posted path "lat,lng|lat,lng|...". */
    static double pathKm(String path) {
        double total = 0, lat = Double.NaN, lng = Double.NaN;
        for (String p : path.split("\\|")) {
            String[] ll = p.split(",");
            if (ll.length != 2 || Double.isNaN(num(ll[0])) || Double.isNaN(num(ll[1]))) continue;
            if (!Double.isNaN(lat)) total += km(lat, lng, num(ll[0]), num(ll[1]));
            lat = num(ll[0]);
            lng = num(ll[1]);
        }
        return total;
    }
}
