// Part of the stand-in backend: invoices for paid orders (the orders still waiting for one, issuing
// one for a title and tax number, the list, mailing them). Each invoice's file is a small PDF made
// from its data, served under "uploads/invoice-<id>.pdf". Seller and tax-number rule in invoice.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Issues invoices only for orders that are paid and not yet invoiced. It checks the title, the
 * upper-cased tax number against the configured pattern, and that every order id is still waiting,
 * and then sums the orders' price_total in cents. The orders are marked as invoiced, the id is the
 * list size plus one, and a PDF goes into the uploads. Mailing only checks that the ids fall in 1
 * to the invoice count and records the request. The invoices, the invoiced orders and the recorded
 * mails stay until reset() clears them.
 */
public final class InvoiceRoutes implements Routes {
    private final JsonObject config;
    private final List<JsonObject> invoices = new ArrayList<>();
    /** The ids of the orders an invoice was issued for. */
    private final Set<Integer> invoiced = new HashSet<>();
    /** The mails sent: address and invoice ids. */
    private final List<JsonObject> emails = new ArrayList<>();

    InvoiceRoutes() {
        config = Json.resource("invoice.json");
    }

    @Override
    public void reset() {
        invoices.clear();
        invoiced.clear();
        emails.clear();
    }

    @Override
    public JsonElement answer(Call c) {
        BackendServer s = c.server;
        if (c.matches("GET", "invoices/orders/waiting")) {
            JsonArray waiting = new JsonArray();
            for (JsonObject order : waiting(s)) {
                waiting.add(Json.obj("id", order.get("order_id"), "order_no", order.get("order_no"), "amount", order.get("price_total")));
            }
            return waiting;
        }
        if (c.matches("POST", "invoices/create")) {
            return Json.obj("invoice", create(c));
        }
        if (c.matches("GET", "invoices")) {
            JsonArray list = new JsonArray();
            invoices.forEach(list::add);
            return Json.obj("invoices", list);
        }
        if (c.matches("POST", "invoices/email")) {
            String address = c.field("email");
            if (address == null || !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new IllegalArgumentException("邮箱地址不正确");
            }
            JsonArray ids = c.body.has("invoice_ids") ? c.body.getAsJsonArray("invoice_ids") : new JsonArray();
            if (ids.size() == 0) {
                throw new IllegalArgumentException("请选择发票");
            }
            for (JsonElement id : ids) {
                if (id.getAsInt() < 1 || id.getAsInt() > invoices.size()) {
                    throw new IllegalArgumentException("发票不存在");
                }
            }
            emails.add(Json.obj("email", address, "invoice_ids", ids));
            return Json.obj("email", address, "count", ids.size());
        }
        return null;
    }

    private List<JsonObject> waiting(BackendServer s) {
        List<JsonObject> waiting = new ArrayList<>();
        for (JsonObject order : s.orders.paidOrders()) {
            if (!invoiced.contains(order.get("order_id").getAsInt())) {
                waiting.add(order);
            }
        }
        return waiting;
    }

    private JsonObject create(Call c) {
        String title = c.field("title") == null ? "" : c.field("title").trim();
        if (title.isEmpty()) {
            throw new IllegalArgumentException("请填写发票抬头");
        }
        String taxNumber = c.field("tax_number") == null ? "" : c.field("tax_number").trim().toUpperCase();
        if (!taxNumber.matches(config.get("tax_number_pattern").getAsString())) {
            throw new IllegalArgumentException("税号格式不正确");
        }
        JsonArray ids = c.body.has("order_ids") ? c.body.getAsJsonArray("order_ids") : new JsonArray();
        if (ids.size() == 0) {
            throw new IllegalArgumentException("请选择开票订单");
        }
        int amount = 0;
        List<String> orderNos = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject order = waiting(c.server).stream().filter(o -> o.get("order_id").getAsInt() == id.getAsInt()).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("订单未支付或已开票"));
            amount += order.get("price_total").getAsInt();
            orderNos.add(order.get("order_no").getAsString());
        }
        ids.forEach(id -> invoiced.add(id.getAsInt()));
        int id = invoices.size() + 1;
        String name = String.format(config.get("number_prefix").getAsString() + "%08d", id);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String key = "invoice-" + id + ".pdf";
        c.server.uploads.put(key, pdf(List.of("电子发票 " + name, "开票日期：" + date, "购买方：" + title, "纳税人识别号：" + taxNumber,
                "销售方：" + config.get("seller").getAsString() + "（" + config.get("seller_tax_number").getAsString() + "）",
                "订单：" + String.join("，", orderNos), String.format("价税合计：¥%d.%02d", amount / 100, amount % 100))));
        JsonObject invoice = Json.obj("id", id, "name", name, "title", title, "tax_number", taxNumber, "amount", amount,
                "date", date, "url", c.server.baseUrl() + "uploads/" + key);
        invoices.add(invoice);
        return invoice;
    }

    /** A one-page PDF showing [lines], in the reader's built-in Chinese font (STSong-Light). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 370 Td 24 TL");
        for (String line : lines) {
            text.append(" <");
            for (byte b : line.getBytes(StandardCharsets.UTF_16BE)) {
                text.append(String.format("%02X", b));
            }
            text.append("> Tj T*");
        }
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 420] /Resources << /Font << /F1 4 0 R >> >> /Contents 7 0 R >>",
            "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [5 0 R] >>",
            "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 6 0 R >>",
            "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0"
                + " /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }
}
