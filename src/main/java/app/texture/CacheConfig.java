/*
 * Holds cache settings that the constructor fixes: a load factor, an initial capacity and a
 * BoundedCache built with a constant size argument.
 */
package app.texture;

import app.util.BoundedCache;

/**
 * Cache configuration values.
 */
public class CacheConfig {
	private BoundedCache buffer;
	private int initialCapacity;
	private float loadFactor;

	public CacheConfig() {
		this.loadFactor = 0.95f;
		this.initialCapacity = 8;
		this.buffer = new BoundedCache(2097152);
	}
}
