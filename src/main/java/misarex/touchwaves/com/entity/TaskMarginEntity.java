/*
 * Carries one margin record for a task as a serializable bean of eight fields, two of them int,
 * exposed through getter and setter pairs that store whatever they are given.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/** 
 * @ClassName: TaskMarginEntity 
 * @Description: 任务保证金
 */
public class TaskMarginEntity implements Serializable {

	private int task_bid_id;
	private String task_id;
	private String status;
	private String is_pay;
	/**
	 * The amount is held as a String, so no numeric check or rounding happens here; status and
	 * is_pay are also free text rather than booleans or enums.
	 */
	private String bail;
	private String create_ymd;
	private String task_title;
	private int bail_type;
	/**
	 * Needed alongside the full constructor, since declaring that one removes Java's implicit
	 * no-argument constructor.
	 */
	public TaskMarginEntity(){}
	/**
	 * Arguments follow the field declaration order exactly, from task_bid_id through bail_type.
	 */
	public TaskMarginEntity(int task_bid_id, String task_id, String status,
			String is_pay, String bail, String create_ymd, String task_title,
			int bail_type) {
		super();
		this.task_bid_id = task_bid_id;
		this.task_id = task_id;
		this.status = status;
		this.is_pay = is_pay;
		this.bail = bail;
		this.create_ymd = create_ymd;
		this.task_title = task_title;
		this.bail_type = bail_type;
	}
	public int getTask_bid_id() {
		return task_bid_id;
	}
	public void setTask_bid_id(int task_bid_id) {
		this.task_bid_id = task_bid_id;
	}
	public String getTask_id() {
		return task_id;
	}
	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getIs_pay() {
		return is_pay;
	}
	public void setIs_pay(String is_pay) {
		this.is_pay = is_pay;
	}
	public String getBail() {
		return bail;
	}
	public void setBail(String bail) {
		this.bail = bail;
	}
	public String getCreate_ymd() {
		return create_ymd;
	}
	public void setCreate_ymd(String create_ymd) {
		this.create_ymd = create_ymd;
	}
	public String getTask_title() {
		return task_title;
	}
	public void setTask_title(String task_title) {
		this.task_title = task_title;
	}
	public int getBail_type() {
		return bail_type;
	}
	public void setBail_type(int bail_type) {
		this.bail_type = bail_type;
	}
	@Override
	public String toString() {
		// bail_type is left out of the text, so two records that differ only in that field print
		// the same.
		return "TaskMarginEntity [task_bid_id=" + task_bid_id + ", task_id="
				+ task_id + ", status=" + status + ", is_pay=" + is_pay
				+ ", bail=" + bail + ", create_ymd=" + create_ymd
				+ ", task_title=" + task_title + "]";
	}

	
}
