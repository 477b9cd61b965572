/*
 * Wraps a native word segmentor reached through JNI. Static initialization, guarded by initLock
 * and recorded in initFlag, loads the platform library and passes the dictionary directory and
 * config file to the native side; a constructor runs it with default paths if nothing has run it
 * yet. Each instance owns a native handle plus a text buffer and an output buffer. The three
 * segment methods copy input into the text buffer and let native code fill the output buffer with
 * fixed 10-char records. Those records are then decoded into TextTermInfo objects.
 */
package toolbox.wordsegment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CSegmentor {

	/**
	 * Names the system property that supplies the library home when no home is passed;
	 * DEFAULT_LIB_PATH applies when the property is unset as well.
	 */
	public static final String SYSTEM_PROPERTY_LIBHOME = "toolbox.wordsegment.lib";
	public static final String CONFIG_FILE = "wordsegmentor.config";
	public static final String DIC_PATH = "Dic";
	public static final String DEFAULT_LIB_PATH = "./lib";

	public static final String WIN_LIB_FILE = "Seg.dll";
	public static final String LINUX_LIB_FILE = "libSeg";

	/**
	 * Default text buffer length in chars (262,144): longer input is cut to this, and the output
	 * buffer is ten times this size.
	 */
	public static final int DEFAULT_TEXT_BUFFER_SIZE = 256 * 1024;

	/**
	 * Both initWordSegment overloads lock on this object, so only one thread at a time loads and
	 * initializes the native library.
	 */
	private static final byte[] initLock = new byte[0];
	/**
	 * Set only at the end of a fully successful initialization; a call that throws leaves it
	 * false, so a later call runs the whole sequence again.
	 */
	private static boolean initFlag = false;

	public static boolean isInitialized() {
		return initFlag;
	}

	public static void initWordSegment() throws FileNotFoundException {
		initWordSegment(null);
	}

	/**
	 * 
	 * @param libHome
	 *            - libHome/Seg.dll | libHome/libSeg.$OS_ARCH.so, libHome/wordsegmentor.config, libHome/Dic/
	 * @throws FileNotFoundException
	 */
	public static void initWordSegment(String libHome) throws FileNotFoundException {
		if (null == libHome)
			libHome = System.getProperty(SYSTEM_PROPERTY_LIBHOME, DEFAULT_LIB_PATH);
		synchronized (initLock) {
			// already initialized
			if (initFlag)
				return;

			// An os.name containing "win" in any case selects libHome/Seg.dll; otherwise the arch
			// goes into the name, e.g. home ./lib on os.arch amd64 gives ./lib/libSeg.amd64.so.
			File libFile;
			String os = System.getProperty("os.name", "linux");
			if (os.toLowerCase().contains("win"))
				libFile = new File(libHome, WIN_LIB_FILE);
			else {
				String arch = System.getProperty("os.arch", "i386");
				libFile = new File(libHome, LINUX_LIB_FILE + "." + arch + ".so");
			}
			try {
				// The load must come before initWordSegmentor, which is native. An exception while
				// resolving the canonical path becomes a SegmentorException, but a load failure is
				// an UnsatisfiedLinkError, which is not an Exception and passes straight to the
				// caller.
				System.load(libFile.getCanonicalPath());
			} catch (Exception e) {
				e.printStackTrace();
				throw new SegmentorException("Cannot load native library: " + libFile.getAbsolutePath());
			}

			File confFile = new File(libHome, CONFIG_FILE);
			if (!confFile.exists())
				throw new FileNotFoundException("Cannot find configuration file: " + confFile.getAbsolutePath() + "!");

			File dicFile = new File(libHome, DIC_PATH);
			if (!dicFile.exists())
				throw new FileNotFoundException("Cannot find dictionary path: " + dicFile.getAbsolutePath() + "!");
			// The native side gets the dictionary directory with a trailing separator, e.g.
			// /opt/seg/Dic/, and both paths as bytes in the platform default charset.
			String dicPath = dicFile.getAbsolutePath() + File.separator;

			// Any non-zero status from native initialization counts as failure and leaves initFlag
			// false.
			if (initWordSegmentor(dicPath.getBytes(), confFile.getAbsolutePath().getBytes()) != 0)
				throw new SegmentorException("Cannot initialize C++ word segmentor!");

			initFlag = true;
		}
	}

	/**
	 * 
	 * @param libPath
	 *            - *.dll|*.so
	 * @param dicPath
	 *            - customized dictionary path
	 * @param configFile
	 * @throws FileNotFoundException
	 */
	public static void initWordSegment(String libPath, String dicPath, String configFile) throws FileNotFoundException {
		// Follows the same steps as the one-argument overload, but lets the dictionary and config
		// live apart from the library directory; nulls are resolved inside the lock.
		synchronized (initLock) {
			// already initialized
			if (initFlag)
				return;

			if (null == libPath)
				libPath = System.getProperty(SYSTEM_PROPERTY_LIBHOME, DEFAULT_LIB_PATH);

			// Defaults are joined with "/", e.g. libPath ./lib gives ./lib/Dic and
			// ./lib/wordsegmentor.config.
			if (null == dicPath)
				dicPath = libPath + "/" + DIC_PATH;

			if (null == configFile)
				configFile = libPath + "/" + CONFIG_FILE;

			File libFile;
			String os = System.getProperty("os.name", "linux");
			if (os.toLowerCase().contains("win"))
				libFile = new File(libPath, WIN_LIB_FILE);
			else {
				String arch = System.getProperty("os.arch", "i386");
				libFile = new File(libPath, LINUX_LIB_FILE + "." + arch + ".so");
			}
			try {
				System.load(libFile.getCanonicalPath());
			} catch (Exception e) {
				e.printStackTrace();
				throw new SegmentorException("Cannot load native library: " + libFile.getAbsolutePath());
			}

			File confFile = new File(configFile);
			if (!confFile.exists())
				throw new FileNotFoundException("Cannot find configuration file: " + confFile.getAbsolutePath() + "!");

			File dicFile = new File(dicPath);
			if (!dicFile.exists())
				throw new FileNotFoundException("Cannot find dictionary path: " + dicFile.getAbsolutePath() + "!");

			dicPath = dicFile.getAbsolutePath() + File.separator;

			if (initWordSegmentor(dicPath.getBytes(), confFile.getAbsolutePath().getBytes()) != 0)
				throw new SegmentorException("Cannot initialize C++ word segmentor!");

			initFlag = true;
		}
	}

	/**
	 * These buffers are reused by every segment call on this instance, so calls on one instance
	 * must not overlap; SegmentorPool gives each instance to one user at a time.
	 */
	private char[] orgTextBuf = null;
	private char[] outputBuf = null;
	/**
	 * Handle of the native segmentor object; 0 means none exists.
	 */
	private long objectPtr = 0;

	public CSegmentor() {
		this(DEFAULT_TEXT_BUFFER_SIZE);
	}

	public CSegmentor(int size) {
		// Runs the default-path initialization only when nothing has initialized yet; an earlier
		// explicit initWordSegment call with other paths takes precedence.
		if (!initFlag) {
			try {
				initWordSegment();
			} catch (Exception e) {
				e.printStackTrace();
				throw new SegmentorException("Cannot initialize CSegmentor!");
			}
		}

		// An OutOfMemoryError from a very large size becomes a SegmentorException before any
		// native object is created.
		try {
			this.orgTextBuf = new char[size];
			// each term record in the output takes 10 chars
			this.outputBuf = new char[size * 10];
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw new SegmentorException("Cannot allocate buffers for CSegmentor object!");
		}

		objectPtr = newSegmentorObj();
		if (objectPtr == 0)
			throw new SegmentorException("Cannot create CSegmentor object!");

		// On a failed open the object is freed here and objectPtr reset to 0, so finalize will not
		// close or free it a second time.
		if (openSegmentor(objectPtr) < 0) {
			freeSegmentorObj(objectPtr);
			objectPtr = 0;
			throw new SegmentorException("Cannot open CSegmentor object!");
		}
	}

	/**
	 * Releases the native object when the instance is collected, closing before freeing, and only
	 * for a non-zero handle.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (objectPtr != 0) {
			closeSegmentor(objectPtr);
			freeSegmentorObj(objectPtr);
		}
	}

	/**
	 * Copies at most orgTextBuf.length chars; e.g. a 300,000-char string with the default buffer
	 * is segmented only up to char 262,144, and an empty string passes length 0. The native call
	 * returns the record count that is decoded from outputBuf.
	 */
	public TextTermInfo[] doSegment(String text) {
		int length = text.length();
		if (length > orgTextBuf.length)
			length = orgTextBuf.length;
		text.getChars(0, length, orgTextBuf, 0);
		int resultNum = basicSegment(objectPtr, orgTextBuf, length, outputBuf);
		return processTextTermInfo(resultNum, outputBuf);
	}

	/**
	 * Same flow as doSegment, but with the native query mode.
	 */
	public TextTermInfo[] doQuerySegment(String text) {
		int length = text.length();
		if (length > orgTextBuf.length)
			length = orgTextBuf.length;
		text.getChars(0, length, orgTextBuf, 0);
		int resultNum = querySegment(objectPtr, orgTextBuf, length, outputBuf);
		return processTextTermInfo(resultNum, outputBuf);
	}

	/**
	 * Same flow as doSegment, but with the native index mode.
	 */
	public TextTermInfo[] doIndexSegment(String text) {
		int length = text.length();
		if (length > orgTextBuf.length)
			length = orgTextBuf.length;
		text.getChars(0, length, orgTextBuf, 0);
		int resultNum = indexSegment(objectPtr, orgTextBuf, length, outputBuf);
		return processTextTermInfo(resultNum, outputBuf);
	}

	private static final TextTermInfo[] ZERO_LENGTH_TERM_ARRAY = new TextTermInfo[0];

	/**
	 * Term text is cut from orgTextBuf by position and length, so the records must be decoded
	 * before this instance segments again.
	 */
	private TextTermInfo[] processTextTermInfo(int resultNum, char[] results) {
		if (null == results)
			return ZERO_LENGTH_TERM_ARRAY;
		TextTermInfo[] result = new TextTermInfo[resultNum];
		// Each record is 10 chars: position (2), length (2), relation (1), tag (1), term id (4);
		// curPos advances 10 per record, so record 3 starts at index 30.
		int curPos = 0;
		// A 32-bit value spans two chars with the high half first, e.g. chars 0x0001, 0x0002 give
		// 65,538.
		for (int num = 0; num < resultNum; num++) {
			// pos
			int pos = (results[curPos] << 16 | results[curPos + 1]);
			curPos += 2;

			// length
			int len = (results[curPos] << 16 | results[curPos + 1]);
			curPos += 2;

			// link hint
			int relation = results[curPos]; // 255:LINK_STRONG, 254:LINK_WEAK
			// Raw 255 maps to LINK_STRONG, 254 to LINK_WEAK, any other value to LINK_NONE; the raw
			// value is also kept as relation.
			int hint = TextTermInfo.LINK_NONE;
			if (255 == relation)
				hint = TextTermInfo.LINK_STRONG;
			else if (254 == relation)
				hint = TextTermInfo.LINK_WEAK;
			else
				hint = TextTermInfo.LINK_NONE;
			curPos++;

			// tag
			int tag = results[curPos];
			curPos++;

			// termid
			long termid = (long) results[curPos] << 48 | (long) results[curPos + 1] << 32 | (long) results[curPos + 2] << 16 | results[curPos + 3];
			// The term id above packs four chars, most significant first, e.g. chars 0, 0, 1, 2
			// give 65,538.
			curPos += 4;

			// generate output
			result[num] = new TextTermInfo(new String(orgTextBuf, pos, len), pos, hint, tag, termid, relation);
		}
		return result;
	}

	/**
	 * Returns 0 on success, as both initWordSegment overloads check.
	 */
	private native static int initWordSegmentor(byte[] dicPath, byte[] configPath);

	/**
	 * Returns 0 when no object could be created, as the constructor checks.
	 */
	private native static long newSegmentorObj();

	private native static void freeSegmentorObj(long objectPtr);

	private native int openSegmentor(long objectPtr);

	/**
	 * Each segment call returns the number of records it wrote into output.
	 */
	private native int basicSegment(long objectPtr, char[] text, int length, char[] output);

	private native int querySegment(long objectPtr, char[] text, int length, char[] output);

	private native int indexSegment(long objectPtr, char[] text, int length, char[] output);

	private native void closeSegmentor(long objectPtr);

	/**
	 * With no arguments, runs query and index segmentation on a built-in sample string. With a
	 * file path, runs all three modes on each line and prints counts and terms.
	 */
	public static void main(String[] args) throws IOException {
		try {
			CSegmentor seg = new CSegmentor();

			if (args.length == 0) {
				StringBuilder builder = new StringBuilder();
				builder.append("清华大学 北京大学 造价工程师");
				builder.append("Каталог сайта знатока Китайско-русского");
				String str = builder.toString();
				TextTermInfo[] result = seg.doQuerySegment(str);
				for (int i = 0; i < result.length; i++)
					System.out.println(result[i]);
				result = seg.doIndexSegment(str);
				for (int i = 0; i < result.length; i++)
					System.out.println(result[i]);
				return;
			}

			// FileReader decodes the file in the platform default charset.
			try (BufferedReader br = new BufferedReader(new FileReader(args[0]))) {
				String line;
				while ((line = br.readLine()) != null) {
					System.out.println("doSegement result:");
					TextTermInfo[] result = seg.doSegment(line);
					System.out.println(result.length + " basic term(s)");
					for (int i = 0; i < result.length; i++)
						System.out.println(result[i]);
					System.out.println();

					System.out.println("doIndexSegment result:");
					TextTermInfo[] indexRes = seg.doIndexSegment(line);
					System.out.println(indexRes.length + " index term(s)");
					for (int i = 0; i < indexRes.length; i++)
						System.out.println(indexRes[i]);
					System.out.println();

					System.out.println("doQuerySegment result:");
					TextTermInfo[] queryRes = seg.doQuerySegment(line);
					System.out.println(queryRes.length + " query term(s)");
					for (int i = 0; i < queryRes.length; i++)
						System.out.println(queryRes[i]);
					System.out.println();
				}
			}
		} catch (UnsatisfiedLinkError e) {
			// Native library load failures from the constructor arrive here; only the trace is
			// printed.
			e.printStackTrace();
		}
	}
}
