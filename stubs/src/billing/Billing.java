// Stand-in for the payment SDKs (WeChat Pay / Alipay) the cashier and the top-up screen pay through.
// It keeps the last payment asked for and answers unpaid, unless a test has called setPaid(true).
package billing;

public class Billing {
	public static String order_id, amount, way;	// the last payment asked for
	private static boolean paid;

	/** Test only: make the next payments answer paid (true) or unpaid (false). */
	public static void setPaid(boolean p) {
		paid = p;
	}

	/** Pays an order (order_id) or an amount (amount) by a pay way; true when paid. */
	public static boolean pay(String order_id, String amount, String way) {
		Billing.order_id = order_id;
		Billing.amount = amount;
		Billing.way = way;
		return paid;
	}
}
