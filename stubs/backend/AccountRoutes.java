// Part of the stand-in backend: the account. A phone logs in with a code sent by SMS (no SMS gateway
// here: the code is kept in `codes` and logged), the session of a device token is joined to the
// phone's purse (balance, nickname), and the purse is topped up through payment orders that stay
// unpaid unless a test calls markPaid; orders paid from the purse spend it. Seed data: account.json
// beside this file.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Logger;

public final class AccountRoutes implements Routes {
    private static final Logger LOG = Logger.getLogger("sms");
    private final SecureRandom random = new SecureRandom();
    private JsonObject seed;
    /** The last code sent to each phone number, as an SMS gateway would have delivered it. */
    public final Map<String, String> codes = new HashMap<>();
    /** Purses by login ("phone:<number>" or "<type>:<uid>"): id, balance, nickname, logs. */
    private final Map<String, JsonObject> purses = new HashMap<>();
    /** The login each device token is joined to. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Top-up orders by id: purse login, fee, credit, paid. */
    private final Map<Integer, JsonObject> topups = new HashMap<>();
    private int lastPurseId;

    @Override
    public void reset() {
        seed = Json.resource("account.json");
        codes.clear();
        purses.clear();
        sessions.clear();
        topups.clear();
        lastPurseId = 0;
    }

    @Override
    public JsonElement answer(Call c) {
        if (c.matches("POST", "register/phone")) {
            return registerPhone(c);
        }
        if (c.matches("POST", "connections")) {
            String type = c.field("type");
            String uid = c.field("uid");
            if (type == null || uid == null || uid.isEmpty() || c.field("access_token") == null) {
                throw new IllegalArgumentException("登录信息不完整");
            }
            return login(c, type + ":" + uid, "用户" + uid.substring(Math.max(0, uid.length() - 4)));
        }
        JsonObject purse = purses.get(sessions.get(c.token));
        if (purse == null) {
            // Without a login there is no connection: the server answers 404, which the app reads as
            // "not logged in".
            return null;
        }
        if (c.matches("GET", "connection")) {
            return connection(purse);
        }
        if (c.matches("PUT", "connection/purse")) {
            String nickname = c.field("nickname") == null ? "" : c.field("nickname").trim();
            if (nickname.isEmpty() || nickname.length() > seed.get("nickname_max_length").getAsInt()) {
                throw new IllegalArgumentException("昵称需为1到" + seed.get("nickname_max_length").getAsInt() + "个字");
            }
            purse.addProperty("nickname", nickname);
            return connection(purse);
        }
        if (c.matches("DELETE", "connection")) {
            sessions.remove(c.token);
            return new JsonObject();
        }
        if (c.matches("DELETE", "connection/delete")) {
            String login = sessions.get(c.token);
            purses.remove(login);
            sessions.values().removeIf(login::equals);
            return new JsonObject();
        }
        if (c.matches("POST", "purse/(alipay|tenpay|cmbpay)-params")) {
            return topUp(c, purse);
        }
        if (c.matches("GET", "purse/logs")) {
            JsonArray logs = new JsonArray();
            JsonArray all = purse.getAsJsonArray("logs");
            for (int i = all.size() - 1; i >= 0; i--) {
                logs.add(all.get(i));
            }
            return Json.obj("purse_logs", logs);
        }
        return null;
    }

    /** A test's own call: the payment of top-up [topupId] arrived; its credit goes into the purse. */
    public void markPaid(int topupId) {
        JsonObject topup = topups.get(topupId);
        JsonObject purse = purses.get(topup.get("login").getAsString());
        if (topup.get("paid").getAsBoolean() || purse == null) {
            return;
        }
        topup.addProperty("paid", true);
        log(purse, "in", topup.get("credit").getAsInt());
    }

    /** Moves [cents] into the purse ("in") or out of it, and lists the move in the purse's log. */
    private static void log(JsonObject purse, String type, int cents) {
        purse.addProperty("balance", purse.get("balance").getAsInt() + ("in".equals(type) ? cents : -cents));
        String time = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        purse.getAsJsonArray("logs").add(Json.obj("type", type, "amount", cents, "time", time));
    }

    /** A test's own call: the user of device [token] is logged in, with [cents] in the purse. */
    public synchronized void setBalance(String token, int cents) {
        purse(sessions.computeIfAbsent(token, t -> "test:" + t), "").addProperty("balance", cents);
    }

