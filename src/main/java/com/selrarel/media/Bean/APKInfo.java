/*
 * Describes one application package: an id, a display name, a package name, an icon, a file path
 * and a size, plus a comefrom value. The constructor fills every field except comefrom, which
 * stays null until setComefrom is called. Every field can be overwritten later through its setter.
 */
package com.selrarel.media.Bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class APKInfo implements Serializable{

	/**
	 * A fixed version number, so serialized data keeps matching this class while its fields stay
	 * the same.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String appName;//应用名称
	private String packageName;//应用包名
    private Drawable icon;//应用图标
    private String filePath;
    private String fileSize;//应用大小
    private String comefrom;


    public APKInfo(int id, String appName,
                   String packageName, Drawable icon, String filePath, String fileSize) {
        super();
        this.id = id;
        this.appName =appName;
        this.packageName = packageName;
        this.icon = icon;
        this.filePath=filePath;
        this.fileSize=fileSize;
    }

	public String getAppName() {
		return appName;
	}

	public String getComefrom() {
		return comefrom;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setComefrom(String comefrom) {
		this.comefrom = comefrom;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		// The text starts with the label AInf rather than the class name, and the icon is printed
		// through the Drawable's own toString.
		return "AInf{" +
				"id=" + id +
				", appName='" + appName + '\'' +
				", packageName='" + packageName + '\'' +
				", icon=" + icon +
				", filePath='" + filePath + '\'' +
				", fileSize='" + fileSize + '\'' +
				", comefrom='" + comefrom + '\'' +
				'}';
	}
}
