// Part of the stand-in backend: the cartoon avatar (its styles, the upload slot, the drawing task
// and the order of a drawn cartoon) and the batch work (upload slots for several photos, the cut and
// backdrop tasks per photo, the batch order). The images are really processed: a cartoon is the
// photo posterised with its edges darkened; a cut is the photo's cut-out of PhotoRoutes at the spec's
// size; a backdrop fills the cleared part with a colour.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the cartoon and batch calls by method and path, and gives null for any other. Its tasks,
 * keys and shared id counter are cleared whenever the server's seed object is a new one. Each task
 * does its image work at once, stores the result in the server's uploads and keeps a poll answer
 * that is already "SUCCESS"; a poll for an unknown id gives null. Calls must run in order: an
 * image must first be in the uploads under the key a task names. The cartoon order takes only keys
 * made by a cartoon task, and the batch order takes only keys made by a backdrop task.
 */
public final class CartoonRoutes implements Routes {
    private final JsonObject data;
    /** The poll answers of the tasks, by task id. */
    private final Map<String, JsonObject> tasks = new HashMap<>();
    /** The keys of the drawn cartoons and of the finished batch photos. */
    private final Set<String> cartoons = new HashSet<>();
    private final Set<String> finished = new HashSet<>();
    private JsonObject stateOf;
    private int next;

    CartoonRoutes() {
        data = Json.resource("cartoon.json");
    }

