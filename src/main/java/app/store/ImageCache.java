package app.store;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * ImageCache
 * <p>
 * Generic base class for loading and caching Image resources.
 * Subclasses must implement loadImage() to define how to get the image.
 * </p>
 */
public abstract class ImageCache {
	// Table for storing cached images by label
	protected final Hashtable cache = new Hashtable();

	/**
	 * Loads an image (must be implemented by subclass).
	 * @param name Image label/path
	 * @return Image object
	 */
	protected abstract Image loadImage(String name);

	/**
	 * Gets an image from cache, or loads it if not present.
	 * @param name Image label/path
	 * @param noCache If true, do not cache the image (always load)
	 * @return Image object
	 */
	public final Image getImage(String name, boolean noCache) {
		// With noCache the cache is neither read nor written, so every call loads a new image.
		Image image = noCache ? null : (Image)this.cache.get(name);
		if (image == null) {
			image = this.loadImage(name);
			if (!noCache) {
				// Hashtable rejects null values, so loadImage must not return null on this path.
				this.cache.put(name, image);
			}
		}
		return image;
	}

	/**
	 * Gets an image from cache, optionally removing it from cache.
	 * @param name Image label/path
	 * @param keep If false, remove from cache
	 * @return Image object
	 */
	public final Image takeImage(String name, boolean keep) {
		// With keep false the entry is removed, and a miss loads without caching. With keep true a
		// miss loads and caches.
		Image image = keep ? (Image)this.cache.get(name) : (Image)this.cache.remove(name);
		if (image == null) {
			image = this.getImage(name, !keep);
		}
		return image;
	}
}
