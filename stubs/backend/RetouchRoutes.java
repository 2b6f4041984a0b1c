// Part of the stand-in backend: premium retouch (beauty templates, the retouch task, which puts on the cloth asked for, retouch orders),
// coupons and promo codes, and the photo tools (background change, crop to a spec, compliance check).
// Seed data in retouch.json beside this file; the codes a user redeemed live in memory, the orders
// in OrderRoutes with the others.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RetouchRoutes implements Routes {
    private final JsonObject seed;
    /** The codes the user redeemed: code -> "using" or "used". */
    private final Map<String, String> codes = new LinkedHashMap<>();
    /** Finished tasks by id: the answer their polling URL gives. */
    private final Map<String, JsonObject> tasks = new HashMap<>();
    private int nextId = 1;

    RetouchRoutes() {
        seed = Json.resource("retouch.json");
    }

    /** Back to no redeemed codes and no tasks (BackendServer.reset). */
    public void reset() {
        codes.clear();
        tasks.clear();
    }

    @Override
    public JsonElement answer(Call c) {
        BackendServer s = c.server;
        if (c.matches("GET", "templates/beauty")) {
            JsonObject t = seed.getAsJsonObject("beauty_templates");
            return Json.obj("default_templates", templates(s, t.getAsJsonArray("default")),
                    "child_templates", templates(s, t.getAsJsonArray("child")),
                    "woman_templates", templates(s, t.getAsJsonArray("woman")));
        }
        if (c.matches("GET", "templates") || c.matches("GET", "templates/new")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("templates")) {
                JsonObject t = s.withImage(e.getAsJsonObject());
                t.addProperty("image_path", t.get("image_url").getAsString());
                list.add(t);
            }
            return Json.obj("templates", list);
        }
        if (c.matches("POST", "algorithms/inch/task") && "true".equals(c.field("do_refine"))) {
            return retouch(c);
        }
        if (c.matches("GET", "retouch/tasks/(\\w+)")) {
            return tasks.get(c.groups.group(1));
        }
        if (c.matches("POST", "invite/add")) {
            if (!"deep_beauty".equals(c.field("type"))) {
                // No coupon redeemed on the coupon screen: a friend's invite code, which ServiceRoutes binds.
                return null;
            }
            String code = String.valueOf(c.field("code")).toUpperCase();
            if (promo(code) == null) {
                throw new IllegalArgumentException("优惠码不存在");
            }
            if (codes.containsKey(code)) {
                throw new IllegalArgumentException("优惠码已使用");
            }
            codes.put(code, "using");
            return invite();
        }
        if (c.matches("GET", "promo_codes")) {
            return Json.obj("codes", invite().get("codes"));
        }
        if (c.matches("GET", "coupons/(\\w+)")) {
            JsonObject promo = promo(c.groups.group(1).toUpperCase());
            if (promo == null) {
                throw new IllegalArgumentException("优惠码不存在");
            }
            return Json.obj("coupon", code(promo.get("code").getAsString()));
        }
        if (c.matches("POST", "orders/beauty") || c.matches("POST", "orders/head")) {
            return Json.obj("order", createOrder(c));
        }
        if (c.matches("POST", "beauty/promo") || c.matches("POST", "order/promo") || c.matches("POST", "order/promo_code")
                || c.matches("POST", "orders/promo_code")) {
            return Json.obj("order", applyCodes(c));
        }
        if (c.matches("POST", "algorithms/bg/task")) {
            BufferedImage cut = PhotoRoutes.cutOut(upload(s, c.field("key")));
            JsonObject backdrop = c.body.getAsJsonObject("backdrop");
            return task(s, fill(cut, backdrop == null ? 0xFFFFFFFF : backdrop.get("start_color").getAsInt()), c.field("key"));
        }
        if (c.matches("POST", "algorithms/cut_new/task") || c.matches("POST", "algorithms/cut/task")) {
            JsonObject spec = specOf(s, c);
            BufferedImage img = upload(s, c.field("key") != null ? c.field("key") : c.field("origin_key"));
            return task(s, fit(img, spec.get("width_px").getAsInt(), spec.get("height_px").getAsInt()), c.field("key"));
        }
        if (c.matches("POST", "algorithms/check")) {
            return check(s, c);
        }
        if (c.matches("POST", "audit/review")) {
            JsonObject checked = check(s, c);
            return Json.obj("message", checked.get("message"), "result", Json.obj("result", checked.get("passed")));
        }
        if (c.matches("GET", "audit/review_specs")) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : s.seed.getAsJsonArray("specs")) {
                ids.add(e.getAsJsonObject().get("id"));
            }
            return Json.obj("specs", ids);
        }
        if (c.matches("POST", "orders/cut") || c.matches("POST", "orders/bg")) {
            return Json.obj("order", createOrder(c));
        }
        return null;
    }

    private JsonArray templates(BackendServer s, JsonArray list) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : list) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("url", s.baseUrl() + "images/template-" + t.get("show_key").getAsString() + ".png");
            answer.add(t);
        }
        return answer;
    }

    private JsonObject beautyTemplate(String key) {
        for (Map.Entry<String, JsonElement> group : seed.getAsJsonObject("beauty_templates").entrySet()) {
            for (JsonElement e : group.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("show_key").getAsString().equals(key)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject promo(String code) {
        for (JsonElement e : seed.getAsJsonArray("promo_codes")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject code(String code) {
        long amount = promo(code).get("amount").getAsLong();
        return Json.obj("code", code, "code_value", code, "status", codes.getOrDefault(code, "unused"),
                "amount", amount, "cents", amount, "expire_date", promo(code).get("expire_date"));
    }

    /** The promo codes redeemed so far, as the code lists show them. */
    JsonArray redeemed() {
        return invite().getAsJsonArray("codes");
    }

    private JsonObject invite() {
        JsonArray list = new JsonArray();
        for (String code : codes.keySet()) {
            list.add(code(code));
        }
        return Json.obj("codes", list, "invite_code", "INVITE1", "invite_len", list.size(), "invited_id", 1);
    }

    /** The seed spec an order or task names by its cut id / spec id, or by its pixel size. */
    private static JsonObject specOf(BackendServer s, Call c) {
        for (String id : new String[] {"cut_id", "spec_id", "image_view_id"}) {
            if (c.field(id) != null && s.find("specs", c.body.get(id).getAsInt()) != null) {
                return s.find("specs", c.body.get(id).getAsInt());
            }
        }
        JsonObject size = c.body.has("spec") && c.body.get("spec").isJsonObject() ? c.body.getAsJsonObject("spec") : c.body;
        if (size != c.body && size.has("id") && s.find("specs", size.get("id").getAsInt()) != null) {
            return s.find("specs", size.get("id").getAsInt());
        }
        for (JsonElement e : s.seed.getAsJsonArray("specs")) {
            JsonObject spec = e.getAsJsonObject();
            if (size.has("width") && spec.get("width_px").getAsInt() == size.get("width").getAsInt()
                    && spec.get("height_px").getAsInt() == size.get("height").getAsInt()) {
                return spec;
            }
        }
        throw new IllegalArgumentException("unknown spec");
    }

    private JsonObject createOrder(Call c) {
        JsonObject spec = specOf(c.server, c);
        boolean retouch = c.route.equals("orders/beauty");
        JsonObject prices = c.server.orders.price(spec);
        boolean suited = retouch && "true".equals(c.field("is_suited"));
        int price = prices.get("base_price").getAsInt() + (suited ? prices.get("extra_price").getAsInt() : 0);
        String template = c.field("beauty_template");
        String origin = c.body.has("photo_keys") && c.body.getAsJsonArray("photo_keys").size() > 0
                ? c.body.getAsJsonArray("photo_keys").get(0).getAsString() : null;
        JsonObject order = Json.obj("type", retouch ? "deep_beauty" : c.route.substring("orders/".length()),
                "pay_first", price == 0, "price", price, "original_price", price, "price_total", price,
                "status", "created", "is_paid", false, "code", template == null ? "natural" : template,
                "suit_price", suited ? prices.get("extra_price") : null, "backdrop_dress", suited ? Json.obj("cloth_key", c.field("cloth_key")) : null,
                "specification_info", Json.obj("spec_name", spec.get("name")), "photo", Json.obj("spec", Json.obj("name", spec.get("name"),
                        "size_text", spec.get("size_text"), "width", spec.get("width_px"), "height", spec.get("height_px"))),
                "photo_info", Json.obj("_photo_origin", origin));
        // The colour ordered, a base or a paper colour, as the storage orders read it.
        JsonArray backdrops = OrderRoutes.backdrops(spec, c.body);
        if (backdrops.size() > 0) {
            order.getAsJsonObject("photo").add("backdrops", backdrops);
        }
        // The picture delivered: the one named, else the retouched photo the order was made of.
        String path = c.field("image_path") != null ? c.field("image_path") : origin != null && c.server.uploads.containsKey(origin) ? origin : null;
        JsonObject kept = path == null ? c.server.orders.add("R", order) : c.server.orders.add(c.server, "R", order, List.of(upload(c.server, path)));
        if (price == 0) {
            c.server.orders.settle(c.server, kept.get("order_id").getAsInt());
        }
        return c.server.orders.order(kept.get("order_id").getAsInt());
    }

    /** Binds redeemed, unused codes to an order: each lowers its price by the code's amount. */
    private JsonObject applyCodes(Call c) {
        JsonObject order = c.server.orders.kept(c.body.get("order_id").getAsInt());
        JsonArray list = c.body.getAsJsonArray("codes");
        for (JsonElement e : list) {
            if (!"using".equals(codes.get(e.getAsString().toUpperCase()))) {
                throw new IllegalArgumentException("优惠码不可用: " + e.getAsString());
            }
        }
        int price = order.get("price").getAsInt();
        for (JsonElement e : list) {
            String code = e.getAsString().toUpperCase();
            codes.put(code, "used");
            price -= promo(code).get("amount").getAsInt();
        }
        order.addProperty("price", Math.max(price, 0));
        order.addProperty("price_total", Math.max(price, 0));
        order.addProperty("discount", order.get("original_price").getAsInt() - Math.max(price, 0));
        // Nothing left to pay: the order is had at once, as one made free (pay_first).
        if (price <= 0) {
            order.addProperty("pay_first", true);
            c.server.orders.settle(c.server, order.get("order_id").getAsInt());
        }
        return order;
    }

    /** The retouch: the person cut out of the upload, scaled to the spec and lightened/smoothed as the template says. */
    private JsonObject retouch(Call c) {
        BackendServer s = c.server;
        JsonObject spec = specOf(s, c);
        int white = 0;
        int soft = 0;
        if (c.body.has("beauty") && c.body.get("beauty").isJsonObject()) {
            JsonObject beauty = c.body.getAsJsonObject("beauty");
            white = beauty.has("skinwhite") ? beauty.get("skinwhite").getAsInt() : 0;
            soft = beauty.has("skinsoft") ? beauty.get("skinsoft").getAsInt() : 0;
        }
        JsonObject template = beautyTemplate(c.field("beauty_template") != null ? c.field("beauty_template") : "natural");
        if (white == 0 && soft == 0 && template != null) {
            white = template.get("skinwhite").getAsInt();
            soft = template.get("skinsoft").getAsInt();
        }
        BufferedImage cut = fit(PhotoRoutes.cutOut(upload(s, c.field("origin_key"))), spec.get("width_px").getAsInt(), spec.get("height_px").getAsInt());
        BufferedImage result = beautify(cut, white, soft);
        if (c.field("fw_key") != null) {
            // The cloth spans the photo's width and sits on its lower edge, as the photo editor puts it on.
            BufferedImage cloth = upload(s, c.field("fw_key"));
            int h = cloth.getHeight() * result.getWidth() / cloth.getWidth();
            Graphics2D g = result.createGraphics();
            g.drawImage(cloth, 0, result.getHeight() - h, result.getWidth(), h, null);
            g.dispose();
        }
        return task(s, result, c.field("origin_key"));
    }

    private JsonObject task(BackendServer s, BufferedImage result, String originKey) {
        String id = "t" + nextId++;
        String key = "retouch-" + id + ".png";
        s.uploads.put(key, Images.encode(result, "png"));
        String url = s.baseUrl() + "uploads/" + key;
        JsonObject cut = Json.obj("image_urls", Json.obj(), "cut_key", key, "file_path", url, "image_key", key, "origin_key", originKey);
        cut.add("image_urls", new JsonArray());
        cut.getAsJsonArray("image_urls").add(url);
        tasks.put(id, Json.obj("status", "SUCCESS", "cut_result", cut, "result", Json.obj("cut_image", url, "path", url)));
        return Json.obj("url", BackendServer.taskUrl("retouch/tasks/" + id), "task_id", id);
    }

    /** Measures the uploaded photo against the spec: pixel size, plain background of the chosen colour, head position and size. */
    private JsonObject check(BackendServer s, Call c) {
        JsonObject spec = specOf(s, c);
        BufferedImage img = upload(s, c.field("url"));
        int w = img.getWidth();
        int h = img.getHeight();
        int bg = borderColor(img);
        JsonArray backdrops = c.body.getAsJsonArray("backdrops");
        int wanted = backdrops != null && backdrops.size() > 0 ? backdrops.get(0).getAsJsonObject().get("color").getAsInt() : bg;
        int[] box = figureBox(img, bg);
        JsonArray items = new JsonArray();
        item(items, "尺寸为" + spec.get("width_px") + "×" + spec.get("height_px") + "像素",
                w == spec.get("width_px").getAsInt() && h == spec.get("height_px").getAsInt());
        item(items, "背景为纯色且与所选底色一致", borderSpread(img, bg) < 24 && distance(bg, wanted) < 40);
        boolean found = box[2] > box[0];
        item(items, "头部位于照片中上部居中", found && box[1] >= h * 0.03 && box[1] <= h * 0.25
                && Math.abs((box[0] + box[2]) / 2.0 - w / 2.0) <= w * 0.1);
        item(items, "人像宽度占照片宽度的40%至90%", found && (box[2] - box[0]) >= w * 0.4 && (box[2] - box[0]) <= w * 0.9);
        StringBuilder failed = new StringBuilder();
        for (JsonElement e : items) {
            if (!e.getAsJsonObject().get("passed").getAsBoolean()) {
                failed.append(failed.length() == 0 ? "" : "；").append(e.getAsJsonObject().get("description").getAsString());
            }
        }
        boolean passed = failed.length() == 0;
        return Json.obj("passed", passed, "message", passed ? "检测通过" : "不符合：" + failed, "items", items);
    }

    private static void item(JsonArray items, String description, boolean passed) {
        items.add(Json.obj("description", description, "passed", passed));
    }

    private static BufferedImage upload(BackendServer s, String key) {
        if (key == null) {
            throw new IllegalArgumentException("no image");
        }
        byte[] bytes = s.uploads.get(key.substring(key.lastIndexOf("uploads/") < 0 ? 0 : key.lastIndexOf("uploads/") + 8));
        BufferedImage img = Images.read(bytes);
        if (img == null) {
            throw new IllegalArgumentException("no image under " + key);
        }
        return img;
    }

    /** The mean colour of the top row and the side columns (the shoulders reach the bottom edge). */
    private static int borderColor(BufferedImage img) {
        long r = 0, g = 0, b = 0, n = 0;
        for (int[] p : border(img)) {
            int rgb = img.getRGB(p[0], p[1]);
            r += rgb >> 16 & 255;
            g += rgb >> 8 & 255;
            b += rgb & 255;
            n++;
        }
        return 0xFF000000 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }

    private static int borderSpread(BufferedImage img, int bg) {
        int worst = 0;
        for (int[] p : border(img)) {
            worst = Math.max(worst, distance(img.getRGB(p[0], p[1]), bg));
        }
        return worst;
    }

    private static java.util.List<int[]> border(BufferedImage img) {
        java.util.List<int[]> ring = new java.util.ArrayList<>();
        int w = img.getWidth(), h = img.getHeight();
        for (int x = 0; x < w; x++) {
            ring.add(new int[] {x, 0});
        }
        for (int y = 0; y < h; y++) {
            ring.add(new int[] {0, y});
            ring.add(new int[] {w - 1, y});
        }
        return ring;
    }

    private static int distance(int a, int b) {
        return Math.max(Math.abs((a >> 16 & 255) - (b >> 16 & 255)),
                Math.max(Math.abs((a >> 8 & 255) - (b >> 8 & 255)), Math.abs((a & 255) - (b & 255))));
    }

    /** left, top, right, bottom of the pixels that differ from the background (right < left when none). */
    private static int[] figureBox(BufferedImage img, int bg) {
        int[] box = {img.getWidth(), img.getHeight(), -1, -1};
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                if ((rgb >>> 24) > 128 && distance(rgb, bg) > 40) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }

    private static BufferedImage fill(BufferedImage cut, int color) {
        BufferedImage out = new BufferedImage(cut.getWidth(), cut.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setColor(new java.awt.Color(color, true));
        g.fillRect(0, 0, out.getWidth(), out.getHeight());
        g.drawImage(cut, 0, 0, null);
        g.dispose();
        return out;
    }

    /** Scaled to cover width x height, then the centre cut to exactly that size. */
    private static BufferedImage fit(BufferedImage img, int width, int height) {
        double scale = Math.max(width / (double) img.getWidth(), height / (double) img.getHeight());
        int w = (int) Math.ceil(img.getWidth() * scale);
        int h = (int) Math.ceil(img.getHeight() * scale);
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, (width - w) / 2, (height - h) / 2, w, h, null);
        g.dispose();
        return out;
    }

    /** Lightens each opaque pixel by 6% per whitening level toward white and blends in a 3x3 blur by 15% per smoothing level. */
    private static BufferedImage beautify(BufferedImage img, int white, int soft) {
        double lift = Math.min(white * 0.06, 1);
        double blend = Math.min(soft * 0.15, 1);
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                if ((rgb >>> 24) == 0) {
                    continue;
                }
                int[] sum = new int[3];
                int n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx, yy = y + dy;
                        if (xx >= 0 && yy >= 0 && xx < img.getWidth() && yy < img.getHeight() && (img.getRGB(xx, yy) >>> 24) != 0) {
                            int p = img.getRGB(xx, yy);
                            sum[0] += p >> 16 & 255;
                            sum[1] += p >> 8 & 255;
                            sum[2] += p & 255;
                            n++;
                        }
                    }
                }
                int[] ch = {rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255};
                int result = rgb & 0xFF000000;
                for (int i = 0; i < 3; i++) {
                    double v = ch[i] * (1 - blend) + sum[i] / (double) n * blend;
                    v = v + (255 - v) * lift;
                    result |= (int) Math.round(Math.min(255, v)) << (16 - 8 * i);
                }
                out.setRGB(x, y, result);
            }
        }
        return out;
    }
}
