/*
 * A nearby user shown on the map: id, avatar and a latitude and longitude pair, with plain
 * accessors.
 */
package com.belvora.chemoo.vo;

/**
 * 地图上的附近车友
 */
public class NearbyPoi extends BaseVO {
	private static final long serialVersionUID = -401827588114684014L;
	private long id;
	private String avatarFile;
	/**
	 * No range check is made, and both coordinates default to 0.0, so an unset pair cannot be told
	 * apart from the real point 0,0.
	 */
	private double latitude;
	private double longitude;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAvatarFile() {
		return avatarFile;
	}

	public void setAvatarFile(String avatarFile) {
		this.avatarFile = avatarFile;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
