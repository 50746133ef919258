/*
 * Keeps bitmaps in an access-ordered LinkedHashMap, so iteration starts at the least recently used
 * entry; put keeps a running byte total and evicts from that end once the total passes a quarter
 * of the heap.
 */
package com.dalsarex.bhramar.utils.imageManagement;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Bitmaps by url, least recently used first, limited to a quarter of the heap.
 */
public class MemoryCache {

	private Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long size = 0;
	private long limit = Runtime.getRuntime().maxMemory() / 4;

	public Bitmap get(String id) {
		return cache.get(id);
	}

	/**
	 * A null bitmap is stored too, and takes no room.
	 */
	public void put(String id, Bitmap bitmap) {
		synchronized (cache) {
			// Subtracting the replaced bitmap first keeps size exact when an id is stored again.
			if (cache.containsKey(id))
				size -= getSizeInBytes(cache.get(id));
			cache.put(id, bitmap);
			size += getSizeInBytes(bitmap);
			checkSize();
		}
	}

	/**
	 * Runs only inside put's lock, which iterating a synchronizedMap requires; a single bitmap
	 * larger than the limit is evicted as well.
	 */
	private void checkSize() {
		if (size > limit) {
			Iterator<Entry<String, Bitmap>> iter = cache.entrySet().iterator();
			while (iter.hasNext() && size > limit) {
				Entry<String, Bitmap> entry = iter.next();
				size -= getSizeInBytes(entry.getValue());
				iter.remove();
			}
		}
	}

	public void clear() {
		synchronized (cache) {
			cache.clear();
			size = 0;
		}
	}

	private long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		// Row bytes times height, so a bitmap 100 rows high with 400-byte rows counts as 40000
		// bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
