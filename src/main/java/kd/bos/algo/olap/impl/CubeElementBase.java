package kd.bos.algo.olap.impl;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base of the schema objects: a name, a caption and a map of further properties. The property
 * names "name" and "caption" read and write the two fields.
 */
public abstract class CubeElementBase implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String name;
	protected String caption;
	private HashMap<String, Object> properties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The name when no caption is set. */
	public String getCaption() {
		return caption != null ? caption : getName();
	}

	public Object getProperty(String name) {
		if ("name".equals(name)) {
			return this.name;
		}
		if ("caption".equals(name)) {
			return this.caption;
		}
		return properties == null ? null : properties.get(name);
	}

	/**
	 * The default is returned when the property is unset or null.
	 */
	public Object getProperty(String name, Object defaultValue) {
		Object value = getProperty(name);
		return value == null ? defaultValue : value;
	}

	public void setProperty(String name, Object value) {
		if ("name".equals(name)) {
			this.name = value == null ? null : value.toString();
		} else if ("caption".equals(name)) {
			this.caption = value == null ? null : value.toString();
		} else {
			if (properties == null) {
				properties = new HashMap<String, Object>();
			}
			properties.put(name, value);
		}
	}
}
