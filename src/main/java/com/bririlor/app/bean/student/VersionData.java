/*
 * Response holder adding to BaseData one VersionEntity, which holds the Android version string,
 * the download URL and the update description.
 */
package com.bririlor.app.bean.student;

public class VersionData extends BaseData {
	private VersionEntity data;
	
	public VersionEntity getData() {
		return data;
	}

	public void setData(VersionEntity data) {
		this.data = data;
	}

	/**
	 * Declared as a non-static inner class, so creating an instance needs an enclosing VersionData
	 * object.
	 */
	public class VersionEntity {
		private String androidVersion;
		private String androidURL;
		private String updateDesc;
		public String getAndroidVersion() {
			return androidVersion;
		}
		public void setAndroidVersion(String androidVersion) {
			this.androidVersion = androidVersion;
		}
		public String getAndroidURL() {
			return androidURL;
		}
		public void setAndroidURL(String androidURL) {
			this.androidURL = androidURL;
		}
		public String getUpdateDesc() {
			return updateDesc;
		}
		public void setUpdateDesc(String updateDesc) {
			this.updateDesc = updateDesc;
		}
	}
}
