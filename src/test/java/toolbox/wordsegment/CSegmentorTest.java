/*
 * Checks the native word segmentor in its three modes, a capped instance, the pool that lends
 * segmentors and the command-line main. Each result is compared as the joined toString of its
 * TextTermInfo records. The number after the colon is the term's char offset in the input, so
 * MIXED gives 北京 at 0, abc at 2 and x86 at 6.
 */
package toolbox.wordsegment;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs through the native segmentor that `make -C stubs` builds into lib/. */
public class CSegmentorTest
{
	private static final String MIXED = "北京abc x86 2024年，3.14 Москва! 北京";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String terms(TextTermInfo[] result) {
		return Arrays.toString(result);
	}

	@Test
	public void threeModesOnMixedText() {
		CSegmentor seg = new CSegmentor();
		assertEquals("[<北京:0,0|0>, <abc:2,0|2>, <x86:6,0|4>, <2024:10,0|3>, <年:14,0|1>, <，:15,0|6>, "
				+ "<3.14:16,0|5>, <Москва:21,0|2>, <!:27,0|6>, <北京:29,0|0>]", terms(seg.doSegment(MIXED)));
		// Query mode drops the punctuation terms ， and ! that basic mode keeps.
		assertEquals("[<北京:0,0|0>, <abc:2,0|2>, <x86:6,0|4>, <2024:10,0|3>, <年:14,0|1>, "
				+ "<3.14:16,0|5>, <Москва:21,0|2>, <北京:29,0|0>]", terms(seg.doQuerySegment(MIXED)));
		TextTermInfo[] index = seg.doIndexSegment(MIXED);
		// Index mode also drops them, and it follows each 北京 with its single chars 北 and 京 at the
		// same offset and the next one.
		assertEquals("[<北京:0,0|0>, <北:0,0|1>, <京:1,0|1>, <abc:2,0|2>, <x86:6,0|4>, <2024:10,0|3>, <年:14,0|1>, "
				+ "<3.14:16,0|5>, <Москва:21,0|2>, <北京:29,0|0>, <北:29,0|1>, <京:30,0|1>]", terms(index));

		for (TextTermInfo term : index) {
			assertTrue(term.getTermID() > 0);
			assertEquals(0, term.getRelation());
		}
		// Equal terms share an id across positions: the two 北京 at indexes 0 and 9, and the two 北
		// at 1 and 10.
		assertEquals(index[0].getTermID(), index[9].getTermID());
		assertEquals(index[1].getTermID(), index[10].getTermID());
		assertNotEquals(index[0].getTermID(), index[1].getTermID());
	}

	@Test
	public void smallSegmentorCutsTextAndOutput() {
		CSegmentor seg = new CSegmentor(6);
		// Only terms inside the first six chars survive, 北京abc and a space, so x86 at offset 6 is
		// gone.
		assertEquals("[<北京:0,0|0>, <abc:2,0|2>]", terms(seg.doQuerySegment(MIXED)));
		// 6 chars give room for 6 records
		assertEquals("[<北京:0,0|0>, <北:0,0|1>, <京:1,0|1>, <北京:2,0|0>, <北:2,0|1>, <京:3,0|1>]",
				terms(seg.doIndexSegment("北京北京北京")));
	}

	@Test
	public void poolTakesPollsAndPuts() {
		SegmentorPool pool = new SegmentorPool(2, 64, null);
		assertEquals(2, pool.size());
		CSegmentor first = pool.take();
		CSegmentor second = pool.poll();
		assertNotNull(first);
		assertNotNull(second);
		// poll gives null once both segmentors are out, and size counts only those still in the
		// pool.
		assertNull(pool.poll());
		assertEquals("[<北京:0,0|0>]", terms(first.doQuerySegment("北京")));
		pool.put(first);
		assertEquals(1, pool.size());
		assertSame(first, pool.take());
	}

	@Test
	public void mainSegmentsEachLineOfAFile() throws Exception {
		File text = tmp.newFile();
		Files.write(text.toPath(), "北京, abc\n".getBytes(StandardCharsets.UTF_8));
		String n = System.lineSeparator();
		assertEquals(String.join(n, "doSegement result:", "3 basic term(s)", "<北京:0,0|0>", "<,:2,0|6>", "<abc:4,0|2>", "",
				"doIndexSegment result:", "4 index term(s)", "<北京:0,0|0>", "<北:0,0|1>", "<京:1,0|1>", "<abc:4,0|2>", "",
				"doQuerySegment result:", "2 query term(s)", "<北京:0,0|0>", "<abc:4,0|2>", "", ""),
				MainOutput.of(CSegmentor::main, text.getPath()));
	}
}
