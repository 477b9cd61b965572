/*
 * Keeps a fixed set of ready CSegmentor instances in a bounded blocking queue, so each is used by
 * one thread at a time. The constructor initializes the native library with the given home, then
 * fills the queue to capacity. Callers take or poll an instance and put it back after use.
 */
package toolbox.wordsegment;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A very simple segmentor pool
 */
public class SegmentorPool {

	protected LinkedBlockingQueue<CSegmentor> segmentorPool = null;

	public SegmentorPool(int capacity) {
		this(capacity, CSegmentor.DEFAULT_TEXT_BUFFER_SIZE, null);
	}

	public SegmentorPool(int capacity, int size) {
		this(capacity, size, null);
	}

	public SegmentorPool(int capacity, int size, String libHome) {
		try {
			// Initializing with libHome first means the CSegmentor constructors below find
			// initFlag set and skip their own default-path initialization.
			CSegmentor.initWordSegment(libHome);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SegmentorException("Cannot initialize CSegmentor!");
		}

		segmentorPool = new LinkedBlockingQueue<CSegmentor>(capacity);
		for (int i = 0; i < capacity; i++) {
			CSegmentor seg = null;
			try {
				seg = new CSegmentor(size);
			} catch (SegmentorException e) {
				e.printStackTrace();
				throw new SegmentorException("Cannot create CSegmentor object!");
			}
			segmentorPool.offer(seg);
		}
	}

	/**
	 * Blocks until an instance is free; returns null if the thread is interrupted while waiting.
	 */
	public CSegmentor take() {
		try {
			return segmentorPool.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void put(CSegmentor segmentor) {
		try {
			segmentorPool.put(segmentor);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null at once when no instance is free.
	 */
	public CSegmentor poll() {
		return segmentorPool.poll();
	}

	public int size() {
		return segmentorPool.size();
	}
}
