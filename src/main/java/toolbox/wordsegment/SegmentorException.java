/*
 * Unchecked exception the package throws when segmentor setup fails.
 */
package toolbox.wordsegment;

public class SegmentorException extends RuntimeException {
	public SegmentorException() {
		super();
	}

	public SegmentorException(String err) {
		super(err);
	}
}
