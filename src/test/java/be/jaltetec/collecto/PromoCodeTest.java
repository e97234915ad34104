package be.jaltetec.collecto;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

import static be.jaltetec.collecto.OrderTest.click;
import static be.jaltetec.collecto.OrderTest.dialog;
import static be.jaltetec.collecto.OrderTest.openOrderScreen;
import static be.jaltetec.collecto.OrderTest.orderView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A promo code typed on the order screen is checked at the backend; its answer is shown under
 * the field, and only an accepted code travels with a card order.
 */
public class PromoCodeTest extends TestSupport {

    @Before
    public void afternoon() {
        OrderTest.setAfternoonZone();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(OrderTest.ZONE);
    }

    /** Types the code, presses its check button and returns the message shown once the answer came. */
    static String check(FragmentActivity home, String code) throws Exception {
        ((EditText) orderView(home, R.id.promo_code)).setText(code);
        assertTrue(orderView(home, R.id.promo_code_confirm_button).isEnabled());
        click(orderView(home, R.id.promo_code_confirm_button));
        waitUntil(() -> !visibleText(orderView(home, R.id.promo_code_confirmation_message)).isEmpty());
        return visibleText(orderView(home, R.id.promo_code_confirmation_message)).trim();
    }

    @Test
    public void validCodeShowsItsAmountAndGoesWithTheOrder() throws Exception {
        ShadowTestGeocoder.add("Rue de la Loi", "16", "1000", "Bruxelles", 50.8462, 4.3690);
        FragmentActivity home = openOrderScreen(PHONE);

        assertEquals(View.VISIBLE, orderView(home, R.id.promo_code_container).getVisibility());
        assertFalse(orderView(home, R.id.promo_code_confirm_button).isEnabled());
        assertEquals(home.getString(R.string.order_promocode_success) + " (-€5.00)", check(home, "welcome5"));

        OrderTest.searchDestination(home, "rue de la loi");
        OrderTest.pickPassengersAndHour(home, 1, 0);
        click(orderView(home, R.id.buttonConfirmOrder));
        waitUntil(() -> dialog(home, "TAG_ORDER_CONFIRMED_DIALOG_FRAGMENT") != null);
        String stored = call("GET", "findUser", PHONE, null);
        assertTrue(stored, stored.contains("\"promoCode\":\"welcome5\""));
    }

    @Test
    public void unknownExpiredAndSpentCodesAreRefused() throws Exception {
        FragmentActivity home = openOrderScreen(PHONE);

        assertEquals(home.getString(R.string.order_promocode_error_notfound), check(home, "NOPE"));
        assertEquals(home.getString(R.string.order_promocode_error_invalid), check(home, "SUMMER10"));
        // Editing the field clears the last answer.
        ((EditText) orderView(home, R.id.promo_code)).append("X");
        assertEquals("", visibleText(orderView(home, R.id.promo_code_confirmation_message)));

        // A code this phone has already spent on an earlier order.
        call("POST", "addOrder", PHONE, "{\"datetime\":\"" + OrderTest.today("23:00") + "\",\"collectoStop\":"
                + "{\"number\":3},\"passengerNumber\":1,\"paymentType\":\"IMMEDIATE\",\"promoCode\":\"NIGHT250\"}");
        assertEquals(home.getString(R.string.order_promocode_error_invalid), check(home, "NIGHT250"));

        // Paying cash hides the promo code.
        click(orderView(home, R.id.cash));
        assertEquals(View.GONE, orderView(home, R.id.promo_code_container).getVisibility());
    }
}
