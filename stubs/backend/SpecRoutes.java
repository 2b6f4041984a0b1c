// Part of the stand-in backend: the spec search (by keyword, as the search screen asks, and by name),
// matching the words against the seed specs' names and sizes and the names of their categories,
// answered a page at a time.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SpecRoutes implements Routes {
    /** Specs per page of a search answer. */
    static final int PAGE_SIZE = 10;

    @Override
    public JsonElement answer(Call c) {
        if (c.matches("GET", "specs/keyword/(.+)")) {
            return search(c, c.groups.group(1));
        }
        if (c.matches("GET", "specs") && c.param("name") != null) {
            return search(c, c.param("name"));
        }
        return null;
    }

    /** The page asked for (1 when none) of the specs matching [words]. */
    private static JsonObject search(Call c, String words) {
        BackendServer s = c.server;
        String keyword = words.trim();
        if (keyword.isEmpty()) {
            throw new IllegalArgumentException("keyword is empty");
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("specs")) {
            JsonObject spec = e.getAsJsonObject();
            if (matches(s, spec, keyword)) {
                found.add(s.spec(spec));
            }
        }
        int page = c.param("page") == null ? 1 : Integer.parseInt(c.param("page"));
        if (page < 1) {
            throw new IllegalArgumentException("page must be 1 or more");
        }
        int totalPages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonArray specs = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            specs.add(found.get(i));
        }
        JsonObject pages = Json.obj("page", page, "total_pages", totalPages, "page_size", PAGE_SIZE,
                "total", found.size());
        return Json.obj("specs", specs, "pages", pages);
    }

    /** Whether the spec's name or sizes hold [keyword], or a category holding the spec is named so. */
    private static boolean matches(BackendServer s, JsonObject spec, String keyword) {
        for (String field : new String[]{"name", "size_text", "print_text", "size_info"}) {
            if (spec.has(field) && spec.get(field).getAsString().contains(keyword)) {
                return true;
            }
        }
        for (JsonElement e : s.seed.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (category.get("name").getAsString().contains(keyword)
                    && category.getAsJsonArray("spec_ids").contains(spec.get("id"))) {
                return true;
            }
        }
        return false;
    }
}
