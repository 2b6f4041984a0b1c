// Part of the stand-in backend: team photo collection ("收照片"). An organiser creates a team for a
// spec and gets its invite code; members look the team up by that code and the photos of their
// storage orders that name the team, or that are put into it later, are collected into it; the
// organiser lists, updates and deletes the team, and pays to have its photos emailed or to take
// them out by the code. Its data (the home banner that opens the team screen, the price per
// photo) is team.json beside this file; the teams live in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TeamRoutes implements Routes {
    static final JsonObject DATA = read();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final SecureRandom random = new SecureRandom();
    /** The teams by id, in the order they were created. */
    public final Map<Integer, JsonObject> teams = new LinkedHashMap<>();
    /** The photos submitted into each team (tags, caption, image_url, order_id). */
    public final Map<Integer, List<JsonObject>> photos = new LinkedHashMap<>();
    /** The emails sent for the teams, as the bodies asked for, each with its "group_id". */
    public final List<JsonObject> emails = new ArrayList<>();
    private JsonObject seedSeen;
    private int nextId;

    private static JsonObject read() {
        return Json.resource("team.json");
    }

    /** The home banner that opens the team screen. */
    static JsonObject banner() {
        return DATA.getAsJsonObject("banner");
    }

    /** Marks a team paid, as the payment provider's notice would; for tests. */
    public synchronized void markPaid(int groupId) {
        team(groupId).addProperty("is_paid", true);
    }

    @Override
    public synchronized JsonElement answer(Call c) {
        if (c.server.seed != seedSeen) {
            // The server was reset: no teams.
            seedSeen = c.server.seed;
            teams.clear();
            photos.clear();
            emails.clear();
            nextId = 1;
        }
        if (c.matches("GET", "groups")) {
            int page = c.param("page") == null ? 1 : Integer.parseInt(c.param("page"));
            int perPage = c.param("per_page") == null ? 20 : Integer.parseInt(c.param("per_page"));
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject team : teams.values()) {
                all.add(shown(team));
            }
            JsonArray groups = new JsonArray();
            for (int i = (page - 1) * perPage; i >= 0 && i < all.size() && i < page * perPage; i++) {
                groups.add(all.get(i));
            }
            return Json.obj("groups", groups, "total", all.size());
        }
        if (c.matches("POST", "groups")) {
            return shown(create(c));
        }
        if (c.matches("GET", "groups/(\\d+)")) {
            return shown(team(c.intGroup(1)));
        }
        if (c.matches("PATCH", "groups/(\\d+)")) {
            JsonObject team = team(c.intGroup(1));
            for (JsonElement e : JsonParser.parseString(new String(c.bytes, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject op = e.getAsJsonObject();
                if (!op.get("op").getAsString().equals("replace") || !op.get("path").getAsString().equals("/deadline")) {
                    throw new IllegalArgumentException("不支持的修改");
                }
                String deadline = op.get("value").getAsString();
                LocalDateTime.parse(deadline, TIME);
                team.addProperty("deadline", deadline);
            }
            return shown(team);
        }
        if (c.matches("DELETE", "groups/(\\d+)")) {
            team(c.intGroup(1));
            teams.remove(c.intGroup(1));
            photos.remove(c.intGroup(1));
            return com.google.gson.JsonNull.INSTANCE;
        }
        if (c.matches("GET", "groups/([^/]+)/infos")) {
            JsonObject team = byCode(c.groups.group(1));
            String status = status(team);
            if (!status.equals("active")) {
                throw new IllegalArgumentException(status.equals("closed") ? "团体人数已满" : "团体已过截止日期");
            }
            return shown(team);
        }
        if (c.matches("GET", "groups/(\\d+)/orders")) {
            team(c.intGroup(1));
            JsonArray orders = new JsonArray();
            photos.get(c.intGroup(1)).forEach(orders::add);
            return Json.obj("orders", orders);
        }
        if ((c.matches("POST", "orders/storage") || c.matches("POST", "orders/new_cut/storage"))
                && c.body.has("team_request") && c.body.get("team_request").isJsonObject()) {
            // A member's photo for a team: the order routes make the order, its photo is collected here.
            JsonObject request = c.body.getAsJsonObject("team_request");
            active(team(request.get("team_id").getAsInt()));
            JsonObject answer = c.server.orders.answer(c).getAsJsonObject();
            link(request.get("team_id").getAsInt(), c.server.orders.order(answer.getAsJsonObject("order").get("order_id").getAsInt()),
                    tags(request.getAsJsonArray("optionals")), c.body.get("extra_text"));
            return answer;
        }
        if (c.matches("PUT", "orders/(\\d+)/groups/(\\d+)")) {
            // The order's photo joins the team, or its items change when it is there already.
            JsonObject order = c.server.orders.order(c.intGroup(1));
            if (order == null) {
                throw new IllegalArgumentException("订单不存在");
            }
            JsonArray tags = tags(c.body.getAsJsonArray("optional_infos"));
            link(c.intGroup(2), order, tags, null);
            return Json.obj("order_id", c.intGroup(1), "group_id", c.intGroup(2), "tags", tags);
        }
        if (c.matches("POST", "groups/(\\d+)/emails")) {
            int id = c.intGroup(1);
            team(id);
            String email = c.field("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new IllegalArgumentException("邮箱格式不正确");
            }
            if (photos.get(id).isEmpty()) {
                throw new IllegalArgumentException("团体还没有收到照片");
            }
            paid(c.server, teams.get(id));
            JsonObject sent = c.body.deepCopy();
            sent.addProperty("group_id", id);
            sent.addProperty("photo_count", photos.get(id).size());
            emails.add(sent);
            return Json.obj("message", "已发送至" + email);
        }
        if (c.matches("GET", "groups/([^/]+)/photos")) {
            JsonObject team = paid(c.server, byCode(c.groups.group(1)));
            JsonArray urls = new JsonArray();
            for (JsonObject photo : photos.get(team.get("id").getAsInt())) {
                urls.add(photo.get("image_url"));
            }
            return Json.obj("photos", urls);
        }
        if (c.matches("POST", "groups/tenpay-params") || c.matches("POST", "groups/alipay-params")) {
            JsonObject team = team(c.body.get("group_id").getAsInt());
            int fee = DATA.get("price_per_photo").getAsInt() * photos.get(team.get("id").getAsInt()).size();
            if (fee == 0) {
                throw new IllegalArgumentException("团体还没有收到照片");
            }
            String trade = "group-" + team.get("id").getAsInt() + "-" + fee;
            return c.route.contains("tenpay")
                    ? Json.obj("tenpay", Json.obj("prepay_id", trade, "package_value", "Sign=WXPay", "nonce_str", trade))
                    : Json.obj("alipay", Json.obj("params", "out_trade_no=" + trade + "&total_fee=" + fee));
        }
        if (c.matches("PUT", "groups/(\\d+)/state/paid")) {
            return shown(paid(c.server, team(c.intGroup(1))));
        }
        return null;
    }

    private JsonObject create(Call c) {
        String name = c.field("name");
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("请输入团体名称");
        }
        // The create request names the team size "type", its kind ("team") "team_desc" and the
        // organiser's email "phone".
        int scale = c.body.has("type") ? c.body.get("type").getAsInt() : 0;
        if (scale <= 0) {
            throw new IllegalArgumentException("团体人数须大于0");
        }
        JsonObject spec;
        if (c.body.has("spec") && c.body.get("spec").isJsonObject()) {
            spec = c.body.getAsJsonObject("spec");
        } else {
            JsonObject seedSpec = c.body.has("spec_id") ? c.server.find("specs", c.body.get("spec_id").getAsInt()) : null;
            if (seedSpec == null) {
                throw new IllegalArgumentException("没有这个规格");
            }
            spec = c.server.spec(seedSpec);
        }
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
            }
            code = b.toString();
        } while (findCode(code) != null);
        int id = nextId++;
        JsonObject team = Json.obj("id", id, "group_name", name.trim(), "invite_code", code, "photo_spec", spec,
                "max_members", scale, "email", c.field("phone"), "type", c.field("team_desc"),
                "is_public", c.body.has("is_public") && c.body.get("is_public").getAsBoolean(),
                "optional_infos", c.body.has("optional_infos") ? c.body.get("optional_infos") : new JsonArray(),
                "deadline", LocalDateTime.now().plusDays(DATA.get("days_open").getAsInt()).withNano(0).format(TIME),
                "is_paid", false);
        teams.put(id, team);
        photos.put(id, new ArrayList<>());
        return team;
    }

    /** Puts the photo of [order] into the team, or gives the photo there its new [tags]. */
    private void link(int teamId, JsonObject order, JsonArray tags, JsonElement caption) {
        team(teamId);
        List<JsonObject> collected = photos.get(teamId);
        for (JsonObject photo : collected) {
            if (photo.get("order_id").getAsInt() == order.get("order_id").getAsInt()) {
                photo.add("tags", tags);
                return;
            }
        }
        active(teams.get(teamId));
        collected.add(Json.obj("tags", tags, "caption", caption, "order_id", order.get("order_id"),
                "image_url", order.getAsJsonObject("photo").get("single_url")));
    }

    /** The [team], once it is paid, with its members' orders paid by it; else the refusal that says so. */
    private JsonObject paid(BackendServer s, JsonObject team) {
        if (!team.get("is_paid").getAsBoolean()) {
            throw new IllegalArgumentException("团体照片尚未支付");
        }
        for (JsonObject photo : photos.get(team.get("id").getAsInt())) {
            s.orders.settle(s, photo.get("order_id").getAsInt());
        }
        return team;
    }

    private void active(JsonObject team) {
        if (!status(team).equals("active")) {
            throw new IllegalArgumentException("团体已结束");
        }
    }

    /** The filled items as the labels the owner's list shows. */
    private static JsonArray tags(JsonArray optionals) {
        JsonArray tags = new JsonArray();
        if (optionals != null) {
            for (JsonElement o : optionals) {
                tags.add(Json.obj("label", o.getAsJsonObject().get("key")));
            }
        }
        return tags;
    }

    private JsonObject team(int id) {
        JsonObject team = teams.get(id);
        if (team == null) {
            throw new IllegalArgumentException("团体不存在");
        }
        return team;
    }

    private JsonObject findCode(String code) {
        for (JsonObject team : teams.values()) {
            if (team.get("invite_code").getAsString().equalsIgnoreCase(code.trim())) {
                return team;
            }
        }
        return null;
    }

    private JsonObject byCode(String code) {
        JsonObject team = findCode(code);
        if (team == null) {
            throw new IllegalArgumentException("邀请码无效");
        }
        return team;
    }

    private String status(JsonObject team) {
        if (LocalDateTime.parse(team.get("deadline").getAsString(), TIME).isBefore(LocalDateTime.now())) {
            return "expired";
        }
        return photos.get(team.get("id").getAsInt()).size() >= team.get("max_members").getAsInt() ? "closed" : "active";
    }

    /** A team as the app reads it: with its status and member count computed. */
    private JsonObject shown(JsonObject team) {
        JsonObject shown = team.deepCopy();
        shown.addProperty("status", status(team));
        shown.addProperty("member_count", photos.get(team.get("id").getAsInt()).size());
        return shown;
    }
}
