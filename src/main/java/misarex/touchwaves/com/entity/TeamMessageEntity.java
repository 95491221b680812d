/*
 * Holds one team member as a Serializable bean: creation times, the member and team ids, name,
 * status, phone (tel), user id and money, all Strings that stay null until set.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * A member of a team.
 */
public class TeamMessageEntity implements Serializable{
	private String create_time;
	private String create_ymd;
	/**
	 * The member id identifies this membership; user_id is kept separately.
	 */
	private String member_id;
	private String name;
	private String status;
	private String team_id;
	/**
	 * The phone is stored as tel, a String.
	 */
	private String tel;
	private String user_id;
	/**
	 * Money is text; parse it before summing.
	 */
	private String money;

	public TeamMessageEntity() {
		super();
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCreate_ymd(String create_ymd) {
		this.create_ymd = create_ymd;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTeam_id() {
		return team_id;
	}

	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
