/*
 * Checks that stop words from stoplist.txt are dropped and the rest come back lowercased and
 * lemmatized. An unreadable stop list filters nothing, and main prints a single lemma.
 */
package valneto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

public class MorphaLemmatizerTest {

	@Test
	public void dropsStopWordsAndLemmatizesWhateverTheCase() {
		Lemmatizer lemmatizer = new MorphaLemmatizer("stoplist.txt");
		assertEquals(List.of("red", "shoe"), lemmatizer.lemmatize("the red shoes"));
		// Capitals are lowercased, and of and the are dropped as stop words.
		assertEquals(List.of("ship", "sea"), lemmatizer.lemmatize("Ships of the Sea"));
		assertEquals(List.of("big", "sleep"), lemmatizer.lemmatize("The Big Sleep"));
		// A stop list that can't be read leaves no word out.
		assertEquals(List.of("the", "king"), new MorphaLemmatizer("no-stoplist.txt").lemmatize("The Kings"));
	}

	@Test
	public void mainPrintsTheLemma() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MorphaLemmatizer.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Trimming removes the line end that follows the printed list.
		assertEquals("[allegiance]", printed.toString().trim());
	}
}
