/*
 * Base of the payment services: the payment server's API, reached over HTTP at the app's backend
 * setting ("portmone") or the server's own address. Callbacks run on the main thread. release
 * cancels the calls still running.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.galmevio.shifu.data.utils.UrlUtil;
import com.portmone.ecomsdk.data.Bill;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseService {

    public final PaymentApi api;
    private final List<Call<?>> calls = new ArrayList<>();

    protected BaseService() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(UrlUtil.Companion.baseUrl("portmone", "https://www.portmone.com.ua/gateway/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build().create(PaymentApi.class);
    }

    public <R> void enqueue(Call<R> call, Callback<R> callback) {
        calls.add(call);
        call.enqueue(callback);
    }

    public void release() {
        for (Call<?> call : calls) {
            call.cancel();
        }
        calls.clear();
    }

    /**
     * The bill of a successful answer; an HTTP error or a declined bill is a PaymentException.
     */
    static Bill bill(Response<Bill> response) throws PaymentException {
        Bill bill = response.body();
        if (!response.isSuccessful() || bill == null) {
            throw new PaymentException(response.code(), response.message());
        }
        if (bill.errorCode != 0) {
            throw new PaymentException(bill.errorCode, bill.errorMessage);
        }
        return bill;
    }
}
