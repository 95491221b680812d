/*
 * Holds the status summary of one task as a serializable bean of seven fields (four String, one
 * double and two int), with plain getters and setters.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

public class WorkStatusEntity implements Serializable {

	private String task_status;
	private String task_title;
	private String task_id;
	private String task_type;
	/**
	 * A double here, whereas TaskEntity keeps reward_unit as text; the string concatenation in
	 * toString prints a value of 3 as "3.0".
	 */
	private double reward_unit;
	private int collect_num;
	private int work_tpl;

	public WorkStatusEntity() {
		super();
	}

	/**
	 * The first three arguments are task_title, task_id and task_status, unlike the field order,
	 * which puts task_status first. All three are Strings, so a call with them reordered still
	 * compiles.
	 */
	public WorkStatusEntity(String task_title, String task_id,String task_status,
			String task_type, double reward_unit, int collect_num,int work_tpl) {
		super();
		this.task_title = task_title;
		this.task_id = task_id;
		this.task_status = task_status;
		this.task_type = task_type;
		this.reward_unit = reward_unit;
		this.collect_num = collect_num;
		this.work_tpl = work_tpl;
	}
	public String getTask_title() {
		return task_title;
	}
	public void setTask_title(String task_title) {
		this.task_title = task_title;
	}
	public String getTask_id() {
		return task_id;
	}
	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}
	public String getTask_type() {
		return task_type;
	}
	public void setTask_type(String task_type) {
		this.task_type = task_type;
	}
	public double getReward_unit() {
		return reward_unit;
	}
	public void setReward_unit(double reward_unit) {
		this.reward_unit = reward_unit;
	}
	public int getCollect_num() {
		return collect_num;
	}
	public void setCollect_num(int collect_num) {
		this.collect_num = collect_num;
	}
	public String getTask_status() {
		return task_status;
	}
	public void setTask_status(String task_status) {
		this.task_status = task_status;
	}
	
	
	public int getWork_tpl() {
		return work_tpl;
	}

	public void setWork_tpl(int work_tpl) {
		this.work_tpl = work_tpl;
	}

	@Override
	public String toString() {
		// task_status and work_tpl are left out, so objects that differ only in those fields
		// produce the same text.
		return "WorkStatusEntity [task_title=" + task_title + ", task_id="
				+ task_id + ", task_type=" + task_type + ", reward_unit="
				+ reward_unit + ", collect_num=" + collect_num + "]";
	}
	
	

}
