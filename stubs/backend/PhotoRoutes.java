// Part of the stand-in backend: taking a photo for a spec and editing it (upload tokens, the cut task
// and its polling, clothes, postures). The cut really processes the upload: the
// plain backdrop is flood-filled from the border to transparent, the person is framed at the spec's
// pixel size, and the cut is also served on each backdrop colour of the spec of that size.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class PhotoRoutes implements Routes {
    /** How far (RGB distance) a pixel may be from the border colour and still count as backdrop. */
    static final int TOLERANCE = 60;
    /** A cut whose person covers less of the photo than this share fails: no person was found. */
    static final double MIN_PERSON = 0.02;

    /** Finished cut tasks by id: the answer their polling URL gives. */
    private final Map<Integer, JsonObject> tasks = new HashMap<>();
    private int next;

    @Override
    public void reset() {
        tasks.clear();
    }

    @Override
    public JsonElement answer(Call c) {
        BackendServer s = c.server;
        if (c.matches("POST", "tokens/(new/)?oss-upload")) {
            String key = "origin/" + (++next) + ".png";
            return Json.obj("origin", Json.obj("object_key", key, "key", key,
                    "url", s.baseUrl() + "uploads/" + key, "upload_url", s.baseUrl() + "uploads/" + key));
        }
        if (c.matches("POST", "algorithms/(inch|profile-photo-cut)/task")) {
            int id = ++next;
            tasks.put(id, cut(s, c.field("origin_key"), specFor(s, c), id));
            return Json.obj("url", BackendServer.taskUrl("algorithms/" + c.groups.group(1) + "/task/" + id), "task_id", id);
        }
        if (c.matches("GET", "algorithms/(inch|profile-photo-cut)/task/(\\d+)")) {
            return tasks.get(c.intGroup(2));
        }
        if (c.matches("GET", "clothes")) {
            return clothes(s);
        }
        if (c.matches("GET", "postures")) {
            JsonArray postures = new JsonArray();
            for (String name : new String[] {"正面", "侧脸"}) {
                postures.add(Json.obj("name", name, "url", s.baseUrl() + "images/posture-" + name.hashCode() + ".png"));
            }
            return Json.obj("postures", postures);
        }
        return null;
    }

    /** The spec the cut is for: by its cut id or spec_id, else the seed spec of the asked pixel size, else that size alone. */
    private static JsonObject specFor(BackendServer s, Call c) {
        for (String id : new String[] {"cut_id", "spec_id"}) {
            if (c.field(id) != null) {
                return s.find("specs", Integer.parseInt(c.field(id)));
            }
        }
        if (c.field("width") == null || c.field("height") == null) {
            return null;
        }
        for (JsonElement e : s.seed.getAsJsonArray("specs")) {
            JsonObject spec = e.getAsJsonObject();
            if (spec.get("width_px").getAsString().equals(c.field("width"))
                    && spec.get("height_px").getAsString().equals(c.field("height"))) {
                return spec;
            }
        }
        return Json.obj("width_px", c.field("width"), "height_px", c.field("height"), "backdrops", new JsonArray());
    }

    /** Cuts the upload [key] and stores the results; answers the task state the polling gives. */
    private static JsonObject cut(BackendServer s, String key, JsonObject spec, int id) {
        byte[] upload = key == null ? null : s.uploads.get(key);
        if (upload == null) {
            return Json.obj("status", "FAILURE", "message", "原图不存在");
        }
        BufferedImage photo = read(upload);
        BufferedImage person = cutOut(photo);
        int[] box = personBox(person);
        if (box == null) {
            return Json.obj("status", "FAILURE", "message", "未检测到人像");
        }
        int width = spec != null ? spec.get("width_px").getAsInt() : photo.getWidth();
        int height = spec != null ? spec.get("height_px").getAsInt() : photo.getHeight();
        BufferedImage framed = frame(person, box, width, height);
        JsonArray urls = new JsonArray();
        String cutKey = "cut/" + id + ".png";
        s.uploads.put(cutKey, Images.encode(framed, "png"));
        urls.add(s.baseUrl() + "uploads/" + cutKey);
        if (spec != null) {
            int i = 0;
            for (JsonElement b : spec.getAsJsonArray("backdrops")) {
                String bgKey = "cut/" + id + "-" + (i++) + ".png";
                s.uploads.put(bgKey, Images.encode(onBackdrop(framed, b.getAsJsonObject()), "png"));
                urls.add(s.baseUrl() + "uploads/" + bgKey);
            }
        }
        return Json.obj("status", "SUCCESS", "cut_result", Json.obj("image_urls", urls, "cut_key", cutKey,
                "image_key", cutKey, "origin_key", key));
    }

    /** The photo with its backdrop (the colour of the border, flood-filled inwards) made transparent. */
    static BufferedImage cutOut(BufferedImage photo) {
        int w = photo.getWidth();
        int h = photo.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int[] border = new int[2 * (w + h)];
        int[] at = new int[2 * (w + h)];
        int n = 0;
        for (int x = 0; x < w; x++) {
            at[n++] = x;
            at[n++] = (h - 1) * w + x;
        }
        for (int y = 0; y < h; y++) {
            at[n++] = y * w;
            at[n++] = y * w + w - 1;
        }
        for (int i = 0; i < n; i++) {
            border[i] = photo.getRGB(at[i] % w, at[i] / w);
        }
        int backdrop = median(border, n);
        boolean[] back = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int i = 0; i < n; i++) {
            if (!back[at[i]] && near(border[i], backdrop)) {
                back[at[i]] = true;
                queue.add(at[i]);
            }
        }
        while (!queue.isEmpty()) {
            int p = queue.poll();
            int x = p % w;
            int y = p / w;
            int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            for (int[] d : steps) {
                int nx = x + d[0];
                int ny = y + d[1];
                if (nx >= 0 && ny >= 0 && nx < w && ny < h && !back[ny * w + nx] && near(photo.getRGB(nx, ny), backdrop)) {
                    back[ny * w + nx] = true;
                    queue.add(ny * w + nx);
                }
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out.setRGB(x, y, back[y * w + x] ? 0 : photo.getRGB(x, y) | 0xFF000000);
            }
        }
        return out;
    }

    /** The bounds {left, top, right, bottom} of the opaque pixels, or null when too few are left. */
    static int[] personBox(BufferedImage cut) {
        int left = cut.getWidth();
        int top = cut.getHeight();
        int right = -1;
        int bottom = -1;
        long count = 0;
        for (int y = 0; y < cut.getHeight(); y++) {
            for (int x = 0; x < cut.getWidth(); x++) {
                if ((cut.getRGB(x, y) >>> 24) != 0) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count < MIN_PERSON * cut.getWidth() * cut.getHeight()) {
            return null;
        }
        return new int[] {left, top, right + 1, bottom + 1};
    }

    /**
     * The person framed as an ID photo of width x height: a tenth of the height above the head, the
     * person's lower edge on the photo's lower edge, centred across; what lies outside stays clear.
     */
    static BufferedImage frame(BufferedImage cut, int[] box, int width, int height) {
        double cropH = (box[3] - box[1]) / 0.9;
        double cropW = cropH * width / height;
        if (cropW < (box[2] - box[0]) * 1.1) {
            cropW = (box[2] - box[0]) * 1.1;
            cropH = cropW * height / width;
        }
        double left = (box[0] + box[2]) / 2.0 - cropW / 2;
        double top = box[3] - cropH;
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        double scale = width / cropW;
        g.translate(-left * scale, -top * scale);
        g.scale(scale, scale);
        g.drawImage(cut, 0, 0, null);
        g.dispose();
        return out;
    }

    /** The cut drawn over the backdrop's colours (top to bottom). */
    static BufferedImage onBackdrop(BufferedImage cut, JsonObject backdrop) {
        BufferedImage out = new BufferedImage(cut.getWidth(), cut.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        int start = backdrop.get("start_color").getAsInt();
        int end = backdrop.get("end_color").getAsInt();
        g.setPaint(new GradientPaint(0, 0, new Color(start), 0, cut.getHeight(), new Color(end)));
        g.fillRect(0, 0, cut.getWidth(), cut.getHeight());
        g.drawImage(cut, 0, 0, null);
        g.dispose();
        return out;
    }

    /** Clothes by category; each is a PNG of a jacket with a clear neck opening, stored as an upload. */
    private static JsonObject clothes(BackendServer s) {
        String[][] kinds = {{"男款", "西装", "1F2A44"}, {"男款", "衬衫", "F2F2F2"}, {"女款", "西装", "2B2B2B"},
                {"女款", "衬衫", "E8D6C8"}, {"童款", "校服", "1E4FA0"}};
        JsonObject byCategory = new JsonObject();
        for (int i = 0; i < kinds.length; i++) {
            String key = "clothes/" + (i + 1) + ".png";
            s.uploads.put(key, Images.encode(jacket(Integer.parseInt(kinds[i][2], 16)), "png"));
            if (!byCategory.has(kinds[i][0])) {
                byCategory.add(kinds[i][0], new JsonArray());
            }
            byCategory.getAsJsonArray(kinds[i][0]).add(Json.obj("image", s.baseUrl() + "uploads/" + key,
                    "key", key, "name", kinds[i][1]));
        }
        return Json.obj("clothes", byCategory);
    }

    private static BufferedImage jacket(int rgb) {
        BufferedImage image = new BufferedImage(300, 120, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 300; x++) {
                // shoulders slope down to the sides; a V opens at the neck
                boolean shoulder = y >= Math.abs(x - 150) * 40 / 150;
                boolean neck = Math.abs(x - 150) < 40 - y / 3;
                image.setRGB(x, y, shoulder && !neck ? 0xFF000000 | rgb : 0);
            }
        }
        return image;
    }

    private static boolean near(int a, int b) {
        int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF);
        int dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF);
        int db = (a & 0xFF) - (b & 0xFF);
        return dr * dr + dg * dg + db * db <= TOLERANCE * TOLERANCE;
    }

    private static int median(int[] colours, int n) {
        int[] r = new int[n];
        int[] g = new int[n];
        int[] b = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = (colours[i] >> 16) & 0xFF;
            g[i] = (colours[i] >> 8) & 0xFF;
            b[i] = colours[i] & 0xFF;
        }
        java.util.Arrays.sort(r);
        java.util.Arrays.sort(g);
        java.util.Arrays.sort(b);
        return (r[n / 2] << 16) | (g[n / 2] << 8) | b[n / 2];
    }

    private static BufferedImage read(byte[] bytes) {
        BufferedImage image = Images.read(bytes);
        if (image == null) {
            throw new IllegalArgumentException("不是图片");
        }
        return image;
    }
}