    @Override
    public JsonElement answer(Call c) {
        BackendServer s = c.server;
        if (stateOf != s.seed) {
            // the server was reset: its seed object is new
            stateOf = s.seed;
            tasks.clear();
            cartoons.clear();
            finished.clear();
            next = 0;
        }
        if (c.matches("GET", "templates/cartoon")) {
            JsonArray styles = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("styles")) {
                JsonObject style = e.getAsJsonObject();
                styles.add(Json.obj("name", style.get("name"), "style_code", style.get("style_code"),
                        "url", s.baseUrl() + "images/cartoon-" + style.get("style_code").getAsString() + ".png"));
            }
            return styles;
        }
        if (c.matches("POST", "tokens/oss-upload")) {
            return Json.obj("origin", slot(s, "photo"));
        }
        if (c.matches("GET", "tokens/batch/oss-upload")) {
            int quantity = Integer.parseInt(c.param("quantity"));
            int max = data.get("max_batch").getAsInt();
            if (quantity < 1 || quantity > max) {
                throw new IllegalArgumentException("quantity must be 1 to " + max);
            }
            JsonArray slots = new JsonArray();
            for (int i = 0; i < quantity; i++) {
                slots.add(slot(s, "batch"));
            }
            return slots;
        }
        if (c.matches("POST", "algorithms/cartoon/task")) {
            JsonObject style = style(c.field("style_code"));
            String prefix = s.baseUrl() + "uploads/";
            String path = c.field("image_path");
            if (path == null || !path.startsWith(prefix)) {
                throw new IllegalArgumentException("image_path is no upload of this server");
            }
            BufferedImage cartoon = cartoon(upload(s, path.substring(prefix.length())), style);
            String id = "c" + (++next);
            String key = "cartoon/" + id + ".png";
            s.uploads.put(key, Images.encode(cartoon, "png"));
            cartoons.add(key);
            tasks.put(id, Json.obj("status", "SUCCESS",
                    "cut_result", Json.obj("cut_image", key, "path", s.baseUrl() + "uploads/" + key)));
            return Json.obj("url", BackendServer.taskUrl("algorithms/cartoon/task/" + id), "task_id", id);
        }
        if (c.matches("POST", "order/extra/cartoon")) {
            String key = c.field("cut_image");
            if (key == null || !cartoons.contains(key)) {
                throw new IllegalArgumentException("no such cartoon");
            }
            return Json.obj("url", s.baseUrl() + "uploads/" + key);
        }
        if (c.matches("POST", "algorithms/cut/task")) {
            String key = c.field("key");
            JsonObject spec = c.body.has("spec") && c.body.get("spec").isJsonObject() ? c.body.getAsJsonObject("spec") : new JsonObject();
            int width = spec.has("width_px") && spec.get("width_px").getAsInt() > 0 ? spec.get("width_px").getAsInt() : 295;
            int height = spec.has("height_px") && spec.get("height_px").getAsInt() > 0 ? spec.get("height_px").getAsInt() : 413;
            BufferedImage cut = cut(upload(s, key), width, height);
            String id = "t" + (++next);
            String cutKey = "cut/" + id + ".png";
            s.uploads.put(cutKey, Images.encode(cut, "png"));
            JsonArray urls = new JsonArray();
            urls.add(s.baseUrl() + "uploads/" + cutKey);
            tasks.put(id, Json.obj("status", "SUCCESS", "cut_result", Json.obj("cut_key", cutKey, "image_key", cutKey,
                    "origin_key", key, "file_path", s.baseUrl() + "uploads/" + cutKey, "image_urls", urls)));
            return Json.obj("url", BackendServer.taskUrl("algorithms/cut/task/" + id), "task_id", id);
        }
        if (c.matches("POST", "algorithms/bg/task")) {
            BufferedImage cut = upload(s, c.field("key"));
            JsonObject backdrop = c.body.has("backdrop") && c.body.get("backdrop").isJsonObject() ? c.body.getAsJsonObject("backdrop") : null;
            int color = backdrop != null && backdrop.has("color") ? backdrop.get("color").getAsInt() : 0xFFFFFFFF;
            String id = "b" + (++next);
            String key = "bg/" + id + ".jpg";
            s.uploads.put(key, Images.encode(fill(cut, color), "jpg"));
            finished.add(key);
            tasks.put(id, Json.obj("status", "SUCCESS",
                    "result", Json.obj("cut_image", key, "path", s.baseUrl() + "uploads/" + key)));
            return Json.obj("url", BackendServer.taskUrl("algorithms/bg/task/" + id), "task_id", id);
        }
        if (c.matches("GET", "algorithms/(cartoon|cut|bg)/task/(\\w+)")) {
            return tasks.get(c.groups.group(2));
        }
        if (c.matches("POST", "orders/batch")) {
            JsonArray keys = c.body.has("keys") ? c.body.getAsJsonArray("keys") : new JsonArray();
            int max = data.get("max_batch").getAsInt();
            if (keys.size() < 1 || keys.size() > max) {
                throw new IllegalArgumentException("a batch holds 1 to " + max + " photos");
            }
            List<BufferedImage> photos = new ArrayList<>();
            for (JsonElement key : keys) {
                if (!finished.contains(key.getAsString())) {
                    throw new IllegalArgumentException("no such photo: " + key.getAsString());
                }
                photos.add(upload(s, key.getAsString()));
            }
            int specId = c.body.has("spec_id") && !c.body.get("spec_id").isJsonNull() ? c.body.get("spec_id").getAsInt() : 0;
            JsonObject seedSpec = s.find("specs", specId);
            int price = keys.size() * data.get("batch_unit_price").getAsInt();
            JsonObject order = Json.obj("type", "batch",
                    "status", "created", "is_paid", false, "price", price, "price_total", price, "text", "批量处理 " + keys.size() + " 张",
                    "photo", Json.obj("spec", Json.obj("name", seedSpec == null ? null : seedSpec.get("name"))),
                    "keys", keys, "specification_info", Json.obj("spec_name", seedSpec == null ? null : seedSpec.get("name")));
            return Json.obj("order", s.orders.add(s, "B", order, photos));
        }
        return null;
    }

    private static JsonObject slot(BackendServer s, String folder) {
        String key = folder + "/" + java.util.UUID.randomUUID() + ".jpg";
        String url = s.baseUrl() + "uploads/" + key;
        return Json.obj("object_key", key, "key", key, "url", url, "upload_url", url);
    }

    private JsonObject style(String code) {
        for (JsonElement e : data.getAsJsonArray("styles")) {
            if (e.getAsJsonObject().get("style_code").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no such style: " + code);
    }

    private static BufferedImage upload(BackendServer s, String key) {
        BufferedImage image = Images.read(key == null ? null : s.uploads.get(key));
        if (image == null) {
            throw new IllegalArgumentException("no image uploaded under " + key);
        }
        return image;
    }

    private static int luma(int rgb) {
        return (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
    }

    /**
     * An avatar of at most 480 pixels a side: each channel cut down to the style's levels, grey for a
     * grey style, and strong edges drawn dark.
     */
    static BufferedImage cartoon(BufferedImage original, JsonObject style) {
        double scale = Math.min(1, 480.0 / Math.max(original.getWidth(), original.getHeight()));
        BufferedImage photo = new BufferedImage(Math.max(1, (int) (original.getWidth() * scale)),
                Math.max(1, (int) (original.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(original, 0, 0, photo.getWidth(), photo.getHeight(), null);
        g.dispose();
        int w = photo.getWidth();
        int h = photo.getHeight();
        int levels = style.get("levels").getAsInt();
        int edge = style.get("edge").getAsInt();
        boolean gray = style.has("gray") && style.get("gray").getAsBoolean();
        int[] lum = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                lum[y * w + x] = luma(photo.getRGB(x, y));
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int step = 255 / (levels - 1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = photo.getRGB(x, y);
                int[] ch = gray ? new int[] {lum[y * w + x], lum[y * w + x], lum[y * w + x]}
                        : new int[] {(rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF};
                int gx = 0;
                int gy = 0;
                if (x > 0 && y > 0 && x < w - 1 && y < h - 1) {
                    gx = lum[(y - 1) * w + x + 1] + 2 * lum[y * w + x + 1] + lum[(y + 1) * w + x + 1]
                            - lum[(y - 1) * w + x - 1] - 2 * lum[y * w + x - 1] - lum[(y + 1) * w + x - 1];
                    gy = lum[(y + 1) * w + x - 1] + 2 * lum[(y + 1) * w + x] + lum[(y + 1) * w + x + 1]
                            - lum[(y - 1) * w + x - 1] - 2 * lum[(y - 1) * w + x] - lum[(y - 1) * w + x + 1];
                }
                boolean isEdge = Math.sqrt(gx * gx + gy * gy) > edge * 4;
                int v = 0;
                for (int i = 0; i < 3; i++) {
                    int q = Math.round(ch[i] / (float) step) * step;
                    v = (v << 8) | (isEdge ? q / 5 : q);
                }
                out.setRGB(x, y, v);
            }
        }
        return out;
    }

    /** The person cut out as the photo's cut does it (PhotoRoutes), framed at the spec's size. */
    static BufferedImage cut(BufferedImage photo, int width, int height) {
        BufferedImage person = PhotoRoutes.cutOut(photo);
        int[] box = PhotoRoutes.personBox(person);
        if (box == null) {
            throw new IllegalArgumentException("no person found in the photo");
        }
        return PhotoRoutes.frame(person, box, width, height);
    }

    /** The cut laid over a plain backdrop of [argb]. */
    static BufferedImage fill(BufferedImage cut, int argb) {
        BufferedImage out = new BufferedImage(cut.getWidth(), cut.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(new java.awt.Color(argb & 0xFFFFFF));
        g.fillRect(0, 0, cut.getWidth(), cut.getHeight());
        g.drawImage(cut, 0, 0, null);
        g.dispose();
        return out;
    }
}
