/*
 * Holds one database row as string fields keyed by column name. The LinkedHashMap keeps insertion
 * order, so toString writes a JSON object whose keys follow column order.
 */
package com.torvoria.common;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * One row read from a database: string fields by column name, in column order.
 */
public class Json {
	private LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

	public void setString(String name, String value) {
		// Setting a name that is already present replaces its value and keeps its first position.
		fields.put(name, value);
	}

	public String getString(String name) {
		return fields.get(name);
	}

	@Override
	public String toString() {
		return new JSONObject(fields).toString();
	}
}
