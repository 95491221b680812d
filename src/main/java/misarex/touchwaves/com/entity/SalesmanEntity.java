/*
 * Represents one record that links a user_id and its content, file, status and bail to a bid
 * user's avatar, display name, work address and company verification status. It has eleven private
 * fields, nine strings and two ints, and is built either by the eleven-argument constructor or
 * empty and filled through setters. Getters return stored values unchanged, and setters accept any
 * value without checks. Being Serializable, an instance can travel through Java serialization as a
 * unit.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

public class SalesmanEntity implements Serializable{
	/**
	 * The string fields default to null, so a record made with the no-argument constructor has no
	 * values until setters run.
	 */
	private String 	user_id;
	private String 	content;
	private String 	file;
	private String 	status;
	private String 	create_time;
	/**
	 * bail is text rather than a number, so any arithmetic on it needs parsing by the caller.
	 */
	private String 	bail;
	/**
	 * is_pay and bid_user_company_verify_status are primitive ints, so they can never be null. A
	 * fresh instance from the no-argument constructor reads 0 for both, which cannot be told apart
	 * from a 0 stored on purpose.
	 */
	private int 	is_pay;
	private int 	bid_user_company_verify_status;
	private String 	bid_user_avatar;
	private String 	bid_user_display_name;
	private String 	bid_user_work_address;
	
	public SalesmanEntity() {
		super();
	}
	
	/**
	 * Arguments are assigned in declaration order, and the two int parameters sit seventh and
	 * eighth, between bail and bid_user_avatar.
	 */
	public SalesmanEntity(String user_id, String content, String file,
			String status, String create_time, String bail, int is_pay,
			int bid_user_company_verify_status, String bid_user_avatar,
			String bid_user_display_name, String bid_user_work_address) {
		super();
		this.user_id = user_id;
		this.content = content;
		this.file = file;
		this.status = status;
		this.create_time = create_time;
		this.bail = bail;
		this.is_pay = is_pay;
		this.bid_user_company_verify_status = bid_user_company_verify_status;
		this.bid_user_avatar = bid_user_avatar;
		this.bid_user_display_name = bid_user_display_name;
		this.bid_user_work_address = bid_user_work_address;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getBail() {
		return bail;
	}

	public void setBail(String bail) {
		this.bail = bail;
	}

	public int getIs_pay() {
		return is_pay;
	}

	public void setIs_pay(int is_pay) {
		this.is_pay = is_pay;
	}

	public int getBid_user_company_verify_status() {
		return bid_user_company_verify_status;
	}

	public void setBid_user_company_verify_status(int bid_user_company_verify_status) {
		this.bid_user_company_verify_status = bid_user_company_verify_status;
	}

	public String getBid_user_avatar() {
		return bid_user_avatar;
	}

	public void setBid_user_avatar(String bid_user_avatar) {
		this.bid_user_avatar = bid_user_avatar;
	}

	public String getBid_user_display_name() {
		return bid_user_display_name;
	}

	public void setBid_user_display_name(String bid_user_display_name) {
		this.bid_user_display_name = bid_user_display_name;
	}

	public String getBid_user_work_address() {
		return bid_user_work_address;
	}

	public void setBid_user_work_address(String bid_user_work_address) {
		this.bid_user_work_address = bid_user_work_address;
	}

	@Override
	public String toString() {
		// All eleven fields appear in the text, with the ints printed as decimal numbers and null
		// strings printed as the word null.
		return "SalesmanEntity [user_id=" + user_id + ", content=" + content
				+ ", file=" + file + ", status=" + status + ", create_time="
				+ create_time + ", bail=" + bail + ", is_pay=" + is_pay
				+ ", bid_user_company_verify_status="
				+ bid_user_company_verify_status + ", bid_user_avatar="
				+ bid_user_avatar + ", bid_user_display_name="
				+ bid_user_display_name + ", bid_user_work_address="
				+ bid_user_work_address + "]";
	}
	
	
}
