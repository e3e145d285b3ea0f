/*
 * Mutable subject description. AppContext.onCreate sets a fixed one, its subname is matched
 * against activated products and used as the default order name, and the folder of mainDbPath
 * holds the image directory.
 */
package com.fenvatec.ksbao.bean;

/**
 * 科目：中文名、英文简称、产品附加名及主数据库路径
 */
public class Subject {

	private String name;
	private String subname;
	private String extra;
	private String mainDbPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubname() {
		return subname;
	}

	public void setSubname(String subname) {
		this.subname = subname;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getMainDbPath() {
		return mainDbPath;
	}

	public void setMainDbPath(String mainDbPath) {
		this.mainDbPath = mainDbPath;
	}
}
