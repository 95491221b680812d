/*
 * Holds one user who signed up through an invitation as a Serializable bean: name, id, sign-up
 * time, the summed amount, an end time and a phone, all Strings.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * A user who signed up through the user's invitation, and what it earned.
 */
public class InviteRecordEntity implements Serializable{
	private String display_name;
	private String user_id;
	/**
	 * The sign-up time is kept as text.
	 */
	private String sign_up_time;
	/**
	 * The total amount is a String; parse it before doing arithmetic.
	 */
	private String sum_amount;
	/**
	 * The end time is also text and is not compared against sign_up_time here.
	 */
	private String end_time;
	private String phone;

	public InviteRecordEntity() {
		super();
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSign_up_time() {
		return sign_up_time;
	}

	public void setSign_up_time(String sign_up_time) {
		this.sign_up_time = sign_up_time;
	}

	public String getSum_amount() {
		return sum_amount;
	}

	public void setSum_amount(String sum_amount) {
		this.sum_amount = sum_amount;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
