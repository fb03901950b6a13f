/*
 * Holds one assay project name, exposed through a getter with no setter.
 */
package com.alvatix.susannursing.bean;

public class AssayProjectlist {
	private String name;

	public String getName() {
		return name;
	}
}
