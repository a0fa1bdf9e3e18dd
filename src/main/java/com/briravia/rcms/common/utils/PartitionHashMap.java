/*
 * A string-to-string map split into inner HashMaps keyed by the last noCharacter characters of
 * each key, 3 by default. The key "n/a", in any case, is never stored, and get returns null for
 * it.
 */
package com.briravia.rcms.common.utils;

import java.util.HashMap;
import java.util.Map;

public class PartitionHashMap {
	Map<String, Map<String, String>> data;
	int noCharacter;
	private static final String NULL_KEY = "n/a";

	public PartitionHashMap(int noCharacter) {
		super();
		this.noCharacter = noCharacter;
		data = new HashMap<String, Map<String, String>>();
	}

	public PartitionHashMap() {
		this(3);
	}

	public void put(String key, String value) {
		if (NULL_KEY.equalsIgnoreCase(key))
			return;
		String part = getPartition(key);
		if (!data.containsKey(part)) {
			data.put(part, new HashMap<String, String>());
		}
		data.get(part).put(key, value);
	}

	/**
	 * Does not special-case "n/a"; it returns false for it because put never stores it.
	 */
	public boolean containsKey(String key) {
		String part = getPartition(key);
		if (data.containsKey(part)) {
			return data.get(part).containsKey(key);
		}
		return false;
	}

	public String get(String key) {
		if (NULL_KEY.equalsIgnoreCase(key))
			return null;
		String part = getPartition(key);
		if (data.containsKey(part)) {
			return data.get(part).get(key);
		}
		// A missing partition yields the string "n/a", while a present partition without the key
		// yields null.
		return NULL_KEY;
	}

	/**
	 * For "0100000000" with 3 characters this gives "000". Keys shorter than noCharacter throw
	 * StringIndexOutOfBoundsException.
	 */
	public String getPartition(String key) {
		return key.substring(key.length() - noCharacter, key.length());
	}

	public static void main(String[] args) {
		PartitionHashMap p = new PartitionHashMap();
		System.out.println(p.getPartition("0100000000"));
	}

	public void clear() {
		data.clear();
	}
}
