/*
 * Holds one phone number invited to a team and the invitation's int status as a Serializable bean.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * A phone number invited to a team and the status of the invitation. Lists of it travel in Intent extras.
 */
public class InviteMemberEntity implements Serializable{
	private String phone;
	/**
	 * An int status that reads 0 until setStatus is called.
	 */
	private int status;

	public InviteMemberEntity() {
		super();
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
