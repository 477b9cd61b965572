/*
 * Drives PhraseMatcher over plain strings, char arrays, TextTermInfo arrays and String term
 * arrays. Each test starts from 中国 and 中国人, which fill adds before it runs. The onMatch callback
 * stores the first endPos chars of the buffer it gets, which the expected lists show to be the
 * matched phrase. take hands back what was found and clears it, so each step is checked on its
 * own.
 */
package toolbox.wordsegment.phrase;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import toolbox.wordsegment.MainOutput;
import toolbox.wordsegment.TextTermInfo;
import toolbox.wordsegment.phrase.PhraseMatcher.MatchMode;

public class PhraseMatcherTest
{
    private static final PhraseInfo EMPTY = PhraseMatcher.EmptyPhraseInfo.ONLY_EMPTY_INFO;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PhraseMatcher pm = new PhraseMatcher();
    private final List<String> found = new ArrayList<String>();
    private final PhraseMatcher.OnMatch onMatch = (buf, endPos, info) -> found.add(String.valueOf(buf, 0, endPos));

    @Before
    public void fill()
    {
        assertTrue(pm.add("中国", EMPTY));
        assertTrue(pm.add("中国人", EMPTY));
    }

    private List<String> take()
    {
        List<String> result = new ArrayList<String>(found);
        found.clear();
        return result;
    }

    @Test
    public void addFindMatchAllAndClear()
    {
        assertSame(EMPTY, pm.find("中国人"));
        assertTrue(pm.contains("中国"));
        assertFalse(pm.contains("中")); // a prefix only
        assertTrue(pm.matchAll("我是中国人民的一员", onMatch));
        assertEquals(Arrays.asList("中国", "中国人"), take());
        pm.clear();
        assertFalse(pm.contains("中国"));
        assertFalse(pm.matchAll("我是中国人民的一员", onMatch));
    }

    @Test
    public void matchModesOnChars()
    {
        char[] text = "中国人民".toCharArray();
        // From offset 0 of 中国人民, MINIMUM_MATCH reports only the shortest phrase, FULL_MATCH
        // reports every phrase shortest first, and MAXIMUM_MATCH reports only the longest.
        assertTrue(pm.matchAt(text, 0, MatchMode.MINIMUM_MATCH, onMatch));
        assertEquals(Arrays.asList("中国"), take());
        assertTrue(pm.matchAt(text, 0, MatchMode.FULL_MATCH, onMatch));
        assertEquals(Arrays.asList("中国", "中国人"), take());
        assertTrue(pm.matchAt(text, 0, MatchMode.MAXIMUM_MATCH, onMatch));
        assertEquals(Arrays.asList("中国人"), take());
        // No phrase starts with 国 or at the end of the text, so both calls return false and report
        // nothing.
        assertFalse(pm.matchAt(text, 1, MatchMode.FULL_MATCH, onMatch));
        assertFalse(pm.matchAt(text, 4, MatchMode.FULL_MATCH, onMatch));
        assertTrue(take().isEmpty());
    }

    @Test
    public void termsMatchOnlyWhileJoinedAndWhole()
    {
        // Each single-char term starts where the previous one ended, at offsets 0 to 3, so the
        // chars join into the phrases.
        TextTermInfo[] joined = {new TextTermInfo("中", 0, 0, 1), new TextTermInfo("国", 1, 0, 1),
            new TextTermInfo("人", 2, 0, 1), new TextTermInfo("民", 3, 0, 1)};
        assertTrue(pm.matchAt(joined, 0, MatchMode.MAXIMUM_MATCH, onMatch));
        assertEquals(Arrays.asList("中国人"), take());
        assertTrue(pm.matchAt(joined, 0, MatchMode.MINIMUM_MATCH, onMatch));
        assertEquals(Arrays.asList("中国"), take());
        assertTrue(pm.matchAll(joined, onMatch));
        assertEquals(Arrays.asList("中国", "中国人"), take());

        // 国 does not start where 中 ended
        TextTermInfo[] broken = {new TextTermInfo("中", 0, 0, 1), new TextTermInfo("国", 2, 0, 1)};
        assertFalse(pm.matchAt(broken, 0, MatchMode.FULL_MATCH, onMatch));
        // 中国人 ends inside the term 人民
        TextTermInfo[] inside = {new TextTermInfo("中国", 0, 0, 0), new TextTermInfo("人民", 2, 0, 0)};
        // Only 中国 is reported, since a phrase must end on a term boundary.
        assertTrue(pm.matchAt(inside, 0, MatchMode.FULL_MATCH, onMatch));
        assertEquals(Arrays.asList("中国"), take());
    }

