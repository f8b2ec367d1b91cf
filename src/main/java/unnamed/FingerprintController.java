/*
 * Despite its name, the Google Pay controller of the token payment screen. init asks Google Pay
 * whether it can pay here (ready) and reports through onLoadingChanged; requestPayment opens the
 * Google Pay sheet over the listener's activity, and handleActivityResult takes its answer: the
 * payment token goes to startGooglePay, a cancel or a failure to onGooglePayError.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintController {

    /**
     * Supplied by the payment screen: the activity that Google Pay is shown over, and the
     * callbacks for each outcome.
     */
    public interface Listener {
        Activity getActivity();

        void onGooglePayError(Throwable throwable);

        void startGooglePay(String token);

        void onLoadingChanged(boolean isLoading);

        boolean isOnlyGooglePay();
    }

    /**
     * handleActivityResult ignores results with any other code, so the host can pass it every
     * result.
     */
    static final int REQUEST_CODE = 991;
    /**
     * CARD leaves its method object open, so each request closes it either bare or after adding
     * the tokenization block that names the gateway.
     */
    private static final String CARD = "{\"type\":\"CARD\",\"parameters\":{\"allowedAuthMethods\":[\"PAN_ONLY\",\"CRYPTOGRAM_3DS\"],"
            + "\"allowedCardNetworks\":[\"MASTERCARD\",\"VISA\"]}";
    private static final String READY_REQUEST = "{\"apiVersion\":2,\"apiVersionMinor\":0,\"allowedPaymentMethods\":[" + CARD + "}]}";
    /**
     * NOT_CURRENTLY_KNOWN lets the sheet open without a total amount.
     */
    private static final String PAYMENT_DATA_REQUEST = "{\"apiVersion\":2,\"apiVersionMinor\":0,\"allowedPaymentMethods\":[" + CARD
            + ",\"tokenizationSpecification\":{\"type\":\"PAYMENT_GATEWAY\",\"parameters\":{\"gateway\":\"portmone\"}}}],"
            + "\"transactionInfo\":{\"totalPriceStatus\":\"NOT_CURRENTLY_KNOWN\",\"currencyCode\":\"UAH\"}}";

    /**
     * Stays false until the readiness check completes, and also stays false if the check fails or
     * answers no.
     */
    public boolean ready;
    private final boolean production;
    private final Listener listener;
    /**
     * Set by init, which must run before requestPayment.
     */
    private PaymentsClient client;

    public FingerprintController(boolean production, Listener listener) {
        this.production = production;
        this.listener = listener;
    }

    public void init() {
        client = Wallet.getPaymentsClient(listener.getActivity(), new Wallet.WalletOptions.Builder()
                .setEnvironment(production ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST)
                .build());
        client.isReadyToPay(IsReadyToPayRequest.fromJson(READY_REQUEST)).addOnCompleteListener(task -> {
            // A failed task counts as not ready, and getResult is read only after success, since
            // on a failed task it throws.
            ready = task.isSuccessful() && Boolean.TRUE.equals(task.getResult());
            // Loading ends whether the check succeeded or failed.
            listener.onLoadingChanged(false);
        });
    }

    public void requestPayment() {
        // resolveTask shows the sheet and sends its outcome to the activity's onActivityResult
        // under REQUEST_CODE; that result must reach handleActivityResult.
        AutoResolveHelper.resolveTask(client.loadPaymentData(PaymentDataRequest.fromJson(PAYMENT_DATA_REQUEST)),
                listener.getActivity(), REQUEST_CODE);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A cancel or an error result gives no payment data, and both are reported as a
        // PaymentException carrying the result code.
        PaymentData paymentData = resultCode == Activity.RESULT_OK ? PaymentData.getFromIntent(data) : null;
        if (paymentData == null) {
            listener.onGooglePayError(new PaymentException(resultCode, "Google Pay gave no payment data"));
            return;
        }
        try {
            // The token is read at paymentMethodData.tokenizationData.token in the returned JSON;
            // a missing key throws the JSONException caught below.
            listener.startGooglePay(new JSONObject(paymentData.toJson()).getJSONObject("paymentMethodData")
                    .getJSONObject("tokenizationData").getString("token"));
        } catch (JSONException e) {
            listener.onGooglePayError(e);
        }
    }
}
