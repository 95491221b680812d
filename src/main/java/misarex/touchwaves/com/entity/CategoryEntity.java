/*
 * Holds a task category's id and name as a Serializable bean; both start null and are filled
 * through setters.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * A task category (id and name).
 */
public class CategoryEntity implements Serializable{
	/**
	 * The category id is kept as a String.
	 */
	private String category_id;
	private String name;

	public CategoryEntity() {
		super();
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
