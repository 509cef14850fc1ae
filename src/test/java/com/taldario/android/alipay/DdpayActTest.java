/*
 * Robolectric tests that open the pay screen with an order's extras, then check the order text
 * recorded by PaymentService. Depending on the answer PaymentService is set to give, the screen
 * either closes on its own or starts the success page for that order.
 */
package com.taldario.android.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.activity.SuccesOrderAct;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import payment.PaymentService;

/** The pay screen, opened with the extras PayOffActivity gives it, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DdpayActTest {
    /**
     * Builds the launch intent with every extra the pay screen reads. Only the order id differs
     * between tests, so each test can find its own order in the recorded text.
     */
    private static Intent order(String orderid) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DdpayAct.class);
        it.putExtra("orderid", orderid);
        it.putExtra("subject", "50元代金券");
        it.putExtra("body", "50元代金券");
        it.putExtra("price", "35.5");
        it.putExtra("notifyurl", "http://127.0.0.1:18086/notify.do");
        it.putExtra("cid", "7");
        it.putExtra("coupon_count", "1");
        it.putExtra("coupon_type", "1");
        return it;
    }

    private static String handedOver() {
        List<String> orders = PaymentService.getOrders();
        // Returns the latest recorded order, or an empty string when none was recorded. The
        // assertions then fail with that text as their message rather than throwing.
        return orders.isEmpty() ? "" : orders.get(orders.size() - 1);
    }

    @Test
    public void anUnpaidAnswerClosesTheScreenWithoutTheSuccessPage() throws Exception {
        AppDriver.server();
        DdpayAct pay = AppDriver.launch(DdpayAct.class, order("T2-unpaid"));
        assertTrue(handedOver(), handedOver().contains("out_trade_no=\"T2-unpaid\""));
        assertTrue(pay.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPaidAnswerOpensTheSuccessPageForThatOrder() throws Exception {
        AppDriver.server();
        // Switches the answer to paid, and the finally block switches it back so later tests see
        // the unpaid default again.
        PaymentService.setAnswerPaid(true);
        try {
            DdpayAct pay = AppDriver.launch(DdpayAct.class, order("T2-paid"));
            assertTrue(handedOver(), handedOver().contains("out_trade_no=\"T2-paid\""));
            assertTrue(pay.isFinishing());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SuccesOrderAct.class.getName(), next.getComponent().getClassName());
            assertEquals("T2-paid", next.getStringExtra("orderid"));
            assertEquals("7", next.getStringExtra("cid"));
        } finally {
            PaymentService.setAnswerPaid(false);
        }
    }
}
