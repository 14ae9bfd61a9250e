/*
 * Latest version data from the server: a version code, a force flag and an update Url, held as
 * plain fields with accessors.
 */
package com.belvora.chemoo.vo;

/**
 * 服务端返回的最新版本信息
 */
public class AppVersion extends BaseVO {
	private static final long serialVersionUID = -3052832770342718653L;
	private int versionCode;
	private boolean forceUpload;
	private String updateUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * The boolean getter follows the is-prefix convention for the field forceUpload.
	 */
	public boolean isForceUpload() {
		return forceUpload;
	}

	public void setForceUpload(boolean forceUpload) {
		this.forceUpload = forceUpload;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
