/*
 * Reads per-term statistics from a native library through JNI, giving IDF, TF and DF for a term ID
 * in a chosen field, plus total document counts. The library is loaded at most once per JVM. The
 * constructor then allocates a native reader whose handle is kept in objptr. open loads a stats
 * file into that reader, each getter passes the handle with a field code, and close frees the
 * handle and resets it to zero. main segments a string both as a query and for indexing, then
 * prints every term's statistics for all three fields.
 */
package toolbox.wordsegment.termstat;

import java.io.File;
import java.io.IOException;

import toolbox.wordsegment.CSegmentor;
import toolbox.wordsegment.TextTermInfo;

public class TermStatReader{
		
	// native methods in JNI
	private static final String JNI_LIB_NAME = "libtermstat";
	/**
	 * Set only after System.load succeeds, so a failed load is retried on the next call instead of
	 * being skipped.
	 */
	private static boolean isInit = false;
	
	/**
	 * These codes go to the native calls unchanged; no getter checks that a field is in range.
	 */
	public final static int FIELD_ANCHOR = 0;
	public final static int FIELD_TITLE = 1;
	public final static int FIELD_ALL = 2;
	
	// loads the native termstat library once; the file suffix depends on OS and architecture
	public synchronized static boolean initJniLib(String jniLibPath) throws IOException
	{
		if(isInit) return true;
		// A null path falls back to the system property named by
		// CSegmentor.SYSTEM_PROPERTY_LIBHOME, and to "./lib/" if that property is unset.
		if(null==jniLibPath) jniLibPath = System.getProperty(CSegmentor.SYSTEM_PROPERTY_LIBHOME,"./lib/");	
		String suffix;
		String os = System.getProperty("os.name", "linux");
		if(os.toLowerCase().contains("win"))
			suffix = ".dll";
		else {
			// For example, os.arch "amd64" gives "libtermstat.amd64.so", while any OS name
			// containing "win" gives "libtermstat.dll".
			String arch = System.getProperty("os.arch", "i386");
			suffix = "." + arch + ".so";
		}
		File libFile = new File(jniLibPath,JNI_LIB_NAME + suffix);
		// System.load needs an absolute path, hence the canonical path; resolving it can throw
		// IOException, and a missing or incompatible library makes the load throw.
		System.load(libFile.getCanonicalPath());
		isInit = true;
		return true;		
	}
	private static synchronized native long newTermStatReader();
	private static synchronized native void delTermStatReader(long readerPtr);
	private native boolean openTermStatFile(long readerPtr, String fileName);
	private native double getIdfByTermID(long readerPtr, long termId, int field);	
	private native long getTfByTermID(long readerPtr, long termId, int field);
	private native long getDfByTermID(long readerPtr, long termId, int field);
	private native long getTotalDocCount(long readerPtr, int field);
	
	/**
	 * Zero means there is no native reader: before construction succeeds or after close.
	 */
	private long objptr = 0;
	public TermStatReader() throws Exception{
		// The library must be loaded before the first native call, so this comes before
		// newTermStatReader.
		initJniLib(null);
		objptr = newTermStatReader();
		if(0L==objptr) throw new Exception("Fail to create TermStatReader object in JNI");
	}
	public synchronized void open(String fileName) throws Exception{
		if(0L==objptr) throw new Exception("TermStatReader has NOT been created!");
		// A failed open leaves the native reader allocated; only close frees it.
		if(!openTermStatFile(objptr, fileName)) throw new Exception("JNI Fail to open termstat file : "+fileName);
	}
	public synchronized void close(){
		// A second close returns here because the handle was already reset, so delTermStatReader
		// runs at most once per handle.
		if(0L==objptr) return;
		delTermStatReader(objptr);
		objptr = 0L;
	}

	public double getTermIdf(TextTermInfo term, int field) throws Exception{
		if(0L==objptr) throw new Exception("TermStatReader has NOT been opened!");
		// Term IDs of zero or below are rejected in Java before any native lookup; the same check
		// guards TF and DF.
		if(term.getTermID()<=0L) throw new Exception("Invalid input termid <= 0");	
		return getIdfByTermID(objptr, term.getTermID(), field);
	}
	
	public long getTermTf(TextTermInfo term, int field) throws Exception{
		if(0L==objptr) throw new Exception("TermStatReader has NOT been opened!");
		if(term.getTermID()<=0L) throw new Exception("Invalid input termid <= 0");	
		return getTfByTermID(objptr, term.getTermID(), field);
	}
	
	public long getTermDf(TextTermInfo term, int field) throws Exception{
		if(0L==objptr) throw new Exception("TermStatReader has NOT been opened!");
		if(term.getTermID()<=0L) throw new Exception("Invalid input termid <= 0");	
		return getDfByTermID(objptr, term.getTermID(), field);
	}

