/*
 * Stand-in for the iiko POS API the app calls: access tokens, loyalty discounts of an order
 * (calculate_checkin_result) and table reservations.
 */

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Iiko {

    static void register() {
        Backend.route("iiko", Iiko::handle);
    }

    @SuppressWarnings("unchecked")
    private static Backend.Reply handle(Backend.Request request) {
        if (request.method.equals("GET") && request.path.equals("api/0/auth/access_token")) {
            String user = request.query.get("user_id");
            Object secret = Backend.get("iiko/users", user);
            if (secret == null || !secret.toString().equals(request.query.get("user_secret")))
                return Backend.Reply.json(401, Map.of("error", "Wrong user or secret"));
            String token = UUID.randomUUID().toString().replace("-", "");
            Backend.put("iiko/tokens/" + token, user);
            return Backend.Reply.json(token);
        }
        if (Backend.get("iiko/tokens", request.query.get("access_token")) == null)
            return Backend.Reply.json(401, Map.of("error", "Wrong access token"));
        if (!request.method.equals("POST")) return Backend.Reply.json(404, Map.of("error", "Not found"));
        Map<String, Object> body = (Map<String, Object>) request.json();
        switch (request.path) {
            case "api/0/orders/calculate_checkin_result":
                return Backend.Reply.json(Map.of("loyatyResult", Map.of("programResults", programResults(body))));
            case "api/0/reservations/tables": {
                List<Object> free = new ArrayList<>();
                Object tables = Backend.get("iiko/tables", String.valueOf(body.get("pointId")));
                if (tables instanceof Map) {
                    for (Map.Entry<String, Object> e : ((Map<String, Object>) tables).entrySet()) {
                        Map<String, Object> table = (Map<String, Object>) e.getValue();
                        if (!fits(body, e.getKey(), table)) continue;
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("id", e.getKey());
                        item.put("name", table.get("name"));
                        item.put("seats", table.get("seats"));
                        free.add(item);
                    }
                }
                return Backend.Reply.json(free);
            }
            case "api/0/reservations/create": {
                Object tables = Backend.get("iiko/tables", String.valueOf(body.get("pointId")));
                String tableId = String.valueOf(body.get("tableId"));
                Object table = tables instanceof Map ? ((Map<String, Object>) tables).get(tableId) : null;
                if (!(table instanceof Map) || !fits(body, tableId, (Map<String, Object>) table))
                    return Backend.Reply.json(Map.of("success", false, "message", "The table is not free for this time"));
                return Backend.Reply.json(Map.of("success", true, "reservationId", Backend.push("iiko/reservations", body)));
            }
            default:
                return Backend.Reply.json(404, Map.of("error", "Not found"));
        }
    }

    /** The discounts of each applicable loyalty program, for the programs that give any. */
    @SuppressWarnings("unchecked")
    private static List<Object> programResults(Map<String, Object> body) {
        List<Object> conditions = (List<Object>) body.get("applicableManualConditions");
        List<Object> items = (List<Object>) ((Map<String, Object>) body.get("order")).get("items");
        List<Object> results = new ArrayList<>();
        Object programs = Backend.get("iiko/programs");
        if (!(programs instanceof Map)) return results;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) programs).entrySet()) {
            if (conditions != null && !conditions.isEmpty() && !conditions.contains(e.getKey())) continue;
            Map<String, Object> program = (Map<String, Object>) e.getValue();
            List<Object> productIds = (List<Object>) program.get("productIds");
            Number limit = (Number) program.get("amount");
            List<Object> discounts = new ArrayList<>();
            for (Object i : items) {
                Map<String, Object> item = (Map<String, Object>) i;
                if (!productIds.contains(item.get("id"))) continue;
                Number amount = (Number) item.get("amount");
                Map<String, Object> discount = new LinkedHashMap<>();
                discount.put("orderItemId", item.get("id"));
                Number discounted = limit.doubleValue() < amount.doubleValue() ? limit : amount;
                // The discount is the discounted units' share of the item's sum.
                discount.put("discountSum", ((Number) item.get("sum")).doubleValue() * discounted.doubleValue() / amount.doubleValue());
                discount.put("amount", discounted);
                discounts.add(discount);
            }
            if (!discounts.isEmpty()) results.add(Map.of("programId", e.getKey(), "discounts", discounts));
        }
        return results;
    }

    /** Whether the table seats the asked guests and no booking of it overlaps the asked time. */
    @SuppressWarnings("unchecked")
    private static boolean fits(Map<String, Object> asked, String tableId, Map<String, Object> table) {
        if (((Number) table.get("seats")).doubleValue() < ((Number) asked.get("guestsCount")).doubleValue()) return false;
        long start = ((Number) asked.get("dateTime")).longValue();
        long end = start + (long) (((Number) asked.get("duration")).doubleValue() * 60_000);
        Object reservations = Backend.get("iiko/reservations");
        if (!(reservations instanceof Map)) return true;
        for (Object r : ((Map<String, Object>) reservations).values()) {
            Map<String, Object> booking = (Map<String, Object>) r;
            if (!String.valueOf(booking.get("pointId")).equals(String.valueOf(asked.get("pointId")))
                    || !String.valueOf(booking.get("tableId")).equals(tableId)) continue;
            long from = ((Number) booking.get("dateTime")).longValue();
            long to = from + (long) (((Number) booking.get("duration")).doubleValue() * 60_000);
            if (from < end && start < to) return false;
        }
        return true;
    }
}