    @Test
    public void stringTermsMatch()
    {
        String[] terms = {"我", "中", "国人", "民"};
        // Nothing starts at 我, while from 中 the terms 中 and 国人 join into 中国人.
        assertFalse(pm.matchAt(terms, 0, MatchMode.FULL_MATCH, onMatch));
        assertTrue(pm.matchAt(terms, 1, MatchMode.MAXIMUM_MATCH, onMatch));
        assertEquals(Arrays.asList("中国人"), take());
        assertTrue(pm.matchAll(terms, onMatch));
        assertEquals(Arrays.asList("中国人"), take()); // 中国 ends inside 国人
    }

    @Test
    public void matchAllReportsOverlappingPhrases()
    {
        pm.add("国人", EMPTY);
        pm.add("人民", EMPTY);
        assertTrue(pm.matchAll("中国人民", onMatch));
        // matchAll reports phrases in order of start position, and by length where several share a
        // start.
        assertEquals(Arrays.asList("中国", "中国人", "国人", "人民"), take());
    }

    @Test
    public void addRefusesEmptyOverlongAndDuplicatePhrases()
    {
        PhraseInfo other = new PhraseInfo() {};
        assertFalse(pm.add("", other));
        // Twelve chars are accepted and thirteen are refused. An empty phrase and a second add of
        // 中国 are refused too, and the duplicate keeps its first info.
        assertTrue(pm.add("一二三四五六七八九十百千", other)); // MAX_PHRASE_LENGTH
        assertFalse(pm.add("一二三四五六七八九十百千万", other));
        assertFalse(pm.add("中国", other));
        assertSame(EMPTY, pm.find("中国"));
    }

    @Test
    public void matchModeForName()
    {
        // Names are matched without regard to case, and an unknown name throws
        // IllegalArgumentException.
        assertSame(MatchMode.MAXIMUM_MATCH, MatchMode.forName("MAX"));
        assertSame(MatchMode.MINIMUM_MATCH, MatchMode.forName("min"));
        assertSame(MatchMode.FULL_MATCH, MatchMode.forName("Full"));
        try
        {
            MatchMode.forName("longest");
            fail();
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void mainPrintsPhrasesThenDone() throws Exception
    {
        File dict = tmp.newFile("dict.txt");
        Files.write(dict.toPath(), "# phrases\n中国\n中国人\n".getBytes(StandardCharsets.UTF_8));
        File text = tmp.newFile("text.txt");
        Files.write(text.toPath(), "我是中国人民的一员\n".getBytes(StandardCharsets.UTF_8));

        String out = MainOutput.of(PhraseMatcher::main, "-p", dict.getPath(), text.getPath());
        // Once the dictionary is loaded with -p, each phrase found in the text is printed on its
        // own line, followed by Done!.
        assertTrue(out, out.endsWith("中国\n中国人\nDone!\n"));

        // Without -p and a dictionary, or without a text file, main prints its usage.
        assertTrue(MainOutput.of(PhraseMatcher::main, text.getPath()).startsWith("Usage:"));
        assertTrue(MainOutput.of(PhraseMatcher::main, "-p", dict.getPath()).startsWith("Usage:"));
    }
}
