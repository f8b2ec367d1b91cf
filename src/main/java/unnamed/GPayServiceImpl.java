/*
 * Pays with a Google Pay token on the payment server. The answer's bill becomes a GooglePayResult;
 * a bill of amount 0 is confirmed with confirm.
 */
package unnamed;

import com.portmone.ecomsdk.data.Bill;
import com.portmone.ecomsdk.data.GooglePaymentParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pays with a Google Pay token and confirms bills through the server API; both calls report back
 * through the same resultCallback.
 */
public class GPayServiceImpl extends BaseService implements GPayService {

    public void execute(GooglePayRequest request, ServiceCallback callback) {
        // The request goes to the gpay endpoint, and its answer reaches callback only through
        // resultCallback, as a GooglePayResult or an error.
        enqueue(api.payWithGooglePay(request), resultCallback(callback));
    }

    public void confirm(GooglePayResult result, GooglePaymentParams params, GooglePayResultCallback callback) {
        // Confirms the bill a payment answered with, using its billId and the payee of params;
        // with a GooglePayResultCallback the confirmed result goes to the host's onResultReceived.
        enqueue(api.confirm(result.bill.billId, params.getPayeeId()), resultCallback(callback));
    }

    private static Callback<Bill> resultCallback(ServiceCallback callback) {
        return new Callback<Bill>() {
            @Override
            public void onResponse(Call<Bill> call, Response<Bill> response) {
                Bill bill;
                // A PaymentException from bill goes to onError and returns, so onResult only gets
                // a bill that bill accepted.
                try {
                    bill = bill(response);
                } catch (PaymentException e) {
                    callback.onError(e);
                    return;
                }
                callback.onResult(new GooglePayResult(bill));
            }

            @Override
            public void onFailure(Call<Bill> call, Throwable t) {
                // Cancelled calls report nothing.
                if (!call.isCanceled()) {
                    callback.onError(t);
                }
            }
        };
    }
}
