/*
 * Holds one task record as a serializable bean of eleven String fields and one int field. Each
 * field is read and written through a plain getter and setter pair with no validation, so null or
 * empty values pass straight through. Instances are built either empty and filled by setters, or
 * in one step by the twelve-argument constructor, whose argument order does not follow the field
 * order.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

public class TaskEntity implements Serializable {
	private String task_id;
	private String task_title;
	private String task_type;
	private String task_status;
	private String is_places_city;
	private String task_status_name;
	private String city_name;
	private String company_verify_status;
	/**
	 * Kept as a String, so the class never parses or checks it as a number; reward_unit and
	 * percentage are likewise plain text.
	 */
	private String task_total_amount;
	/**
	 * The only non-text field: an instance made with the no-argument constructor holds 0 here
	 * until setPrivate_protect is called, while every String field starts as null.
	 */
	private int private_protect;
	private String reward_unit;
	private String percentage;

	/**
	 * Leaves all fields at their defaults, for code that fills the bean through setters.
	 */
	public TaskEntity() {
	}

	/**
	 * Arguments are positional, and reward_unit and percentage come seventh and eighth, right
	 * after task_status_name and before city_name. A caller passing values in field declaration
	 * order would silently swap those values, and because all of them are Strings the compiler
	 * cannot catch it.
	 */
	public TaskEntity(String task_id, String task_title, String task_type,
			String task_status, String is_places_city,
			String task_status_name, String reward_unit, String percentage,
			String city_name, String company_verify_status, String task_total_amount,
			int private_protect) {
		super();
		this.task_id = task_id;
		this.task_title = task_title;
		this.task_type = task_type;
		this.task_status = task_status;
		this.is_places_city = is_places_city;
		this.task_status_name = task_status_name;
		this.city_name = city_name;
		this.company_verify_status = company_verify_status;
		this.task_total_amount = task_total_amount;
		this.private_protect = private_protect;
		this.reward_unit = reward_unit;
		this.percentage = percentage;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getTask_title() {
		return task_title;
	}

	public void setTask_title(String task_title) {
		this.task_title = task_title;
	}

	public String getTask_type() {
		return task_type;
	}

	public void setTask_type(String task_type) {
		this.task_type = task_type;
	}

	public String getTask_status() {
		return task_status;
	}

	public void setTask_status(String task_status) {
		this.task_status = task_status;
	}

	public String getIs_places_city() {
		return is_places_city;
	}

	public void setIs_places_city(String is_places_city) {
		this.is_places_city = is_places_city;
	}

	public String getTask_status_name() {
		return task_status_name;
	}

	public void setTask_status_name(String task_status_name) {
		this.task_status_name = task_status_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCompany_verify_status() {
		return company_verify_status;
	}

	public void setCompany_verify_status(String company_verify_status) {
		this.company_verify_status = company_verify_status;
	}

	public String getTask_total_amount() {
		return task_total_amount;
	}

	public void setTask_total_amount(String task_total_amount) {
		this.task_total_amount = task_total_amount;
	}

	public int getPrivate_protect() {
		return private_protect;
	}

	public void setPrivate_protect(int private_protect) {
		this.private_protect = private_protect;
	}

	public String getReward_unit() {
		return reward_unit;
	}

	public void setReward_unit(String reward_unit) {
		this.reward_unit = reward_unit;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	@Override
	public String toString() {
		// Lists only the first eight fields. task_total_amount, private_protect, reward_unit and
		// percentage do not appear in the output.
		return "TaskEntity [task_id=" + task_id + ", task_title=" + task_title
				+ ", task_type=" + task_type + ", task_status=" + task_status
				+ ", is_places_city=" + is_places_city + ", task_status_name="
				+ task_status_name + ", city_name=" + city_name
				+ ", company_verify_status=" + company_verify_status + "]";
	}

}
