// Part of the stand-in backend: electronic-photo orders (prices, create, list, detail, cancel,
// delete), their payment (parameters for each pay way; only the user's purse, kept by AccountRoutes,
// pays by itself, the others only once a test marks the payment made), emails, and the lottery of
// paid orders. An order's photos are drawn from the uploaded photo on each backdrop ordered and
// carry a preview mark until the order is paid. Prices and the lottery come from order.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class OrderRoutes implements Routes {
    private static final long DAY = 24L * 3600 * 1000;

    private final JsonObject config;
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final Map<Integer, Long> created = new LinkedHashMap<>();
    private final Map<Integer, List<BufferedImage>> photos = new LinkedHashMap<>();
    private final Set<Integer> paymentsMade = new HashSet<>();
    private final List<JsonObject> emails = new ArrayList<>();
    private final Random random = new Random(7);
    private int nextId = 1;

    OrderRoutes() {
        config = Json.resource("order.json");
    }

    /** Forgets every order, payment and email. */
    public synchronized void reset() {
        orders.clear();
        created.clear();
        photos.clear();
        paymentsMade.clear();
        emails.clear();
        nextId = 1;
        random.setSeed(7);
    }

    /** A test's own call: the outside payment (Alipay, WeChat, PayPal, Google) of the order was made. */
    public synchronized void markPaid(int orderId) {
        paymentsMade.add(orderId);
    }

    /** A test's own call: the order was created [days] days earlier. */
    public synchronized void age(int orderId, int days) {
        created.put(orderId, created.get(orderId) - days * DAY);
    }

    /** The order as the app reads it, or null. */
    public synchronized JsonObject order(int orderId) {
        return orders.containsKey(orderId) ? view(orderId) : null;
    }

    /** Keeps an order another route made (retouch, batch, photo tools) under the next id, numbered with [prefix]; listed and served like the others. */
    synchronized JsonObject add(String prefix, JsonObject order) {
        int id = nextId++;
        order.addProperty("order_id", id);
        order.addProperty("order_no", String.format(prefix + "%08d", id));
        orders.put(id, order);
        created.put(id, System.currentTimeMillis());
        return view(id);
    }

    /** As [add], for an order that delivers [photos]: each drawn at its spec's size (else its own) on the photo's backdrops (else white), marked until paid. */
    synchronized JsonObject add(BackendServer s, String prefix, JsonObject order, List<BufferedImage> photos) {
        int id = add(prefix, order).get("order_id").getAsInt();
        JsonObject p = order.getAsJsonObject("photo");
        p.addProperty("single_url", s.baseUrl() + "uploads/order-" + id + ".png");
        if (!p.has("backdrops")) {
            JsonArray white = new JsonArray();
            white.add(backdrop(new JsonObject(), 0xFFFFFFFF, 0xFFFFFFFF));
            p.add("backdrops", white);
        }
        this.photos.put(id, photos);
        draw(s, id);
        return view(id);
    }

    /** The kept order itself, for its route to change. */
    synchronized JsonObject kept(int orderId) {
        return orders.get(existing(orderId));
    }

    /** The paid orders, as the app reads them, oldest first. */
    synchronized List<JsonObject> paidOrders() {
        List<JsonObject> paid = new ArrayList<>();
        for (int id : orders.keySet()) {
            if (orders.get(id).get("is_paid").getAsBoolean()) {
                paid.add(view(id));
            }
        }
        return paid;
    }

    /** The emails sent, each with its order id and the request's fields. */
    public synchronized List<JsonObject> emails() {
        return new ArrayList<>(emails);
    }

    @Override
    public JsonElement answer(Call c) {
        BackendServer s = c.server;
        if (c.matches("POST", "tokens/oss-upload")) {
            String key = "origin-" + UUID.randomUUID() + ".png";
            return Json.obj("origin", Json.obj("key", key, "object_key", key, "upload_url", s.baseUrl() + "uploads/" + key));
        }
        if (c.matches("GET", "services/storage")) {
            JsonObject price = price(c.param("spec_id") == null ? new JsonObject() : spec(s, Integer.parseInt(c.param("spec_id")), null));
            int count = c.param("count") == null ? 1 : Integer.parseInt(c.param("count"));
            price.addProperty("base_price", price.get("base_price").getAsInt() * count);
            price.addProperty("base_origin_price", price.get("base_origin_price").getAsInt() * count);
            return price;
        }
        if (c.matches("POST", "orders/storage") || c.matches("POST", "orders/new_cut/storage") || c.matches("POST", "order/reorder")) {
            return Json.obj("order", create(c));
        }
        if (c.matches("GET", "orders/storage")) {
            return list(c);
        }
        if (c.matches("POST", "paypal_verify")) {
            int id = c.body.get("order_id").getAsInt();
            pay(c, existing(id), "paypal");
            return Json.obj("order", view(id));
        }
        if (c.matches("GET", "campaigns/banner")) {
            return Json.obj("win", s.baseUrl() + "images/lottery-win.png", "lose", s.baseUrl() + "images/lottery-lose.png",
                    "popup", s.baseUrl() + "images/lottery-popup.png");
        }
        if (c.matches("GET", "campaigns/rules")) {
            JsonObject campaign = config.getAsJsonObject("campaign");
            return Json.obj("rules", campaign.get("rules"), "qualification", campaign.get("qualification"));
        }
        if (c.matches("GET", "campaigns/daily-and-weekly-prizes")) {
            return Json.obj("top", s.baseUrl() + "images/lottery-top.png", "weekday", s.baseUrl() + "images/lottery-weekday.png",
                    "mini", s.baseUrl() + "images/lottery-mini.png", "weekday_url", s.baseUrl() + "images/lottery-weekday.png",
                    "mini_url", s.baseUrl() + "images/lottery-mini.png");
        }
        if (c.matches("GET", "campaigns/share-content")) {
            JsonObject share = config.getAsJsonObject("campaign").getAsJsonObject("share");
            return Json.obj("title", share.get("title"), "description", share.get("description"),
                    "url", s.baseUrl() + "images/share.png", "link", s.baseUrl() + share.get("link").getAsString());
        }
        if (c.matches("GET", "campaigns/(\\d+)/prizes")) {
            return prizes(c);
        }
        if (c.matches("POST", "orders/campaigns/(\\d+)")) {
            return Json.obj("order", campaign(s, existing(c.intGroup(1)), c.field("type")));
        }
        if (c.matches("GET", "email/(\\d+)/email_reply_record")) {
            JsonObject email = email(c.intGroup(1));
            return Json.obj("send_time", email.get("date"), "subject", email.get("subject"), "records", new JsonArray());
        }
        if (c.matches("PUT", "email/(\\d+)/status/complete")) {
            email(c.intGroup(1)).addProperty("read", true);
            return new JsonObject();
        }
        if (!c.route.startsWith("orders/")) {
            return null;
        }
        if (c.matches("GET", "orders/(\\d+)")) {
            return Json.obj("order", view(existing(c.intGroup(1))));
        }
        if (c.matches("DELETE", "orders/(\\d+)")) {
            int id = existing(c.intGroup(1));
            orders.remove(id);
            photos.remove(id);
            s.uploads.keySet().removeIf(key -> key.matches("order-" + id + "(-\\d+)?\\.png"));
            return new JsonObject();
        }
        if (c.matches("PUT", "orders/(\\d+)/state/cancelled")) {
            int id = unpaid(c.intGroup(1));
            orders.get(id).addProperty("status", "cancelled");
            return Json.obj("order", view(id));
        }
        if (c.matches("GET", "orders/(\\d+)/alipay-params")) {
            int id = unpaid(c.intGroup(1));
            return Json.obj("alipay", Json.obj("params", "out_trade_no=" + orders.get(id).get("order_no").getAsString()
                    + "&total_amount=" + orders.get(id).get("price_total").getAsInt() / 100.0));
        }
        if (c.matches("GET", "orders/(\\d+)/tenpay-params")) {
            int id = unpaid(c.intGroup(1));
            return Json.obj("tenpay", Json.obj("app_id", "wx-stand-in", "partner_id", "stand-in",
                    "prepay_id", "prepay-" + orders.get(id).get("order_no").getAsString(), "nonce_str", UUID.randomUUID().toString(),
                    "time_stamp", String.valueOf(System.currentTimeMillis() / 1000), "package_value", "Sign=WXPay", "sign", "stand-in"));
        }
        if (c.matches("POST", "orders/(\\d+)/cmbpay-params")) {
            int id = unpaid(c.intGroup(1));
            return Json.obj("order_no", orders.get(id).get("order_no"), "amount", orders.get(id).get("price_total"));
        }
        if (c.matches("PUT", "orders/(\\d+)/state/paid")) {
            int id = existing(c.intGroup(1));
            pay(c, id, c.field("type"));
            return Json.obj("order", view(id));
        }
        if (c.matches("POST", "orders/(\\d+)/emails")) {
            return sendEmail(c, existing(c.intGroup(1)));
        }
        if (c.matches("GET", "orders/(\\d+)/email_send_record")) {
            int id = existing(c.intGroup(1));
            JsonArray results = new JsonArray();
            for (JsonObject e : emails) {
                if (e.get("order_id").getAsInt() == id) {
                    results.add(Json.obj("email_send_id", e.get("email_send_id"), "email_address", e.get("email"),
                            "date", e.get("date"), "status", e.get("status"), "read", e.get("read")));
                }
            }
            return Json.obj("results", results);
        }
        if (c.matches("GET", "orders/(\\d+)/hd") || c.matches("GET", "orders/(\\d+)/avatar") || c.matches("GET", "orders/(\\d+)/extra")) {
            int id = paid(c.intGroup(1));
            return Json.obj("url", orders.get(id).getAsJsonObject("photo").get("single_url"));
        }
        return null;
    }

    // ---- prices ----

    private static JsonObject spec(BackendServer s, Integer specId, JsonObject uploaded) {
        JsonObject spec = specId == null ? null : s.find("specs", specId);
        if (spec == null && uploaded == null) {
            throw new IllegalArgumentException("规格不存在");
        }
        return spec != null ? spec : Json.obj("name", "自定义尺寸", "width_px", uploaded.get("width"), "height_px", uploaded.get("height"),
                "backdrops", new JsonArray());
    }

    /**
     * The spec's price and the price of each extra: every other base colour and the paper colours cost a share of it.
     * As the compare screen reads them: the basic photo costs base_origin_price, the retouched one base_price (the
     * same, as the save screen and the orders charge it), struck through at turing_origin_price; a suit adds extra_price.
     */
    JsonObject price(JsonObject spec) {
        int base = spec.has("price") ? spec.get("price").getAsInt() : config.get("default_price").getAsInt();
        int colors = spec.has("backdrops") ? spec.getAsJsonArray("backdrops").size() : 0;
        int papers = spec.has("paper_backdrops") ? spec.getAsJsonArray("paper_backdrops").size() : 0;
        int colorPrice = base * config.get("base_color_percent").getAsInt() / 100 * Math.max(colors - 1, 0);
        int paperPrice = base * config.get("paper_percent").getAsInt() / 100;
        return Json.obj("base_price", base, "base_origin_price", base, "extra_price", config.get("suit_price").getAsInt(),
                "turing_origin_price", base * 3, "base_color_price", colorPrice == 0 ? null : colorPrice,
                "high_price", papers == 0 ? null : paperPrice * papers, "high_original_price", papers == 0 ? null : base);
    }

    // ---- orders ----

    private JsonObject create(Call c) {
        BackendServer s = c.server;
        JsonObject spec = spec(s, c.field("spec_id") == null ? null : Integer.valueOf(c.field("spec_id")),
                c.body.has("spec") && c.body.get("spec").isJsonObject() ? c.body.getAsJsonObject("spec") : null);
        BufferedImage source = uploadedPhoto(c);
        if (source == null) {
            throw new IllegalArgumentException("照片不存在，请重新上传");
        }
        JsonArray colors = array(c.body, "backdrops");
        JsonArray papers = array(c.body, "paper_backdrops");
        if (colors.size() == 0 && papers.size() == 0) {
            throw new IllegalArgumentException("请选择背景色");
        }
        boolean suited = "true".equals(c.field("is_suited"));
        JsonObject price = price(spec);
        int base = price.get("base_price").getAsInt();
        int suit = suited ? price.get("extra_price").getAsInt() : 0;
        int colorPrice = colors.size() > 1 && !price.get("base_color_price").isJsonNull() ? price.get("base_color_price").getAsInt() : 0;
        int paperPrice = papers.size() > 0 && !price.get("high_price").isJsonNull() ? price.get("high_price").getAsInt() : 0;

        int id = nextId++;
        JsonArray backdrops = backdrops(spec, c.body);
        JsonObject photoSpec = Json.obj("name", spec.get("name"), "size", spec.has("size_text") ? spec.get("size_text") : null,
                "width", spec.get("width_px"), "height", spec.get("height_px"), "is_gradient", papers.size() > 0 && colors.size() == 0,
                "is_paper", false, "size_text", spec.has("size_text") ? spec.get("size_text") : null,
                "base_colors", colorNames(colors.size() > 1 ? backdrops : new JsonArray()), "gradient_colors", colorNames(papers.size() > 1 ? backdrops : new JsonArray()));
        JsonObject order = Json.obj("order_id", id, "order_no", String.format("S%08d", id), "type", "storage", "app_type", "inch",
                "pay_first", false, "picture_id", id, "status", "created", "is_paid", false,
                "photo", Json.obj("backdrops", backdrops, "selected_backdrops", backdrops, "spec", photoSpec,
                        "single_url", s.baseUrl() + "uploads/order-" + id + ".png", "backdrop_name", backdrops.get(0).getAsJsonObject().get("name")),
                "specification_info", Json.obj("spec_name", spec.get("name")),
                "photo_info", Json.obj("specification", Json.obj("spec_name", spec.get("name")),
                        "_photo_origin", c.field("origin_key") == null ? null : s.baseUrl() + "uploads/" + c.field("origin_key")),
                "price", base, "original_price", price.get("base_origin_price"), "price_total", base + suit + colorPrice + paperPrice,
                "base_color_price", colorPrice == 0 ? null : colorPrice, "high_color_price", paperPrice == 0 ? null : paperPrice,
                "suit_price", suited ? suit : null, "backdrop", colors.size() > 1 ? backdrops.get(0) : null,
                "backdrop_dress", suited ? backdrops.get(0) : null, "multi_dress", null,
                "remark", c.field("extra_text"), "team_request", c.body.get("team_request"), "code", String.format("%06d", 100000 + random.nextInt(900000)));
        orders.put(id, order);
        created.put(id, System.currentTimeMillis());
        photos.put(id, List.of(source));
        draw(s, id);
        return view(id);
    }

    private static JsonArray array(JsonObject body, String name) {
        return body.has(name) && body.get(name).isJsonArray() ? body.getAsJsonArray(name) : new JsonArray();
    }

    /** The first cut result of this server the app sent, else the uploaded original. */
    private static BufferedImage uploadedPhoto(Call c) {
        List<String> keys = new ArrayList<>();
        for (JsonElement path : array(c.body, "paths")) {
            String url = path.getAsString();
            if (url.startsWith(c.server.baseUrl() + "uploads/")) {
                keys.add(url.substring((c.server.baseUrl() + "uploads/").length()));
            }
        }
        if (c.field("origin_key") != null) {
            keys.add(c.field("origin_key"));
        }
        for (String key : keys) {
            BufferedImage image = Images.read(c.server.uploads.get(key));
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    /** The backdrops [body] orders: its base colours (begin_color, end_color), then its paper colours (start_color, end_color). */
    static JsonArray backdrops(JsonObject spec, JsonObject body) {
        JsonArray backdrops = new JsonArray();
        for (JsonElement e : array(body, "backdrops")) {
            JsonObject b = e.getAsJsonObject();
            backdrops.add(backdrop(spec, b.get("begin_color").getAsInt(), b.get("end_color").getAsInt()));
        }
        for (JsonElement e : array(body, "paper_backdrops")) {
            JsonObject b = e.getAsJsonObject();
            backdrops.add(backdrop(spec, b.get("start_color").getAsInt(), b.get("end_color").getAsInt()));
        }
        return backdrops;
    }

    /** A backdrop of the order, named after the spec's backdrop of that colour. */
    private static JsonObject backdrop(JsonObject spec, int start, int end) {
        String name = String.format("#%06X", start & 0xFFFFFF);
        for (JsonElement e : array(spec, "backdrops")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("start_color").getAsInt() == start && b.get("end_color").getAsInt() == end) {
                name = b.get("name").getAsString();
            }
        }
        return Json.obj("name", name, "color", start, "start_color", start, "end_color", end,
                "start_color_text", String.format("#%06X", start & 0xFFFFFF), "end_color_text", String.format("#%06X", end & 0xFFFFFF));
    }

    private static JsonArray colorNames(JsonArray backdrops) {
        JsonArray names = new JsonArray();
        for (JsonElement b : backdrops) {
            names.add(b.getAsJsonObject().get("name"));
        }
        return names;
    }

    /**
     * Draws the order's photos, one on each backdrop ordered (or each photo on its one backdrop), at
     * the spec's size, and serves them under "uploads/order-<id>.png", "order-<id>-1.png" …, which
     * the order lists as its image_urls; an unpaid order's photos carry the preview mark.
     */
    private void draw(BackendServer s, int id) {
        System.setProperty("java.awt.headless", "true");
        JsonObject order = orders.get(id);
        JsonObject spec = order.getAsJsonObject("photo").getAsJsonObject("spec");
        JsonArray backs = order.getAsJsonObject("photo").getAsJsonArray("backdrops");
        List<BufferedImage> sources = photos.get(id);
        JsonArray urls = new JsonArray();
        for (int i = 0; i < Math.max(backs.size(), sources.size()); i++) {
            JsonObject back = backs.get(Math.min(i, backs.size() - 1)).getAsJsonObject();
            BufferedImage photo = sources.get(Math.min(i, sources.size() - 1));
            int w = spec.has("width") ? spec.get("width").getAsInt() : photo.getWidth();
            int h = spec.has("height") ? spec.get("height").getAsInt() : photo.getHeight();
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setPaint(new GradientPaint(0, 0, new Color(back.get("start_color").getAsInt()), 0, h, new Color(back.get("end_color").getAsInt())));
            g.fillRect(0, 0, w, h);
            double scale = Math.max(w / (double) photo.getWidth(), h / (double) photo.getHeight());
            int pw = (int) Math.round(photo.getWidth() * scale);
            int ph = (int) Math.round(photo.getHeight() * scale);
            g.drawImage(photo, (w - pw) / 2, (h - ph) / 2, pw, ph, null);
            if (!order.get("is_paid").getAsBoolean()) {
                previewMark(g, w, h);
            }
            g.dispose();
            String key = "order-" + id + (i == 0 ? "" : "-" + i) + ".png";
            s.uploads.put(key, Images.encode(image, "png"));
            urls.add(s.baseUrl() + "uploads/" + key);
        }
        order.add("image_urls", urls);
    }

    /** Grey diagonal bands across the whole photo. */
    static void previewMark(Graphics2D g, int w, int h) {
        g.setColor(new Color(128, 128, 128));
        g.setStroke(new BasicStroke(6f));
        for (int x = -h; x < w; x += 40) {
            g.drawLine(x, h, x + h, 0);
        }
    }

    private JsonObject list(Call c) {
        int page = c.param("page") == null ? 1 : Integer.parseInt(c.param("page"));
        int perPage = c.param("per_page") == null ? 10 : Integer.parseInt(c.param("per_page"));
        List<String> states = c.query.get("state");
        List<String> appTypes = c.query.get("app_type");
        List<JsonObject> matching = new ArrayList<>();
        List<Integer> ids = new ArrayList<>(orders.keySet());
        for (int i = ids.size() - 1; i >= 0; i--) {
            JsonObject order = view(ids.get(i));
            if ((states == null || states.contains(order.get("status").getAsString()))
                    && (appTypes == null || order.has("app_type") && appTypes.contains(order.get("app_type").getAsString()))) {
                matching.add(order);
            }
        }
        JsonArray pageOrders = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(page * perPage, matching.size()); i++) {
            pageOrders.add(matching.get(i));
        }
        return Json.obj("orders", pageOrders, "pages", Json.obj("page", page, "total_pages", (matching.size() + perPage - 1) / perPage,
                "page_size", perPage, "total", matching.size()));
    }

    /** The order with what changes with time: its creation time and whether its storage days are over. */
    private JsonObject view(int id) {
        JsonObject order = orders.get(id).deepCopy();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        order.addProperty("create_time", utc.format(new Date(created.get(id))));
        boolean expired = System.currentTimeMillis() - created.get(id) > config.get("storage_days").getAsInt() * DAY;
        order.addProperty("expired", expired);
        order.addProperty("draft", expired);
        return order;
    }

    private int existing(int id) {
        if (!orders.containsKey(id)) {
            throw new IllegalArgumentException("订单不存在");
        }
        return id;
    }

    private int unpaid(int id) {
        if (!"created".equals(orders.get(existing(id)).get("status").getAsString())) {
            throw new IllegalArgumentException("订单已支付或已取消");
        }
        return id;
    }

    private int paid(int id) {
        if (!orders.get(existing(id)).get("is_paid").getAsBoolean()) {
            throw new IllegalArgumentException("订单未支付");
        }
        return id;
    }

    /** The caller's purse pays when it covers the price; any other way only once its payment was made. */
    private void pay(Call c, int id, String type) {
        unpaid(id);
        if ("purse".equals(type)) {
            c.server.route(AccountRoutes.class).spend(c.token, orders.get(id).get("price_total").getAsInt());
        } else if (!paymentsMade.contains(id)) {
            throw new IllegalArgumentException("未收到付款");
        }
        settle(c.server, id);
    }

    /** The order is paid (by its user, or by the team it was collected into): its photos lose the mark. */
    synchronized void settle(BackendServer s, int id) {
        JsonObject order = orders.get(id);
        if (order == null || order.get("is_paid").getAsBoolean()) {
            return;
        }
        order.addProperty("status", "completed");
        order.addProperty("is_paid", true);
        JsonObject campaign = config.getAsJsonObject("campaign");
        order.add("campaign", Json.obj("id", campaign.get("id"), "chances", campaign.get("chances"), "shareable", campaign.get("shareable"),
                "shared", false, "won", false));
        if (photos.containsKey(id)) {
            draw(s, id);
        }
    }

    // ---- email ----

    private JsonObject sendEmail(Call c, int id) {
        paid(id);
        String address = c.field("email");
        if (address == null || !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new IllegalArgumentException("邮箱地址不正确");
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject email = Json.obj("email_send_id", emails.size() + 1, "order_id", id, "email", address, "file", c.field("file"),
                "subject", c.field("subject"), "content", c.field("content"), "date", utc.format(new Date()), "status", "sent", "read", false);
        emails.add(email);
        return Json.obj("email_send_id", email.get("email_send_id"));
    }

    private JsonObject email(int emailId) {
        if (emailId < 1 || emailId > emails.size()) {
            throw new IllegalArgumentException("邮件不存在");
        }
        return emails.get(emailId - 1);
    }

    // ---- lottery ----

    private JsonObject prizes(Call c) {
        JsonObject campaign = config.getAsJsonObject("campaign");
        if (c.intGroup(1) != campaign.get("id").getAsInt()) {
            throw new IllegalArgumentException("活动不存在");
        }
        int quantity = c.param("quantity") == null ? 9 : Integer.parseInt(c.param("quantity"));
        JsonArray seeded = campaign.getAsJsonArray("prizes");
        JsonArray prizes = new JsonArray();
        for (int i = 0; i < quantity; i++) {
            JsonObject prize = seeded.get(i % seeded.size()).getAsJsonObject();
            prizes.add(Json.obj("name", prize.get("name"), "image", c.server.baseUrl() + "images/" + prize.get("image").getAsString()));
        }
        return Json.obj("prizes", prizes);
    }

    /** A draw spends a chance and picks a prize by its weight; a share of a shareable campaign earns one more chance. */
    private JsonObject campaign(BackendServer s, int id, String type) {
        paid(id);
        JsonObject campaign = orders.get(id).getAsJsonObject("campaign");
        if ("share".equals(type)) {
            if (!campaign.get("shareable").getAsBoolean() || campaign.get("shared").getAsBoolean()) {
                throw new IllegalArgumentException("已分享过");
            }
            campaign.addProperty("shared", true);
            campaign.addProperty("chances", campaign.get("chances").getAsInt() + 1);
            return view(id);
        }
        if (campaign.get("chances").getAsInt() <= 0) {
            throw new IllegalArgumentException("没有抽奖机会了");
        }
        JsonArray prizes = config.getAsJsonObject("campaign").getAsJsonArray("prizes");
        int total = 0;
        for (JsonElement p : prizes) {
            total += p.getAsJsonObject().get("weight").getAsInt();
        }
        int pick = random.nextInt(total);
        JsonObject prize = null;
        for (JsonElement p : prizes) {
            prize = p.getAsJsonObject();
            pick -= prize.get("weight").getAsInt();
            if (pick < 0) {
                break;
            }
        }
        campaign.addProperty("chances", campaign.get("chances").getAsInt() - 1);
        campaign.addProperty("won", prize.get("win").getAsBoolean());
        campaign.addProperty("prize_name", prize.get("name").getAsString());
        campaign.addProperty("prize_image", s.baseUrl() + "images/" + prize.get("image").getAsString());
        return view(id);
    }
}
