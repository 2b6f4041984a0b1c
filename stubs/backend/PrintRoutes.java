// Part of the stand-in backend: photo printing. The print page (a plain HTML page whose buttons
// call the app's "payment" bridge), the print token that points the app at it, and the print
// orders made from an uploaded photo, priced from the spec and print.json (a sheet for each copy the page
// asks for when it pays); they stay unpaid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class PrintRoutes implements Routes {
    private JsonObject seed;
    /** The print orders by id. */
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private int next;

    @Override
    public void reset() {
        seed = Json.resource("print.json");
        orders.clear();
        next = 0;
    }

    /** The print order [id], as stored, or null. */
    public synchronized JsonObject order(int id) {
        return orders.get(id);
    }

    @Override
    public JsonElement answer(Call c) {
        BackendServer s = c.server;
        if (c.matches("POST", "tokens/printing")) {
            return Json.obj("token", c.token, "print_url", s.baseUrl() + "web/print");
        }
        if (c.matches("POST", "print2/create")) {
            String key = c.field("origin_key");
            if (key == null || !s.uploads.containsKey(key)) {
                throw new IllegalArgumentException("照片未上传");
            }
            JsonObject spec = c.body.has("spec_id") ? s.find("specs", c.body.get("spec_id").getAsInt()) : null;
            if (spec == null) {
                throw new IllegalArgumentException("规格不存在");
            }
            int id = ++next;
            int price = spec.get("price").getAsInt() + seed.get("sheet_price").getAsInt();
            JsonObject order = Json.obj("order_id", id, "order_no", "P" + UUID.randomUUID().toString().replace("-", "").substring(0, 12),
                    "spec_id", spec.get("id"), "spec_name", spec.get("name"), "origin_key", key, "cloth_key", c.field("cloth_key"),
                    "price_total", price, "is_paid", false);
            orders.put(id, order);
            JsonObject cloth = c.field("cloth_key") == null ? null : Json.obj("key", c.field("cloth_key"), "url", s.baseUrl() + "uploads/" + key);
            return Json.obj("order_id", id, "normal", Json.obj("key", key, "url", s.baseUrl() + "uploads/" + key), "cloth", cloth);
        }
        if (c.matches("GET", "print2/alipay-params")) {
            for (JsonObject order : orders.values()) {
                if (order.get("origin_key").getAsString().equals(c.param("key")) && !order.get("is_paid").getAsBoolean()) {
                    if (c.param("count") != null) {
                        int copies = Integer.parseInt(c.param("count"));
                        JsonObject spec = s.find("specs", order.get("spec_id").getAsInt());
                        order.addProperty("copies", copies);
                        order.addProperty("price_total", spec.get("price").getAsInt() + copies * seed.get("sheet_price").getAsInt());
                    }
                    return Json.obj("alipay", Json.obj("params", "out_trade_no=" + order.get("order_no").getAsString()
                            + "&total_amount=" + order.get("price_total").getAsInt() / 100.0));
                }
            }
            throw new IllegalArgumentException("订单不存在");
        }
        return null;
    }

    /**
     * The six-inch sheet (1800×1200 px at 300 dpi) a photo of [width]×[height] px is printed on: as
     * many copies as fit in rows and columns, the gaps shared out evenly.
     */
    static JsonObject paper(int width, int height) {
        int sheetWidth = 1800;
        int sheetHeight = 1200;
        int columns = Math.max(1, sheetWidth / width);
        int rows = Math.max(1, sheetHeight / height);
        int gapX = (sheetWidth - columns * width) / (columns + 1);
        int gapY = (sheetHeight - rows * height) / (rows + 1);
        JsonArray slots = new JsonArray();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                slots.add(Json.obj("x", gapX + column * (width + gapX), "y", gapY + row * (height + gapY), "rotation", 0));
            }
        }
        return Json.obj("width", sheetWidth, "height", sheetHeight, "slots", slots);
    }

    /** The print page: the spec's name, the photo, the print form and the pay button, all through the "payment" bridge. */
    static String page(BackendServer s, String name, String rawQuery) {
        Call c = new Call(s, "GET", name, rawQuery, new JsonObject(), new byte[0], null);
        JsonObject spec = !name.equals("print") || c.param("spec_id") == null || !c.param("spec_id").matches("\\d+")
                ? null : s.find("specs", Integer.parseInt(c.param("spec_id")));
        if (spec == null) {
            return null;
        }
        String token = js(c.param("token") == null ? "" : c.param("token"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>冲印" + spec.get("name").getAsString() + "</title></head><body>"
                + "<h1>冲印" + spec.get("name").getAsString() + "</h1><p>" + spec.get("print_text").getAsString() + "</p>"
                + "<img id=\"photo\" src=\"" + js(c.param("image_url") == null ? "" : c.param("image_url")) + "\">"
                + "<input id=\"name\" placeholder=\"收件人\"><input id=\"phone\" placeholder=\"手机号\">"
                + "<input id=\"count\" type=\"number\" value=\"1\">"
                + "<button onclick=\"payment.requestImage(JSON.stringify({serialNumber:'origin',name:name.value,phone:phone.value,printNumber:count.value}))\">提交冲印</button>"
                + "<button id=\"pay\" disabled onclick=\"pay()\">支付宝支付</button>"
                + "<button onclick=\"payment.moreOrder()\">查看订单</button><p id=\"state\"></p>"
                + "<script>var key='';"
                + "function pay(){fetch('/print2/alipay-params?key='+encodeURIComponent(key)+'&count='+count.value,{headers:{Authorization:'" + token + "'}})"
                + ".then(function(r){return r.json()}).then(function(r){payment.askAliRequest(r.alipay.params)})}"
                + "function __onAppMessage(m){if(m.type=='uploadImage'){key=m.value;photo.src='/uploads/'+key;pay.disabled=false}"
                + "else if(m.type=='payResult'){state.textContent=m.value?'支付成功':'未支付'}}</script></body></html>";
    }

    private static String js(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
