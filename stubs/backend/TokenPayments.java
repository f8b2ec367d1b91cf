/*
 * Stands in for the Portmone payment server that the SDK's token payment screen calls (billing),
 * under /portmone/. "token" takes a payment with a saved card's mask and "gpay" one with a Google
 * Pay token; each stores the request as a bill under "portmone/bills/<billId>". A bill is declined
 * unless the tree's "billing/paid" is true (set by tests only); a paid bill of amount 0 is only
 * created, and "confirm/<billId>" pays it (or declines it, unpaid); other bills stay as they are.
 * The answer is the bill: id, amount, currency, status, and for a declined one an error code and
 * message.
 */

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

final class TokenPayments {

    /** The error code of a declined bill: payment required. */
    private static final int DECLINED = 402;
    private static final int UNKNOWN_BILL = 404;

    static void register() {
        Backend.route("portmone", TokenPayments::handle);
    }

    private static Backend.Reply handle(Backend.Request request) {
        if (!request.method.equals("POST")) {
            return Backend.Reply.json(405, Map.of("error", "Method not allowed"));
        }
        if (request.path.equals("token") || request.path.equals("gpay")) {
            return pay(request);
        }
        if (request.path.startsWith("confirm/")) {
            return confirm(request.path.substring("confirm/".length()), request.query.get("payeeId"));
        }
        return Backend.Reply.json(404, Map.of("error", "No route for " + request.path));
    }

    @SuppressWarnings("unchecked")
    private static Backend.Reply pay(Backend.Request request) {
        Map<String, Object> bill = new LinkedHashMap<>((Map<String, Object>) request.json());
        double amount = ((Number) bill.get("amount")).doubleValue();
        String status = !Backend.paid() ? "REJECTED" : amount == 0 ? "CREATED" : "PAYED";
        bill.put("method", request.path);
        bill.put("status", status);
        String billId = Backend.push("portmone/bills", bill);
        return answer(billId, bill);
    }

    @SuppressWarnings("unchecked")
    private static Backend.Reply confirm(String billId, String payeeId) {
        Object stored = Backend.get("portmone/bills/" + billId);
        if (!(stored instanceof Map) || !Objects.equals(((Map<String, Object>) stored).get("payeeId"), payeeId)) {
            Map<String, Object> unknown = new LinkedHashMap<>();
            unknown.put("billId", billId);
            unknown.put("status", "REJECTED");
            unknown.put("errorCode", UNKNOWN_BILL);
            unknown.put("errorMessage", "Unknown bill");
            return Backend.Reply.json(unknown);
        }
        Map<String, Object> bill = new LinkedHashMap<>((Map<String, Object>) stored);
        if (bill.get("status").equals("CREATED")) {
            bill.put("status", Backend.paid() ? "PAYED" : "REJECTED");
            Backend.put("portmone/bills/" + billId + "/status", bill.get("status"));
        }
        return answer(billId, bill);
    }

    private static Backend.Reply answer(String billId, Map<String, Object> bill) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("billId", billId);
        answer.put("amount", bill.get("amount"));
        answer.put("currency", bill.get("currency"));
        answer.put("status", bill.get("status"));
        if (bill.get("status").equals("REJECTED")) {
            answer.put("errorCode", DECLINED);
            answer.put("errorMessage", "Payment declined");
        }
        return Backend.Reply.json(answer);
    }
}
