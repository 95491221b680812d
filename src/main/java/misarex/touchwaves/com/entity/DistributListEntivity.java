/*
 * Pairs a team member id with the amount given to that member in one profit distribution, as a
 * Serializable bean.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * The amount given to one team member in a profit distribution.
 */
public class DistributListEntivity implements Serializable{
	private String member_id;
	/**
	 * The amount is a String; parse it before doing any arithmetic.
	 */
	private String amount;

	public DistributListEntivity() {
		super();
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
