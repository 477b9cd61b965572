/*
 * Feeds small dictionary files through PhraseLoader and PhraseMatcher.load, then checks which
 * phrases arrive, what goes to the error stream and the returned success flag. PARSER turns the
 * text after the tab into a Tagged info, and onLoad records each accepted phrase as phrase=text in
 * loaded. JUnit builds a fresh instance for each test, so loaded and errors start empty every
 * time.
 */
package toolbox.wordsegment.phrase;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PhraseLoaderTest
{
    /** keeps the text after the tab, and refuses "bad" */
    static class Tagged extends PhraseInfo
    {
        final String text;

        Tagged(String text)
        {
            this.text = text;
        }
    }

    /**
     * Returning null marks the info invalid, so the loader reports that line and skips it.
     */
    private static final PhraseInfo.IParser PARSER = text -> "bad".equals(text) ? null : new Tagged(text);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> loaded = new ArrayList<String>();
    private final PhraseLoader.OnLoad onLoad = (phrase, info, err) -> loaded.add(phrase + "=" + ((Tagged) info).text);
    private final ByteArrayOutputStream errors = new ByteArrayOutputStream();
    private final PrintStream err = new PrintStream(errors, true);

    private File dict(String content) throws Exception
    {
        File file = tmp.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void loadsPhrasesAndInfoSkippingComments() throws Exception
    {
        File file = dict("# comment\n\n中国\t国家\n中国人\n");
        assertTrue(new PhraseLoader().load(file, "UTF-8", PARSER, onLoad, err));
        // 中国人 has no tab yet still yields null text, so the parser is called with null and its
        // Tagged result is passed on.
        assertEquals(Arrays.asList("中国=国家", "中国人=null"), loaded);
        assertTrue(errors.toString(), errors.toString().contains("loaded 2 lines"));
    }

    @Test
    public void badLinesAreReportedAndSkipped() throws Exception
    {
        File file = dict("中国\n\tinfo\n\t\t\na\tb\tc\n人民\tbad\n中国人\tok\n");
        // load returns false once any line is bad, but the good lines before and after that line
        // still reach onLoad.
        assertFalse(new PhraseLoader().load(file, "UTF-8", PARSER, onLoad, err));
        assertEquals(Arrays.asList("中国=null", "中国人=ok"), loaded);
        String report = errors.toString();
        assertTrue(report, report.contains("empty phrase in line \"\tinfo\""));
        assertTrue(report, report.contains("empty phrase in line \"\t\t\""));
        // Two tabs make three fields, which the loader rejects as a format error.
        assertTrue(report, report.contains("invalid format in line \"a\tb\tc\""));
        assertTrue(report, report.contains("invalid phrase info in line \"人民\tbad\""));

        // the matcher keeps the good lines of the same file
        PhraseMatcher pm = new PhraseMatcher();
        assertFalse(pm.load(true, file, "UTF-8", PARSER, null));
        assertTrue(pm.contains("中国") && pm.contains("中国人"));
        assertFalse(pm.contains("人民") || pm.contains("a"));
    }

    @Test
    public void matcherLoadClearsOrKeepsAndFailsOnMissingFile() throws Exception
    {
        PhraseMatcher pm = new PhraseMatcher();
        pm.add("北京", PhraseMatcher.EmptyPhraseInfo.ONLY_EMPTY_INFO);
        File file = dict("中国\n");
        // With false the earlier phrase 北京 stays, while the two-argument load drops it; a missing
        // file makes load return false.
        assertTrue(pm.load(false, file, "UTF-8", err));
        assertTrue(pm.contains("北京") && pm.contains("中国"));
        assertTrue(pm.load(file, "UTF-8"));
        assertFalse(pm.contains("北京"));
        assertFalse(pm.load(new File(tmp.getRoot(), "missing.txt"), "UTF-8"));
    }
}
