/*
 * Pays with a saved card token on the payment server. The answer's bill becomes a TokenResult; a
 * bill of amount 0 is confirmed with confirm.
 */
package unnamed;

import com.portmone.ecomsdk.data.Bill;
import com.portmone.ecomsdk.data.TokenPaymentParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenPaymentServiceImpl extends BaseService implements TokenPaymentService {

    public void confirm(TokenResult result, TokenPaymentParams params, TokenResultCallback callback) {
        enqueue(api.confirm(result.bill.billId, params.getPayeeId()), new ResponseCallback(this, callback, callback, null));
    }

    /**
     * Gives the answered bill as a TokenResult to the result callback, and a declined bill or a
     * failed call to the error callback. Cancelled calls report nothing.
     */
    public static class ResponseCallback implements Callback<Bill> {

        private final ServiceCallback resultCallback;
        private final ServiceCallback errorCallback;

        public ResponseCallback(TokenPaymentServiceImpl service, ServiceCallback resultCallback, ServiceCallback errorCallback, TokenRequest request) {
            this.resultCallback = resultCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void onResponse(Call<Bill> call, Response<Bill> response) {
            Bill bill;
            try {
                bill = bill(response);
            } catch (PaymentException e) {
                errorCallback.onError(e);
                return;
            }
            resultCallback.onResult(new TokenResult(bill, null));
        }

        @Override
        public void onFailure(Call<Bill> call, Throwable t) {
            if (!call.isCanceled()) {
                errorCallback.onError(t);
            }
        }
    }
}
