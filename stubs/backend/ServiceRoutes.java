// Part of the stand-in backend: the service side of the app (feedback with its image uploads, the
// common questions with the users' votes on them, the invite programme with its promo codes, the
// help, privacy, photo-studio and newcomer pages). Seed data in service.json; one user, the device's.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ServiceRoutes implements Routes {
    private JsonObject seed;
    /** The server's seed at the last call: the server replaces it on each reset. */
    private JsonObject serverSeed;
    /** The feedbacks received, each with the URLs of its uploaded images. */
    private final List<JsonObject> feedbacks = new ArrayList<>();
    /** Upload tokens handed out: token -> the upload keys it allows. */
    private final Map<String, List<String>> uploadTokens = new HashMap<>();
    private Integer invitedId;
    private RetouchRoutes retouch;
    private int inviteLen;
    /** The promo codes the user earned, newest first. */
    private final List<JsonObject> codes = new ArrayList<>();
    /** Per question id: how often it was opened, and marked as solving the problem or not. */
    private final Map<Integer, JsonObject> faqVotes = new HashMap<>();

    private void resetIfNew(BackendServer s) {
        if (serverSeed != s.seed) {
            serverSeed = s.seed;
            seed = Json.resource("service.json");
            feedbacks.clear();
            uploadTokens.clear();
            invitedId = null;
            inviteLen = seed.getAsJsonObject("user").get("invite_len").getAsInt();
            codes.clear();
            faqVotes.clear();
        }
    }

    @Override
    public JsonElement answer(Call c) {
        BackendServer s = c.server;
        resetIfNew(s);
        retouch = s.retouch;
        if (c.matches("GET", "feedbacks/categories")) {
            return Json.obj("categories", seed.getAsJsonArray("feedback_categories").deepCopy());
        }
        if (c.matches("POST", "tokens/(ali/)?feedback-upload")) {
            int quantity = c.body.has("quantity") ? c.body.get("quantity").getAsInt() : 0;
            if (quantity < 1 || quantity > seed.get("feedback_max_images").getAsInt()) {
                throw new IllegalArgumentException("图片数量不符合要求");
            }
            String token = UUID.randomUUID().toString();
            List<String> keys = new ArrayList<>();
            JsonArray tokens = new JsonArray();
            for (int i = 0; i < quantity; i++) {
                String key = "feedback-" + token + "-" + i + ".png";
                keys.add(key);
                tokens.add(Json.obj("url", s.baseUrl() + "uploads/" + key));
            }
            uploadTokens.put(token, keys);
            return Json.obj("image_key", "feedback-" + token, "token", token, "tokens", tokens);
        }
        if (c.matches("POST", "feedbacks")) {
            String content = c.field("content") == null ? "" : c.field("content").trim();
            if (content.length() < seed.get("feedback_content_min").getAsInt()
                    || content.length() > seed.get("feedback_content_max").getAsInt()) {
                throw new IllegalArgumentException("反馈内容长度不符合要求");
            }
            String contact = c.field("contact");
            if (contact == null || contact.isEmpty()) {
                throw new IllegalArgumentException("联系方式不能为空");
            }
            JsonElement category = c.body.get("category_id");
            if (category != null && !category.isJsonNull() && !hasCategory(category.getAsInt())) {
                throw new IllegalArgumentException("反馈类型不存在");
            }
            JsonArray images = new JsonArray();
            String token = c.field("token");
            if (token != null) {
                if (!uploadTokens.containsKey(token)) {
                    throw new IllegalArgumentException("上传凭证无效");
                }
                for (String key : uploadTokens.get(token)) {
                    if (s.uploads.containsKey(key)) {
                        images.add(s.baseUrl() + "uploads/" + key);
                    }
                }
                uploadTokens.remove(token);
            }
            JsonObject feedback = Json.obj("id", feedbacks.size() + 1, "content", content, "contact", contact,
                    "category_id", category, "images", images);
            feedbacks.add(feedback);
            return Json.obj("feedback", feedback.deepCopy());
        }
        if (c.matches("GET", "faqs/categories")) {
            return Json.obj("categories", seed.getAsJsonArray("faq_categories").deepCopy());
        }
        if (c.matches("GET", "faqs(/categories/(\\d+))?")) {
            String category = c.groups.group(2);
            if (category != null && !hasId(seed.getAsJsonArray("faq_categories"), Integer.parseInt(category))) {
                throw new IllegalArgumentException("分类不存在");
            }
            JsonArray faqs = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("faqs")) {
                if (category == null || e.getAsJsonObject().get("category_id").getAsString().equals(category)) {
                    faqs.add(e.deepCopy());
                }
            }
            return Json.obj("faqs", faqs);
        }
        if (c.matches("POST", "faqs/(\\d+)/(clicked|resolved|unresolved)")) {
            if (!hasId(seed.getAsJsonArray("faqs"), c.intGroup(1))) {
                throw new IllegalArgumentException("问题不存在");
            }
            JsonObject votes = faqVotes.computeIfAbsent(c.intGroup(1), id -> Json.obj("id", id, "clicked", 0, "resolved", 0, "unresolved", 0));
            votes.addProperty(c.groups.group(2), votes.get(c.groups.group(2)).getAsInt() + 1);
            return votes.deepCopy();
        }
        if (c.matches("GET", "invite/info")) {
            return invite(codes);
        }
        if (c.matches("POST", "invite/add")) {
            String code = c.field("code") == null ? "" : c.field("code").trim().toUpperCase();
            JsonObject others = seed.getAsJsonObject("other_invite_codes");
            if (invitedId != null) {
                throw new IllegalArgumentException("已填写过邀请码");
            }
            if (code.equals(seed.getAsJsonObject("user").get("invite_code").getAsString())) {
                throw new IllegalArgumentException("不能填写自己的邀请码");
            }
            if (!others.has(code)) {
                throw new IllegalArgumentException("邀请码不存在");
            }
            invitedId = others.get(code).getAsInt();
            return invite(codes);
        }
        if (c.matches("GET", "invite/code")) {
            int cents = 0;
            for (JsonElement reward : seed.getAsJsonArray("invite_rewards")) {
                if (cents == 0 && inviteLen >= reward.getAsJsonObject().get("min_invites").getAsInt()) {
                    cents = reward.getAsJsonObject().get("cents").getAsInt();
                }
            }
            if (cents == 0) {
                throw new IllegalArgumentException("暂无可领取的优惠码");
            }
            // Claiming takes the reward of the current tier and starts the count again.
            inviteLen = 0;
            JsonObject code = Json.obj("code", "YH" + (codes.size() + 1) + UUID.randomUUID().toString().substring(0, 6).toUpperCase(),
                    "amount", cents, "cents", cents, "status", "unused");
            codes.add(0, code);
            return invite(codes);
        }
        return null;
    }

    /**
     * A web page the app's web views open (no token needed), or null: the article of "article?article_id=N",
     * the help page (the common questions with their answers), and the privacy, photo-studio and newcomer pages.
     */
    static String page(BackendServer s, String name, String rawQuery) {
        Call c = new Call(s, "GET", name, rawQuery, new JsonObject(), new byte[0], null);
        ServiceRoutes service = s.route(ServiceRoutes.class);
        synchronized (s) {
            service.resetIfNew(s);
        }
        JsonObject page = service.seed.getAsJsonObject("pages").getAsJsonObject(name);
        if (page != null) {
            StringBuilder body = new StringBuilder("<p>" + html(page.get("content").getAsString()) + "</p>");
            for (JsonElement e : name.equals("help") ? service.seed.getAsJsonArray("faqs") : new JsonArray()) {
                body.append("<h2>").append(html(e.getAsJsonObject().get("question").getAsString())).append("</h2><p>")
                        .append(html(e.getAsJsonObject().get("answer").getAsString())).append("</p>");
            }
            return html(page.get("title").getAsString(), body.toString());
        }
        if (!name.equals("article") || c.param("article_id") == null || !c.param("article_id").matches("\\d+")) {
            return null;
        }
        int id = Integer.parseInt(c.param("article_id"));
        for (JsonElement e : s.seed.getAsJsonObject("articles").getAsJsonArray("articles")) {
            JsonObject article = e.getAsJsonObject();
            if (article.get("id").getAsInt() == id) {
                return html(article.get("title").getAsString(), "<p>" + html(article.get("content").getAsString()) + "</p>");
            }
        }
        return null;
    }

    /** A plain page titled [title] (text) with [body] (HTML). */
    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1>" + body + "</body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JsonObject invite(List<JsonObject> codeList) {
        JsonArray list = new JsonArray();
        codeList.forEach(list::add);
        // The promo codes redeemed on the coupon screen are the user's codes too.
        list.addAll(retouch.redeemed());
        return Json.obj("codes", list, "invite_code", seed.getAsJsonObject("user").get("invite_code"),
                "invite_len", inviteLen, "invited_id", invitedId);
    }

    private boolean hasCategory(int id) {
        return hasId(seed.getAsJsonArray("feedback_categories"), id);
    }

    private static boolean hasId(JsonArray items, int id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return true;
            }
        }
        return false;
    }
}