	/**
	 * Only the handle is checked here, since the count depends on the field alone.
	 */
	public long getDocCount(int field) throws Exception{
		if(0L==objptr) throw new Exception("TermStatReader has NOT been opened!");
		return getTotalDocCount(objptr, field);
	}
	
	// do test
	public static void Usage(){
		System.out.println("Usage: TermStatReader <termstat file> <word string>");
		System.out.println("  Segment the word string and print each term's stat data");
	}
	
	public static void main(String[] args) {	
		
		if(args.length < 2){
			Usage();
			return;
		}
		
		try {
			TermStatReader tsReader = new TermStatReader();
			tsReader.open(args[0]);
						
			CSegmentor seg = new CSegmentor();
			TextTermInfo[] result;
			
			// Query segmentation and index segmentation can split the same string differently, so
			// each result set is printed separately.
			result = seg.doQuerySegment(args[1]);
			System.out.println("Query terms stat data:");
			for(int i = 0; i< result.length; ++i)
			{
				System.out.println("["+result[i].getTerm()+"]");
				System.out.println("IDF data:"+
						"\t[FIELD_ALL="+tsReader.getTermIdf(result[i], TermStatReader.FIELD_ALL)+"]"+
						"\t[FIELD_ANCHOR="+tsReader.getTermIdf(result[i], TermStatReader.FIELD_ANCHOR)+"]"+
						"\t[FIELD_TITLE="+tsReader.getTermIdf(result[i], TermStatReader.FIELD_TITLE)+"]");
				System.out.println("TF data:"+
						"\t[FIELD_ALL="+tsReader.getTermTf(result[i], TermStatReader.FIELD_ALL)+"]"+
						"\t[FIELD_ANCHOR="+tsReader.getTermTf(result[i], TermStatReader.FIELD_ANCHOR)+"]"+
						"\t[FIELD_TITLE="+tsReader.getTermTf(result[i], TermStatReader.FIELD_TITLE)+"]");	
				System.out.println("DF data:"+
						"\t[FIELD_ALL="+tsReader.getTermDf(result[i], TermStatReader.FIELD_ALL)+"]"+
						"\t[FIELD_ANCHOR="+tsReader.getTermDf(result[i], TermStatReader.FIELD_ANCHOR)+"]"+
						"\t[FIELD_TITLE="+tsReader.getTermDf(result[i], TermStatReader.FIELD_TITLE)+"]\n");		
			}
			
			result = seg.doIndexSegment(args[1]);
			System.out.println("\nIndex terms idf result:");
			for(int i = 0; i< result.length; ++i)
			{
				System.out.println("["+result[i].getTerm()+"]");
				System.out.println("IDF data:"+
						"\t[FIELD_ALL="+tsReader.getTermIdf(result[i], TermStatReader.FIELD_ALL)+"]"+
						"\t[FIELD_ANCHOR="+tsReader.getTermIdf(result[i], TermStatReader.FIELD_ANCHOR)+"]"+
						"\t[FIELD_TITLE="+tsReader.getTermIdf(result[i], TermStatReader.FIELD_TITLE)+"]");
				System.out.println("TF data:"+
						"\t[FIELD_ALL="+tsReader.getTermTf(result[i], TermStatReader.FIELD_ALL)+"]"+
						"\t[FIELD_ANCHOR="+tsReader.getTermTf(result[i], TermStatReader.FIELD_ANCHOR)+"]"+
						"\t[FIELD_TITLE="+tsReader.getTermTf(result[i], TermStatReader.FIELD_TITLE)+"]");	
				System.out.println("DF data:"+
						"\t[FIELD_ALL="+tsReader.getTermDf(result[i], TermStatReader.FIELD_ALL)+"]"+
						"\t[FIELD_ANCHOR="+tsReader.getTermDf(result[i], TermStatReader.FIELD_ANCHOR)+"]"+
						"\t[FIELD_TITLE="+tsReader.getTermDf(result[i], TermStatReader.FIELD_TITLE)+"]\n");		
			}
			
			// Document counts do not depend on any term, so they are printed once after both
			// loops.
			System.out.println("TotalDocCount:"+
					"\t[FIELD_ALL="+tsReader.getDocCount(TermStatReader.FIELD_ALL)+"]"+
					"\t[FIELD_ANCHOR="+tsReader.getDocCount(TermStatReader.FIELD_ANCHOR)+"]"+
					"\t[FIELD_TITLE="+tsReader.getDocCount(TermStatReader.FIELD_TITLE)+"]\n");
		} 
		catch (Exception ex) {
			// Any failure ends the whole run after printing the exception, including a single term
			// with an ID of zero or below.
			System.out.println(ex);
		}
	}

}
