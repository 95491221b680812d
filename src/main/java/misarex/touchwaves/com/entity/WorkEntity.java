/*
 * Carries one work entry as a serializable bean of nineteen String fields, with matching getters
 * and setters that store values unchecked. Five fields carry a _msg suffix and sit beside
 * same-named fields without it. The class keeps the two sets fully separate and never copies one
 * into the other. It can be filled field by field after the no-argument constructor, or all at
 * once through the nineteen-argument constructor.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

public class WorkEntity  implements Serializable{
	private String task_work_id;
	private String user_id;
	private String create_ymd;
	private String content;
	private String status;
	private String tip;
	/**
	 * Text, not a boolean, so it holds whatever the caller stores; nothing in this class compares
	 * or converts it.
	 */
	private String is_read;
	private String task_type;
	private String user_avatar;
	private String user_display_name;
	/**
	 * Starts the _msg group of five fields; each is set only through its own setter or constructor
	 * argument, independent of content, create_ymd, user_id, user_avatar and user_display_name.
	 */
	private String content_msg;
	private String create_ymd_msg;
	private String user_id_msg;
	private String user_avatar_msg;
	private String user_display_name_msg;
	private String content_attrs;
	private String filename;
	/**
	 * Unlike the other fields it has no underscore, so its accessors are getWorkattrsurl and
	 * setWorkattrsurl rather than an underscored form.
	 */
	private String  workattrsurl;
	private String content_cover;
	
	
	
	
	/**
	 * The explicit super() call reaches only Object's constructor; every field stays null until
	 * set.
	 */
	public WorkEntity() {
		super();
	}
	
	/**
	 * Argument order differs from field order: workattrsurl and content_cover come fourteenth and
	 * fifteenth, directly after user_id_msg. They are followed by user_avatar_msg,
	 * user_display_name_msg, content_attrs and filename. Since every argument is a String, passing
	 * values in declaration order still compiles but stores them in the wrong fields.
	 */
	public WorkEntity(String task_work_id, String user_id, String create_ymd,
			String content, String status, String tip, String is_read,
			String task_type, String user_avatar, String user_display_name,
			String content_msg, String create_ymd_msg, String user_id_msg,

			String workattrsurl, String content_cover,
			String user_avatar_msg, String user_display_name_msg,
			String content_attrs, String filename) {
		super();
		this.task_work_id = task_work_id;
		this.user_id = user_id;
		this.create_ymd = create_ymd;
		this.content = content;
		this.status = status;
		this.tip = tip;
		this.is_read = is_read;
		this.task_type = task_type;
		this.user_avatar = user_avatar;
		this.user_display_name = user_display_name;
		this.content_msg = content_msg;
		this.create_ymd_msg = create_ymd_msg;
		this.user_id_msg = user_id_msg;
		this.user_avatar_msg = user_avatar_msg;
		this.user_display_name_msg = user_display_name_msg;
		this.content_attrs = content_attrs;
		this.filename = filename;
		this.workattrsurl = workattrsurl;
		this.content_cover = content_cover;
	}

	public String getTask_work_id() {
		return task_work_id;
	}
	public void setTask_work_id(String task_work_id) {
		this.task_work_id = task_work_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getIs_read() {
		return is_read;
	}
	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
	public String getTask_type() {
		return task_type;
	}
	public void setTask_type(String task_type) {
		this.task_type = task_type;
	}
	public String getUser_avatar() {
		return user_avatar;
	}
	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
	public String getUser_display_name() {
		return user_display_name;
	}
	public void setUser_display_name(String user_display_name) {
		this.user_display_name = user_display_name;
	}
	public String getContent_msg() {
		return content_msg;
	}
	public void setContent_msg(String content_msg) {
		this.content_msg = content_msg;
	}
	public String getCreate_ymd_msg() {
		return create_ymd_msg;
	}
	public void setCreate_ymd_msg(String create_ymd_msg) {
		this.create_ymd_msg = create_ymd_msg;
	}
	public String getUser_id_msg() {
		return user_id_msg;
	}
	public void setUser_id_msg(String user_id_msg) {
		this.user_id_msg = user_id_msg;
	}
	public String getUser_avatar_msg() {
		return user_avatar_msg;
	}
	public void setUser_avatar_msg(String user_avatar_msg) {
		this.user_avatar_msg = user_avatar_msg;
	}
	public String getUser_display_name_msg() {
		return user_display_name_msg;
	}
	public void setUser_display_name_msg(String user_display_name_msg) {
		this.user_display_name_msg = user_display_name_msg;
	}
	public String getContent_cover() {
		return content_cover;
	}
	public void setContent_cover(String content_cover) {
		this.content_cover = content_cover;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getContent_attrs() {
		return content_attrs;
	}
	public void setContent_attrs(String content_attrs) {
		this.content_attrs = content_attrs;
	}
	
	
	public String getWorkattrsurl() {
		return workattrsurl;
	}

	public void setWorkattrsurl(String workattrsurl) {
		this.workattrsurl = workattrsurl;
	}

	@Override
	public String toString() {
		// Only the first fifteen fields are printed; content_attrs, filename, workattrsurl and
		// content_cover never appear, so log output built from this text cannot show them.
		return "WorkEntity [task_work_id=" + task_work_id + ", user_id="
				+ user_id + ", create_ymd=" + create_ymd + ", content="
				+ content + ", status=" + status + ", tip=" + tip
				+ ", is_read=" + is_read + ", task_type=" + task_type
				+ ", user_avatar=" + user_avatar + ", user_display_name="
				+ user_display_name + ", content_msg=" + content_msg
				+ ", create_ymd_msg=" + create_ymd_msg + ", user_id_msg="
				+ user_id_msg + ", user_avatar_msg=" + user_avatar_msg
				+ ", user_display_name_msg=" + user_display_name_msg + "]";
	}

	
	
	
}
