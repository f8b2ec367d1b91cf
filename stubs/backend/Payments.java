/*
 * Stand-in for the card payment services the app calls: TipTopPay (orders and their payment
 * status) and Monobank (merchant invoices). Billing: nothing is paid unless "billing/paid" is true.
 */

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

final class Payments {

    static void register() {
        Backend.route("tiptoppay", Payments::tipTopPay);
        Backend.route("monobank", Payments::monobank);
    }

    // ---- TipTopPay ----

    @SuppressWarnings("unchecked")
    private static Backend.Reply tipTopPay(Backend.Request request) {
        if (request.method.equals("GET") && request.path.startsWith("pay/")) {
            Object order = Backend.get("tiptoppay/orders", request.path.substring(4));
            if (!(order instanceof Map)) return tipTopPayError(404, "Not found");
            Map<String, Object> o = (Map<String, Object>) order;
            return page("TipTopPay", "Order " + o.get("invoiceId") + ": " + o.get("description") + ", " + o.get("amount") + " " + o.get("currency"));
        }
        Object settings = Backend.get("settings/cardPaymentSystem/tipTopPay");
        if (!(settings instanceof Map)) return tipTopPayError(401, "Unauthorized");
        Map<String, Object> s = (Map<String, Object>) settings;
        String credentials = s.get("publicId") + ":" + s.get("password");
        if (!("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).equals(request.headers.get("authorization")))
            return tipTopPayError(401, "Unauthorized");
        if (!request.method.equals("POST")) return tipTopPayError(404, "Not found");
        Map<String, Object> body = (Map<String, Object>) request.json();
        if (request.path.equals("orders/create")) {
            Map<String, Object> order = new LinkedHashMap<>(body);
            order.put("status", "Created");
            String key = Backend.push("tiptoppay/orders", order);
            long count = ((Map<String, Object>) Backend.get("tiptoppay/orders")).size();
            Instant now = Instant.now();
            Map<String, Object> model = new LinkedHashMap<>();
            model.put("Id", key);
            model.put("Number", count);
            model.put("InternalId", count);
            model.put("Amount", body.get("amount"));
            model.put("Currency", body.get("currency"));
            model.put("CurrencyCode", currencyCode(body.get("currency")));
            model.put("Description", body.get("description"));
            model.put("Email", body.get("email"));
            model.put("Phone", "");
            model.put("RequireConfirmation", body.get("requireConfirmation"));
            model.put("Status", "Created");
            model.put("StatusCode", 0L);
            model.put("CreatedDate", "/Date(" + now.toEpochMilli() + ")/");
            model.put("CreatedDateIso", now.truncatedTo(ChronoUnit.SECONDS).toString());
            model.put("CultureName", "en-US");
            model.put("PaymentDate", null);
            model.put("PaymentDateIso", null);
            model.put("Url", Backend.baseUrl() + "tiptoppay/pay/" + key);
            Map<String, Object> reply = tipTopPayAnswer(true, null, null);
            reply.put("Model", model);
            return Backend.Reply.json(reply);
        }
        if (request.path.equals("payments/find")) {
            Object orders = Backend.get("tiptoppay/orders");
            if (orders instanceof Map) {
                for (Object order : ((Map<String, Object>) orders).values()) {
                    if (order instanceof Map && Objects.equals(((Map<String, Object>) order).get("invoiceId"), body.get("invoiceId")))
                        return Backend.Reply.json(Backend.paid() ? tipTopPayAnswer(true, "Completed", null) : tipTopPayAnswer(false, "Not paid", null));
                }
            }
            return Backend.Reply.json(tipTopPayAnswer(false, "Not found", 404L));
        }
        return tipTopPayError(404, "Not found");
    }

    private static long currencyCode(Object currency) {
        switch (String.valueOf(currency)) {
            case "KZT": return 398;
            case "RUB": return 643;
            case "UAH": return 980;
            case "USD": return 840;
            case "EUR": return 978;
            default: return 0;
        }
    }

    private static Map<String, Object> tipTopPayAnswer(boolean success, String message, Long errorCode) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Success", success);
        answer.put("Message", message);
        answer.put("ErrorCode", errorCode);
        return answer;
    }

    private static Backend.Reply tipTopPayError(int status, String message) {
        return Backend.Reply.json(status, tipTopPayAnswer(false, message, (long) status));
    }

    // ---- Monobank ----

    @SuppressWarnings("unchecked")
    private static Backend.Reply monobank(Backend.Request request) {
        if (request.method.equals("GET") && request.path.startsWith("pay/")) {
            Object invoice = Backend.get("monobank/invoices", request.path.substring(4));
            if (!(invoice instanceof Map)) return monobankError(404, "NOT_FOUND", "invoice not found");
            Map<String, Object> i = (Map<String, Object>) invoice;
            return page("Monobank", "Invoice " + i.get("reference") + ": " + i.get("amount") + " (minor units, currency " + i.get("ccy") + ")");
        }
        String token = request.headers.get("x-token");
        // Any non-empty X-Token is accepted and kept with the invoice; Monobank checks the token
        // against a merchant and refuses one it does not know.
        if (token == null || token.isEmpty()) return monobankError(403, "FORBIDDEN", "forbidden");
        if (request.method.equals("POST") && request.path.equals("api/merchant/invoice/create")) {
            Map<String, Object> body = (Map<String, Object>) request.json();
            Object amount = body.get("amount");
            if (!(amount instanceof Long) || (Long) amount <= 0) return monobankError(400, "BAD_REQUEST", "invalid 'amount'");
            Object info = body.get("merchantPaymInfo");
            Map<String, Object> invoice = new LinkedHashMap<>();
            invoice.put("amount", amount);
            invoice.put("ccy", body.get("ccy") == null ? (Object) 980L : body.get("ccy"));
            invoice.put("reference", info instanceof Map ? ((Map<String, Object>) info).get("reference") : null);
            invoice.put("token", token);
            invoice.put("status", "created");
            String key = Backend.push("monobank/invoices", invoice);
            return Backend.Reply.json(Map.of("invoiceId", key, "pageUrl", Backend.baseUrl() + "monobank/pay/" + key));
        }
        if (request.method.equals("GET") && request.path.equals("api/merchant/invoice/status")) {
            String key = request.query.get("invoiceId");
            Object invoice = Backend.get("monobank/invoices", key);
            if (!(invoice instanceof Map)) return monobankError(404, "NOT_FOUND", "invoice not found");
            Map<String, Object> i = (Map<String, Object>) invoice;
            if (!token.equals(i.get("token"))) return monobankError(403, "FORBIDDEN", "forbidden");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("invoiceId", key);
            // The status turns to success by the billing/paid flag alone, for every invoice at
            // once, since the pay page here only shows the invoice; Monobank reports each
            // invoice's own state, such as processing, failure or expired.
            answer.put("status", Backend.paid() ? "success" : i.get("status"));
            answer.put("amount", i.get("amount"));
            answer.put("ccy", i.get("ccy"));
            answer.put("reference", i.get("reference"));
            return Backend.Reply.json(answer);
        }
        return monobankError(404, "NOT_FOUND", "not found");
    }

    private static Backend.Reply monobankError(int status, String code, String text) {
        return Backend.Reply.json(status, Map.of("errCode", code, "errText", text));
    }

    private static Backend.Reply page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        return new Backend.Reply(200, "text/html; charset=utf-8", html);
    }
}
