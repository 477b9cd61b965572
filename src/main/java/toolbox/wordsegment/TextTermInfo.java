/*
 * Immutable record of one segmented term: its text, start offset in the input, link hint, tag,
 * term id and raw relation code. CSegmentor passes the raw relation read from native output, while
 * the five-argument constructor derives it from the hint.
 */
package toolbox.wordsegment;

public final class TextTermInfo {
	
	public static final int LINK_NONE = 0;
	public static final int LINK_STRONG = 1;
	public static final int LINK_WEAK = 2;

	public static final int TAG_CHN_MULTI = 0;
	public static final int TAG_CHN_SINGLE = 1;
	public static final int TAG_ALPHA = 2;
	public static final int TAG_DIGIT = 3;
	public static final int TAG_ALNUM = 4;
	public static final int TAG_MIXED = 5;
	public static final int TAG_OTHER = 6;
	public static final int TAG_BLACK = 7;
	
	private final String term;
	
	private final int startPos;
	
	private final int hint;
	
	private final int tag;
	
	private final long termid;
	
	private final int relation; 

	/**
	 * The term id defaults to 0.
	 */
	public TextTermInfo(String term, int startPos, int hint, int tag) {
		this(term, startPos, hint, tag, 0L);
	}
	
	/**
	 * Derives relation as the inverse of CSegmentor's decoding: LINK_NONE gives 0, LINK_STRONG
	 * gives 255, and any other hint gives 254.
	 */
	public TextTermInfo(String term, int startPos, int hint, int tag, long termid) {
		this.term = term;
		this.startPos = startPos;
		this.hint = hint;
		this.tag = tag;
		this.termid = termid;
		
		if (hint == LINK_NONE)
			relation = 0;
		else if (hint == LINK_STRONG)
			relation = 255;
		else
			relation = 254;
	}
	
	public TextTermInfo(String term, int startPos, int hint, int tag, long termid, int relation) {
		this.term = term;
		this.startPos = startPos;
		this.hint = hint;
		this.tag = tag;
		this.termid = termid;
		this.relation = relation;
	}
	
	public String getTerm() {
		return term;
	}
	
	public int getStartPos() {
		return startPos;
	}
	
	public long getTermID() {
		return termid;
	}
	
	public int getHint()
	{
		return hint;
	}
	
	public int getTag() {
		return tag;
	}
	
	public int getRelation() {
		return relation;
	}
	
	/**
	 * Format is <term:startPos,hint|tag>, e.g. <abc:4,1|2>; term id and relation are left out.
	 */
	public String toString() {
		return "<" + term + ":" + startPos + "," + hint + "|" + tag + ">";
	}
}
