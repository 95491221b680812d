/*
 * Holds one hot city's name and region code as a Serializable bean; HotCityAdapter shows only the
 * name.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * A hot city (name and region code).
 */
public class HitCityEntity implements Serializable{
	/**
	 * Same field names as in CityEntity, but with no AZ letter.
	 */
	private String RegionName;
	private String RegionCode;

	public HitCityEntity() {
		super();
	}

	public String getRegionName() {
		return RegionName;
	}

	public void setRegionName(String RegionName) {
		this.RegionName = RegionName;
	}

	public String getRegionCode() {
		return RegionCode;
	}

	public void setRegionCode(String RegionCode) {
		this.RegionCode = RegionCode;
	}
}
