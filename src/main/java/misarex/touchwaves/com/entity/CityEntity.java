/*
 * Holds one city of the city list as a Serializable bean: its region name, region code and AZ, the
 * letter it is sorted under.
 */
package misarex.touchwaves.com.entity;

import java.io.Serializable;

/**
 * A city of the city list, with its region code and the letter (AZ) it is sorted under.
 */
public class CityEntity implements Serializable{
	/**
	 * The capitalized field names are matched exactly by the setter parameters, so each setter
	 * assigns through this.
	 */
	private String RegionName;
	private String RegionCode;
	/**
	 * The grouping letter, stored as a String.
	 */
	private String AZ;

	public CityEntity() {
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

	public String getAZ() {
		return AZ;
	}

	public void setAZ(String AZ) {
		this.AZ = AZ;
	}
}
