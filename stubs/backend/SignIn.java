/*
 * Stand-in for the phone sign-in service: sends a confirmation code to a phone (stored in the tree
 * at "auth/codes/<phone>" instead of a text message) and verifies it.
 */

import java.security.SecureRandom;
import java.util.Map;

final class SignIn {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        Backend.route("auth", SignIn::handle);
    }

    private static Backend.Reply handle(Backend.Request request) {
        if (!request.method.equals("POST")) return Backend.Reply.json(404, Map.of("success", false, "message", "Not found"));
        Object phone = request.field("phone");
        switch (request.path) {
            case "sendCode":
                if (!(phone instanceof String) || !((String) phone).replaceFirst("^\\+", "").matches("\\d{10,15}"))
                    return Backend.Reply.json(400, Map.of("success", false, "message", "Wrong phone number"));
                Backend.put("auth/codes/" + phone, String.format("%04d", RANDOM.nextInt(10_000)));
                return Backend.Reply.json(Map.of("success", true));
            case "verify":
                Object code = phone instanceof String ? Backend.get("auth/codes", (String) phone) : null;
                boolean success = code != null && code.equals(String.valueOf(request.field("code")));
                if (success) Backend.put("auth/codes/" + phone, null);
                return Backend.Reply.json(Map.of("success", success));
            default:
                return Backend.Reply.json(404, Map.of("success", false, "message", "Not found"));
        }
    }
}
