package valneto.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/**
 * Runs the menu on a given standard input; the menu only ends when the input runs out.
 */
public class MainTest {

	private static String runMenu(String input) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			assertThrows(NoSuchElementException.class, () -> Main.main(new String[0]));
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void wrongOptionsShowTheMenuAgain() {
		String printed = runMenu("x\n9\n");
		assertEquals(1, count(printed, "Invalid Input! Restarting ..."));
		assertEquals(3, count(printed, "Please select an option:"));
	}

	@Test
	public void importsWordNetBuildsAndQueriesTheSampleIndex() {
		String printed = runMenu("1\n2\nhawk\n4\ny\ndog day\n1\ny\nships\nL\n3\nmonarch\n4\ny\n");
		assertTrue(printed.contains("Imported Wordnet Successfully!"));
		assertTrue(printed.contains("ValneTo successfully built in"));
		// The Sea Hawk holds the word; The Maltese Falcon is reached through WordNet, further away.
		assertTrue(printed.contains("Query Results <Data Node ID, Distance> : [<39,1.0>, <2,3.5>]"));
		// "dog" stands in Reservoir Dogs and Dog Day Afternoon, "day" only in the second.
		assertTrue(printed.contains("Query Results <Data Node ID, Distance> : [<9,2.0>]"));
		assertEquals(1, count(printed, "Invalid Input! Restarting ..."));
		// Option 3 queries the index built before: a monarch's hyponym is king.
		assertTrue(printed.contains("Query Results <Data Node ID, Distance> : [<4,4.0>, <5,4.0>, <6,4.0>]"));
	}
}
