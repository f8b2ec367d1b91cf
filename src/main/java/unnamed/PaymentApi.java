/*
 * The payment server's HTTP interface: payments with a card token or a Google Pay token answer
 * with a bill; a bill of amount 0 is then confirmed.
 */
package unnamed;

import com.portmone.ecomsdk.data.Bill;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PaymentApi {

    @POST("token")
    Call<Bill> getToken(@Body TokenRequest request);

    @POST("gpay")
    Call<Bill> payWithGooglePay(@Body GooglePayRequest request);

    @POST("confirm/{billId}")
    Call<Bill> confirm(@Path("billId") String billId, @Query("payeeId") String payeeId);
}
