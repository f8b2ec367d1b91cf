/*
 * Stand-in for the order server the app sends orders to and reads a user's order history from
 * (prefix "ithinkers"), and for the Telegram Bot API's sendMessage (prefix "telegram").
 */

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Orders {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static void register() {
        Backend.route("ithinkers", Orders::orders);
        Backend.route("telegram", Orders::telegram);
    }

    @SuppressWarnings("unchecked")
    private static Backend.Reply orders(Backend.Request request) {
        String[] parts = request.path.split("/", -1);
        if (request.method.equals("POST") && request.path.equals("orders")) {
            Map<String, Object> order = new LinkedHashMap<>((Map<String, Object>) request.json());
            Object client = order.get("client");
            Object phone = client instanceof Map ? ((Map<String, Object>) client).get("phone") : null;
            if (!(phone instanceof String) || ((String) phone).isEmpty())
                return Backend.Reply.json(400, Map.of("success", false, "error", "client.phone is required"));
            order.put("receivedAt", TIME.format(Instant.now()));
            return Backend.Reply.json(Map.of("success", true, "orderId", Backend.push("ithinkers/orders", order)));
        }
        if (request.method.equals("GET") && parts.length == 3 && parts[0].equals("history")) {
            String login = parts[2];
            List<Object> history = new ArrayList<>();
            Object seeded = Backend.get("ithinkers/history", login);
            if (seeded instanceof List) history.addAll((List<Object>) seeded);
            if (seeded instanceof Map) history.addAll(((Map<String, Object>) seeded).values());
            Object orders = Backend.get("ithinkers/orders");
            if (orders instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) orders).entrySet()) {
                    Map<String, Object> order = (Map<String, Object>) e.getValue();
                    Map<String, Object> client = (Map<String, Object>) order.get("client");
                    if (!login.equals(client.get("phone"))) continue;
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("data", ((Map<String, Object>) order.get("orderData")).get("data"));
                    data.put("createdAt", order.get("receivedAt"));
                    data.put("orderId", e.getKey());
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("orderData", data);
                    item.put("status", "new");
                    history.add(item);
                }
            }
            return Backend.Reply.json(history);
        }
        return Backend.Reply.json(404, Map.of("success", false, "error", "Not found"));
    }

    @SuppressWarnings("unchecked")
    private static Backend.Reply telegram(Backend.Request request) {
        String path = request.path;
        // Only POST reaches sendMessage here; the Telegram Bot API also accepts GET, which this
        // stub answers with 404.
        if (!request.method.equals("POST") || !path.startsWith("bot") || !path.endsWith("/sendMessage"))
            return Backend.Reply.json(404, Map.of("ok", false, "error_code", 404, "description", "Not Found"));
        String token = path.substring(3, path.length() - "/sendMessage".length());
        // Any non-empty token passes, and a missing chat_id or text is stored as null; Telegram
        // answers 401 for an unknown token and 400 for a missing chat_id or text.
        if (token.isEmpty()) return Backend.Reply.json(401, Map.of("ok", false, "error_code", 401, "description", "Unauthorized"));
        Map<String, Object> fields = new LinkedHashMap<>();
        if (request.body.trim().startsWith("{")) {
            fields = (Map<String, Object>) request.json();
        } else {
            for (String pair : request.body.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("token", token);
        message.put("chat_id", fields.get("chat_id"));
        message.put("text", fields.get("text"));
        Backend.push("telegram/messages", message);
        Map<String, Object> result = new LinkedHashMap<>();
        // message_id counts all stored messages rather than those of one chat, and result holds
        // only the id and text, unlike Telegram's full Message with chat and date.
        result.put("message_id", (long) ((Map<?, ?>) Backend.get("telegram/messages")).size());
        result.put("text", message.get("text"));
        return Backend.Reply.json(Map.of("ok", true, "result", result));
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
