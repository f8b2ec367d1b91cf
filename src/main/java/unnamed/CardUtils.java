/*
 * Card brands by number prefix (a saved card's mask keeps its first digits): PROSTIR 9804,
 * Visa 4, MasterCard 51-55 and 2221-2720. Their numbers show in groups of four; other numbers
 * stay as given.
 */
package unnamed;

public final class CardUtils {

    public static String detectBrand(String cardNumber) {
        if (cardNumber == null) {
            return "Unknown";
        }
        if (cardNumber.startsWith("9804")) {
            return "PROSTIR";
        }
        if (cardNumber.startsWith("4")) {
            return "Visa";
        }
        if (cardNumber.matches("(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720).*")) {
            return "MasterCard";
        }
        return "Unknown";
    }

    public static String formatCardNumber(String cardNumber, String brand) {
        if (!brand.equals("MasterCard") && !brand.equals("Visa") && !brand.equals("PROSTIR")) {
            return cardNumber;
        }
        return cardNumber.replaceAll("(.{4})(?!$)", "$1 ");
    }
}
