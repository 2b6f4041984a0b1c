// Part of the stand-in backend: what the start and the home tab ask for (configs with the hot search
// words and a banner of each kind, categories with the default (portrait) one, specs, hot and visa specs,
// countries with their visa specs, pop-ups, articles with the exams of the week and month).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Answers the start and home-tab calls from the server's seed data alone, with no state of its
 * own, and gives null for other routes or for unknown ids. The banner list gets the team banner
 * added at its end. Links starting with "web/" get the server's base URL put in front of them.
 */
final class HomeRoutes implements Routes {
    @Override
    public JsonElement answer(Call c) {
        BackendServer s = c.server;
        if (c.matches("GET", "configs/android")) {
            JsonArray banners = new JsonArray();
            for (JsonElement b : s.seed.getAsJsonArray("banners")) {
                banners.add(linked(s, b.getAsJsonObject(), "link_url"));
            }
            banners.add(s.withImage(TeamRoutes.banner()));
            return Json.obj("banners", banners,
                    "search", Json.obj("keywords", s.seed.getAsJsonArray("search_keywords")), "latest_release", s.seed.get("latest_release"));
        }
        if (c.matches("GET", "categories")) {
            JsonArray categories = new JsonArray();
            for (JsonElement e : s.seed.getAsJsonArray("categories")) {
                JsonObject category = e.getAsJsonObject();
                categories.add(Json.obj("id", category.get("id"), "name", category.get("name"),
                        "specs", s.specs(category.getAsJsonArray("spec_ids"))));
            }
            JsonArray defaults = new JsonArray();
            for (JsonElement category : categories) {
                if (category.getAsJsonObject().get("id").equals(s.seed.get("default_category_id"))) {
                    defaults.add(category);
                }
            }
            return Json.obj("categories", categories, "default_categories", defaults);
        }
        if (c.matches("GET", "categories/(\\d+)/specs")) {
            JsonObject category = s.find("categories", c.intGroup(1));
            return category == null ? null : Json.obj("specs", s.specs(category.getAsJsonArray("spec_ids")));
        }
        if (c.matches("GET", "specs/hot")) {
            return Json.obj("specs", s.specs(s.seed.getAsJsonArray("hot_spec_ids")));
        }
        if (c.matches("GET", "home_visa_spec")) {
            return Json.obj("specs", s.specs(s.seed.getAsJsonArray("visa_spec_ids")));
        }
        if (c.matches("GET", "all_country")) {
            JsonArray countries = new JsonArray();
            JsonArray hot = new JsonArray();
            for (JsonElement e : s.seed.getAsJsonArray("countries")) {
                JsonObject country = e.getAsJsonObject();
                JsonObject answer = Json.obj("name", country.get("name"), "category", country.get("category"),
                        "visas", s.specs(country.getAsJsonArray("visa_spec_ids")));
                countries.add(answer);
                if (s.seed.getAsJsonArray("hot_countries").contains(country.get("name"))) {
                    hot.add(answer);
                }
            }
            return Json.obj("countries", countries, "hot_countries", hot);
        }
        if (c.matches("GET", "specs/(\\d+)")) {
            JsonObject spec = s.find("specs", c.intGroup(1));
            return spec == null ? null : Json.obj("spec", s.spec(spec));
        }
        if (c.matches("GET", "pop_ups/home")) {
            return linked(s, s.seed.getAsJsonObject("home_pop_up"), "link");
        }
        if (c.matches("GET", "pop_ups/logo")) {
            return s.seed.getAsJsonObject("logo_pop_up");
        }
        if (c.matches("GET", "article/brief")) {
            return s.seed.getAsJsonObject("articles");
        }
        return null;
    }

    /** [item] with its image's URL, and its [link] to one of this server's pages ("web/…") made whole. */
    private static JsonObject linked(BackendServer s, JsonObject item, String link) {
        JsonObject copy = s.withImage(item);
        if (copy.get(link).getAsString().startsWith("web/")) {
            copy.addProperty(link, s.baseUrl() + copy.get(link).getAsString());
        }
        return copy;
    }
}
