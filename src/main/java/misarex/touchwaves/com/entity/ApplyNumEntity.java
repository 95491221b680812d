/*
 * Holds one application to a task as a plain Serializable bean that callers build empty and fill
 * through its setters. Unset String fields stay null and int fields stay 0. The replies sit in an
 * ArrayList of ApplyNumMsgEntity, which is also Serializable, so the whole graph can be serialized
 * together.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Application to join a task (one bid): the applicant, the text and the replies under it.
 */
public class ApplyNumEntity implements Serializable{
	private String task_bid_id;
	private String task_id;
	/**
	 * A numeric creation time kept beside the string create_ymd; as an int it cannot exceed
	 * 2147483647.
	 */
	private int create_time;
	private String create_ymd;
	private String content;
	/**
	 * An int status that reads 0 until setStatus_bids is called, so 0 cannot tell "unset" from a
	 * real status 0.
	 */
	private int status_bids;
	private String user_id;
	private String avatar;
	private String phone;
	private String user_display_name;
	/**
	 * Null until setList is called; getList hands out this same list, so changes made through it
	 * alter the entity.
	 */
	private ArrayList<ApplyNumMsgEntity> list;

	/**
	 * The no-argument constructor lets the object be created empty and filled field by field.
	 */
	public ApplyNumEntity() {
		super();
	}

	public String getTask_bid_id() {
		return task_bid_id;
	}

	public void setTask_bid_id(String task_bid_id) {
		this.task_bid_id = task_bid_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public String getCreate_ymd() {
		return create_ymd;
	}

	public void setCreate_ymd(String create_ymd) {
		this.create_ymd = create_ymd;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus_bids() {
		return status_bids;
	}

	public void setStatus_bids(int status_bids) {
		this.status_bids = status_bids;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUser_display_name() {
		return user_display_name;
	}

	public void setUser_display_name(String user_display_name) {
		this.user_display_name = user_display_name;
	}

	public ArrayList<ApplyNumMsgEntity> getList() {
		return list;
	}

	public void setList(ArrayList<ApplyNumMsgEntity> list) {
		this.list = list;
	}
}
