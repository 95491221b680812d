/*
 * Holds one team member who can receive part of a profit as a Serializable bean, so lists of it
 * can be put into an Intent extra. All twelve fields are Strings, including the amount, income,
 * status and both creation times, and each starts null until its setter runs.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * A team member a profit can be distributed to. Lists of it travel in Intent extras.
 */
public class DistributionOfProfitsEntity implements Serializable{
	private String member_id;
	private String team_id;
	private String user_id;
	private String nick_name;
	/**
	 * A String amount; parse it before adding or comparing.
	 */
	private String amount;
	/**
	 * Income is also text, separate from amount.
	 */
	private String income;
	private String status;
	/**
	 * The creation time is a String here, unlike the int create_time in ApplyNumEntity.
	 */
	private String create_time;
	private String create_ymd;
	private String is_delete;
	/**
	 * The phone is kept alongside display_name for showing the member.
	 */
	private String phone;
	private String display_name;

	public DistributionOfProfitsEntity() {
		super();
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCreate_ymd(String create_ymd) {
		this.create_ymd = create_ymd;
	}

	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
}
