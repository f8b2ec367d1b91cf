/*
 * Runs the Portmone token payment screen under Robolectric, with TestBackend answering the payment
 * requests. start builds the activity through FragmentContainerActivity.createIntent from token
 * payment params and idles the main looper so the start screen is attached. screen looks that
 * fragment up by tag, and await pumps the looper until the container shows the next expected
 * screen. The tests cover the prefilled fields, the decline and paid endings with their activity
 * results, the no-CVV threshold, back and close navigation, and card brand formatting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmevio.shifu.TestBackend;
import com.portmone.ecomsdk.PortmoneSDK;
import com.portmone.ecomsdk.R;
import com.portmone.ecomsdk.data.Bill;
import com.portmone.ecomsdk.data.TokenPaymentParams;
import com.portmone.ecomsdk.ui.token.payment.TokenPaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenPaymentTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        // The no-CVV threshold is a static field, so it is reset before each test; one test raises
        // it to 100, which would otherwise carry into the rest.
        PortmoneSDK.billAmountWithoutCvvConfirmation = 0;
    }

    private static TokenPaymentActivity start(double amount, boolean showReceipt, boolean returnEnabled) {
        // The masked card 411111******1111 is the token card; only the amount, the receipt flag
        // and the in-flow return flag change between tests.
        TokenPaymentParams params = new TokenPaymentParams("1185", "SHIFU-15", "Order 15", amount, "UAH",
                "411111******1111", false, false, true);
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                TokenPaymentActivity.class, params, showReceipt, returnEnabled);
        TokenPaymentActivity activity = Robolectric.buildActivity(TokenPaymentActivity.class, intent).setup().get();
        // Idling the main looper lets the start fragment attach before the caller looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TokenPaymentFragment screen(TokenPaymentActivity activity) {
        return (TokenPaymentFragment) activity.getHostFragmentManager().findFragmentByTag("START_SCREEN");
    }

    private static String text(Fragment fragment) {
        // The error and receipt screens are expected to have a TextView as their root view.
        return ((TextView) fragment.getView()).getText().toString();
    }

    /** Runs the main looper until the container shows the screen; the payment server answers on other threads. */
    private static Fragment await(TokenPaymentActivity activity, Class<? extends Fragment> screen) throws InterruptedException {
        // Ten-second limit; each round idles the looper, checks the container, fails with the
        // screen's name once time is up and sleeps 20 ms so the server threads can answer.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = activity.getHostFragmentManager().findFragmentById(R.id.container);
            if (screen.isInstance(shown)) return shown;
            assertTrue("waiting for " + screen.getSimpleName(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void payingSendsTheCardMaskAmountAndCurrencyAndADeclineShowsTheErrorWithItsCode() throws Exception {
        TokenPaymentActivity activity = start(150, false, false);
        TokenPaymentFragment screen = screen(activity);
        assertEquals("Payment", activity.titleView.getText().toString());
        assertEquals("Order 15", screen.descriptionInput.getText());
        assertEquals("SHIFU-15", screen.orderNumberInput.getText());
        // An amount of 150 is shown with two decimals and the currency, and the masked card is
        // grouped in fours.
        assertEquals("150.00 UAH", screen.amountInput.getText());
        assertEquals("4111 11** **** 1111", screen.cardNumberInput.getText());
        assertEquals(View.GONE, screen.googlePayButton.getVisibility());

        screen.cvvInput.getEditText().setText("123");
        screen.payButton.performClick();
        // With billing/paid unset the payment is rejected, so the error screen follows.
        Fragment error = await(activity, ErrorScreenFragment.class);

        String bills = TestBackend.get("portmone/bills");
        assertTrue(bills, bills.contains("\"cardNumber\":\"411111******1111\",\"currency\":\"UAH\",\"amount\":150.0"));
        assertTrue(bills, bills.contains("\"status\":\"REJECTED\""));
        assertTrue(text(error), text(error).contains("402"));
        // A decline finishes with RESULT_CANCELED and puts 402, the code the error screen shows,
        // into the ERROR_CODE extra.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(402, shadowOf(activity).getResultIntent().getIntExtra("ERROR_CODE", 0));
    }

    @Test
    public void theCvvIsHiddenAtTheNoCvvThresholdAndRequiredAbove() {
        PortmoneSDK.billAmountWithoutCvvConfirmation = 100;
        TokenPaymentFragment atThreshold = screen(start(100, false, false));
        // With the threshold at 100, an amount of exactly 100 hides the CVV row and enables pay;
        // at 100.01 the row shows and pay stays off until three digits are in, since 12 is not
        // enough.
        assertEquals(View.GONE, ((ViewGroup) atThreshold.cvvInput.getParent()).getVisibility());
        assertTrue(atThreshold.payButton.isEnabled());

        TokenPaymentFragment above = screen(start(100.01, false, false));
        assertEquals(View.VISIBLE, ((ViewGroup) above.cvvInput.getParent()).getVisibility());
        assertFalse(above.payButton.isEnabled());
        above.cvvInput.getEditText().setText("12");
        assertFalse(above.payButton.isEnabled());
        above.cvvInput.getEditText().setText("123");
        assertTrue(above.payButton.isEnabled());
    }

    @Test
    public void aPaidZeroAmountIsConfirmedAndEndsWithTheReceipt() throws Exception {
        // Marked paid before start, so even an amount of 0 is recorded as PAYED.
        TestBackend.put("billing/paid", "true");
        TokenPaymentActivity activity = start(0, true, false);
        screen(activity).payButton.performClick();
        Fragment receipt = await(activity, ReceiptScreenFragment.class);

        String bills = TestBackend.get("portmone/bills");
        assertTrue(bills, bills.contains("\"amount\":0.0,\"method\":\"token\",\"status\":\"PAYED\""));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the Bill, and its billId must show on the receipt screen
        // because showReceipt was true.
        Bill bill = (Bill) shadowOf(activity).getResultIntent().getSerializableExtra("BILL");
        assertEquals("PAYED", bill.status);
        assertTrue(text(receipt), text(receipt).contains(bill.billId));
    }

    @Test
    public void closeAndBackReturnInsideTheFlowWhenActivatedAndFinishOtherwise() throws Exception {
        // The third argument turns on returning inside the flow, so on the error screen the close
        // button is activated.
        TokenPaymentActivity activity = start(150, false, true);
        screen(activity).cvvInput.getEditText().setText("123");
        screen(activity).payButton.performClick();
        await(activity, ErrorScreenFragment.class);
        assertTrue(activity.closeButton.isActivated());

        // Back from the error screen returns to the payment screen, deactivates close and keeps
        // the activity open; only the close press after that finishes it.
        activity.onBackPressed();
        await(activity, TokenPaymentFragment.class);
        assertFalse(activity.closeButton.isActivated());
        assertFalse(activity.isFinishing());

        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCardShowsItsBrandIconAndGrouping() {
        TokenPaymentFragment screen = screen(start(150, false, false));
        // The brand icon is the second child of the card number input.
        ImageView icon = (ImageView) screen.cardNumberInput.getChildAt(1);
        // Each row holds a masked card, its grouped display and the expected icon: 5375 and 2221
        // give Mastercard, 4111 gives Visa and 9804 gives Prostir.
        String[][] cards = {
                {"537541******1234", "5375 41** **** 1234", String.valueOf(R.drawable.ic_mastercard)},
                {"222100******1234", "2221 00** **** 1234", String.valueOf(R.drawable.ic_mastercard)},
                {"411111******1111", "4111 11** **** 1111", String.valueOf(R.drawable.ic_visa)},
                {"980412******5678", "9804 12** **** 5678", String.valueOf(R.drawable.ic_prostir_logo_large)},
        };
        for (String[] card : cards) {
            screen.setCardData(card[0], null);
            assertEquals(card[1], screen.cardNumberInput.getText());
            // The masked card is the assertion message, so a failing row names itself.
            assertEquals(card[0], Integer.parseInt(card[2]), shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // This prefix is shown exactly as given, without grouping.
        screen.setCardData("601100******0004", null);
        assertEquals("601100******0004", screen.cardNumberInput.getText());
    }
}
