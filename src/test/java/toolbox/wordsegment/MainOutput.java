/*
 * Swaps System.out for a UTF-8 buffer while a main runs, restores it in finally even when main
 * throws, then decodes the buffer as UTF-8.
 */
package toolbox.wordsegment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs a command-line main and returns what it printed. */
public final class MainOutput {
	public interface Main {
		void run(String[] args) throws Exception;
	}

	public static String of(Main main, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.run(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}
}
