/*
 * Reads term statistics from a small file through TermStatReader, looking terms up by the ids that
 * CSegmentor gives them, then checks the failures and the command-line main. The first data line
 * of the file holds the document counts for anchor, title and all. Each term line holds a tf and
 * df pair for each field, in that order.
 */
package toolbox.wordsegment.termstat;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import toolbox.wordsegment.CSegmentor;
import toolbox.wordsegment.MainOutput;
import toolbox.wordsegment.TextTermInfo;

/** Runs through the native stand-ins that `make -C stubs` builds into lib/. */
public class TermStatReaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TermStatReader open() throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), "# counts\n100 200 300\n\n北京\t1 2\t3 4\t5 6\n".getBytes(StandardCharsets.UTF_8));
		TermStatReader reader = new TermStatReader();
		reader.open(file.getPath());
		return reader;
	}

	@Test
	public void segmentedTermsFindTheirStats() throws Exception {
		TermStatReader reader = open();
		TextTermInfo[] terms = new CSegmentor().doQuerySegment("北京 上海");
		TextTermInfo beijing = terms[0], shanghai = terms[1];
		assertEquals("北京", beijing.getTerm());

		assertEquals(1, reader.getTermTf(beijing, TermStatReader.FIELD_ANCHOR));
		assertEquals(4, reader.getTermDf(beijing, TermStatReader.FIELD_TITLE));
		assertEquals(5, reader.getTermTf(beijing, TermStatReader.FIELD_ALL));
		assertEquals(6, reader.getTermDf(beijing, TermStatReader.FIELD_ALL));
		// The idf is ln((docCount + 1) / (df + 1)): FIELD_ALL has 300 documents and 北京 has a df of
		// 6, giving ln(301 / 7).
		assertEquals(Math.log(301.0 / 7), reader.getTermIdf(beijing, TermStatReader.FIELD_ALL), 1e-9);
		assertEquals(100, reader.getDocCount(TermStatReader.FIELD_ANCHOR));
		assertEquals(200, reader.getDocCount(TermStatReader.FIELD_TITLE));
		assertEquals(300, reader.getDocCount(TermStatReader.FIELD_ALL));

		// 上海 is absent from the file, so tf and df read 0 and the idf falls to ln(301 / 1).
		assertEquals(0, reader.getTermTf(shanghai, TermStatReader.FIELD_ALL));
		assertEquals(0, reader.getTermDf(shanghai, TermStatReader.FIELD_ALL));
		assertEquals(Math.log(301.0), reader.getTermIdf(shanghai, TermStatReader.FIELD_ALL), 1e-9);
	}

	interface Call {
		void run() throws Exception;
	}

	private static void assertFails(String message, Call... calls) {
		for (Call call : calls) {
			try {
				call.run();
				// fail throws an AssertionError, which is not an Exception, so a call that does
				// not throw escapes the catch and fails the test.
				fail(message);
			} catch (Exception e) {
				assertEquals(message, e.getMessage());
			}
		}
	}

	@Test
	public void badTermidClosedReaderAndMissingFileThrow() throws Exception {
		TermStatReader reader = open();
		// Built without a term id, this term has no id above zero, so every lookup refuses it.
		TextTermInfo noId = new TextTermInfo("北京", 0, 0, 0);
		assertFails("Invalid input termid <= 0", () -> reader.getTermIdf(noId, 0),
				() -> reader.getTermTf(noId, 0), () -> reader.getTermDf(noId, 0));

		reader.close();
		// A second close is allowed, and after closing every getter throws the not-opened message.
		reader.close();
		TextTermInfo term = new TextTermInfo("北京", 0, 0, 0, 1L);
		assertFails("TermStatReader has NOT been opened!", () -> reader.getTermIdf(term, 0),
				() -> reader.getTermTf(term, 0), () -> reader.getTermDf(term, 0),
				() -> reader.getDocCount(0));

		String missing = new File(tmp.getRoot(), "missing").getPath();
		assertFails("JNI Fail to open termstat file : " + missing, () -> new TermStatReader().open(missing));
	}

	@Test
	public void mainPrintsTheSampleStats() throws Exception {
		// The path is relative, so the test must run from the directory that holds stubs.
		String out = MainOutput.of(TermStatReader::main, "stubs/sample.termstat", "清华大学 工程师");
		assertTrue(out, out.startsWith("Query terms stat data:"));
		assertTrue(out, out.contains("[清华大学]" + System.lineSeparator() + "IDF data:\t[FIELD_ALL=3.50"));
		assertTrue(out, out.contains("TF data:\t[FIELD_ALL=48210]\t[FIELD_ANCHOR=1520]\t[FIELD_TITLE=2310]"));
		assertTrue(out, out.contains("DF data:\t[FIELD_ALL=30115]\t[FIELD_ANCHOR=1200]\t[FIELD_TITLE=2105]"));
		assertTrue(out, out.contains("Index terms idf result:"));
		assertTrue(out, out.contains("TotalDocCount:\t[FIELD_ALL=1000000]\t[FIELD_ANCHOR=50000]\t[FIELD_TITLE=80000]"));

		// With only the file and no query, main prints its usage.
		assertTrue(MainOutput.of(TermStatReader::main, "stubs/sample.termstat").startsWith("Usage: TermStatReader"));
	}
}
