/*
 * Plain data holder for one installed application: its label, package name, APK path, size and
 * icon, filled either through the five-argument constructor or the setters.
 */
package com.elvalin.model;

import android.graphics.drawable.Drawable;

public class ApkModel {
	private String nameApk;
	private String packageApk;
	private String pathApk;
	/**
	 * Held as a double; a long byte count such as 1048576 from File.length widens to 1048576.0.
	 */
	private double sizeApk;
	private Drawable iconApk;

	public ApkModel() {

	}

	/**
	 * The argument order differs from the field order: the path comes last, after the icon.
	 */
	public ApkModel(String nameApk, String packageApk, double sizeApk,
			Drawable iconApk, String pathApk) {
		this.nameApk = nameApk;
		this.packageApk = packageApk;
		this.sizeApk = sizeApk;
		this.iconApk = iconApk;
		this.pathApk = pathApk;
	}

	public void setNameApk(String nameApk) {
		this.nameApk = nameApk;
	}

	public void setPackageApk(String packageApk) {
		this.packageApk = packageApk;
	}

	public void setSizeApk(double sizeApk) {
		this.sizeApk = sizeApk;
	}

	public void setIconApk(Drawable iconApk) {
		this.iconApk = iconApk;
	}

	public String getPathApk() {
		return pathApk;
	}

	public String getNameApk() {
		return nameApk;
	}

	public String getPackageApk() {
		return packageApk;
	}

	public double getSizeApk() {
		return sizeApk;
	}

	public Drawable getIconApk() {
		return iconApk;
	}

	public void setPathApk(String pathApk) {
		this.pathApk = pathApk;
	}

}