    /** The purse of [login], opened empty under [nickname] on first use. */
    private JsonObject purse(String login, String nickname) {
        return purses.computeIfAbsent(login, k -> Json.obj("id", ++lastPurseId, "balance", 0, "nickname", nickname, "logs", new JsonArray()));
    }

    public synchronized int balance(String token) {
        return purses.get(sessions.get(token)).get("balance").getAsInt();
    }

    /** An order of [cents] paid from the purse of the user of device [token]. */
    synchronized void spend(String token, int cents) {
        JsonObject purse = purses.get(sessions.get(token));
        if (purse == null) {
            throw new IllegalArgumentException("请先登录");
        }
        if (purse.get("balance").getAsInt() < cents) {
            throw new IllegalArgumentException("余额不足");
        }
        log(purse, "out", cents);
    }

    /** The ids of the top-up orders made so far, oldest first. */
    public List<Integer> topupIds() {
        return new ArrayList<>(new TreeSet<>(topups.keySet()));
    }

    private JsonObject registerPhone(Call c) {
        String phone = c.field("phone");
        if (phone == null || !phone.matches("1[1-9]\\d{9}")) {
            throw new IllegalArgumentException("手机号格式不正确");
        }
        String code = c.field("code");
        if (code == null) {
            int length = seed.get("code_length").getAsInt();
            StringBuilder sent = new StringBuilder();
            for (int i = 0; i < length; i++) {
                sent.append(random.nextInt(10));
            }
            codes.put(phone, sent.toString());
            LOG.info("SMS to " + phone + ": 验证码 " + sent);
            return Json.obj("purse", null);
        }
        if (!code.equals(codes.get(phone))) {
            throw new IllegalArgumentException("验证码错误");
        }
        codes.remove(phone);
        return login(c, "phone:" + phone, "用户" + phone.substring(7));
    }

    /** Joins the caller's device token to the purse of [login], opening the purse on first login. */
    private JsonObject login(Call c, String login, String nickname) {
        boolean isNew = !purses.containsKey(login);
        JsonObject purse = purse(login, nickname);
        sessions.put(c.token, login);
        JsonObject answer = connection(purse);
        answer.addProperty("is_new", isNew);
        return answer;
    }

    private JsonObject connection(JsonObject purse) {
        return Json.obj("purse", Json.obj("id", purse.get("id"), "balance", purse.get("balance"),
                "nickname", purse.get("nickname")), "topup_sales", seed.getAsJsonArray("topup_sales").deepCopy());
    }

    /** A payment order for one of the top-up sales; the fee must be the sale's amount. */
    private JsonObject topUp(Call c, JsonObject purse) {
        JsonObject sale = null;
        for (JsonElement e : seed.getAsJsonArray("topup_sales")) {
            if (c.body.has("topup_sale_id") && e.getAsJsonObject().get("id").getAsInt() == c.body.get("topup_sale_id").getAsInt()) {
                sale = e.getAsJsonObject();
            }
        }
        if (sale == null || !c.body.has("fee") || c.body.get("fee").getAsInt() != sale.get("amount").getAsInt()) {
            throw new IllegalArgumentException("充值金额不正确");
        }
        int id = topups.size() + 1;
        String login = null;
        for (Map.Entry<String, JsonObject> e : purses.entrySet()) {
            if (e.getValue() == purse) {
                login = e.getKey();
            }
        }
        topups.put(id, Json.obj("login", login, "fee", sale.get("amount"), "credit", sale.get("total"), "paid", false));
        String tradeNo = "topup-" + id;
        String yuan = String.format("%d.%02d", sale.get("amount").getAsInt() / 100, sale.get("amount").getAsInt() % 100);
        switch (c.groups.group(1)) {
            case "alipay":
                return Json.obj("alipay", Json.obj("params", "out_trade_no=" + tradeNo + "&total_amount=" + yuan
                        + "&subject=" + sale.get("title").getAsString()));
            case "tenpay":
                return Json.obj("tenpay", Json.obj("app_id", "wx-standin", "partner_id", "standin", "prepay_id", tradeNo,
                        "nonce_str", Long.toHexString(random.nextLong()), "time_stamp", String.valueOf(System.currentTimeMillis() / 1000),
                        "package_value", "Sign=WXPay", "sign", Integer.toHexString((tradeNo + yuan).hashCode())));
            default:
                return Json.obj("order_no", tradeNo, "amount", yuan);
        }
    }
}
