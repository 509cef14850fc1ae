/*
 * Stand-in for the secure payment service (billing) that com.taldario.android.alipay hands orders
 * to. Billing is not rebuilt: this plain stand-in answers every order unpaid (cancelled, status
 * 6001) and keeps the orders it was given. Only a test's own call, setAnswerPaid(true), makes it
 * answer paid (status 9000).
 */
package payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentService {
	private static volatile boolean answerPaid;
	private static final List<String> orders = new ArrayList<String>();

	/** For tests only. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/** The order strings handed over so far. */
	public static synchronized List<String> getOrders() {
		return new ArrayList<String>(orders);
	}

	public static boolean isAvailable() {
		return true;
	}

	/** Answers in the form "resultStatus={..};memo={..};result={..}". */
	public static String pay(String orderInfo) {
		synchronized (PaymentService.class) {
			orders.add(orderInfo);
		}
		if (answerPaid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={cancelled};result={}";
	}
}
