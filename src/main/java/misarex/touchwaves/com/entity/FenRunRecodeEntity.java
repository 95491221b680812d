/*
 * Holds one profit-distribution record as a Serializable bean with ids, an amount, a phone and a
 * time, all as Strings.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * One profit-distribution record.
 */
public class FenRunRecodeEntity implements Serializable{
	private String allot_id;
	private String team_id;
	private String member_id;
	/**
	 * FenRunRecodeAdapter sets this String straight into a TextView, so it shows exactly as
	 * stored.
	 */
	private String amount;
	private String phone;
	/**
	 * The time is displayed as given; no date parsing happens here.
	 */
	private String time;

	public FenRunRecodeEntity() {
		super();
	}

	public void setAllot_id(String allot_id) {
		this.allot_id = allot_id;
	}

	public void setTeam_id(String team_id) {
		this.team_id = team_id;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
