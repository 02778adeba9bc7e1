package billing;

import android.content.Context;

/**
 * Stand-in for the payment service that takes the money for paid tickets; the real one is a
 * billing service and is not rebuilt here. It always answers unpaid (null), unless a test's own
 * call to answerPaymentIdForTest has set the payment id that the next payment answers.
 */
public class BillingService {
	public static final String TRANSACTION_TYPE = "billing";

	private static String nextPaymentId = null;

	public static void answerPaymentIdForTest(String payment_id) {
		nextPaymentId = payment_id;
	}

	/**
	 * Returns the payment id, or null when nothing was paid.
	 */
	public static String pay(Context context, String amount) {
		String payment_id = nextPaymentId;
		nextPaymentId = null;
		return payment_id;
	}
}
