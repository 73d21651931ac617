package EvviLor;

import java.util.TreeMap;

/**
 * Makes the maps of the function registry.
 */
final class MapFactory {

	private MapFactory() {
	}

	static <K, V> TreeMap<K, V> newTreeMap() {
		return new TreeMap<K, V>();
	}
}
