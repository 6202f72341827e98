/*
 * Runs ConceptsInterpreter's command-line entry with standard output captured and checks the
 * printed "word -> concept" lines. It then calls isValidKeyword directly, after a call to main
 * with only the home directory, so the lookup runs against what main set up.
 */
package com.zoho.nlp.raz.concepts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The concept keywords of home/conf/nlp/concepts/raz_concepts.xml (property
 * RAZ_CONCEPTS_ALLOWED_ENTITIES_FILE_PATH).
 */
public class ConceptsInterpreterTest {

	/**
	 * Swaps System.out for a UTF-8 buffer and restores the original in finally, so a main that
	 * throws still leaves later tests printing to the real console.
	 */
	private static String printed(String commandLine) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			// An empty line becomes zero arguments, because "".split(" ") would give one empty
			// string; zero arguments is the case that prints the README hint.
			ConceptsInterpreter.main(commandLine.isEmpty() ? new String[0] : commandLine.split(" "));
		} finally {
			System.setOut(out);
		}
		// trim drops the trailing newline, and the platform separator becomes "\n" so the expected
		// strings hold on any OS.
		return printed.toString("UTF-8").trim().replace(System.lineSeparator(), "\n");
	}

	@Test
	public void mainFindsTheForecastConceptOfAQuestion() throws Exception {
		// The leading "home" is the directory argument; of the remaining words only "forecast" is
		// printed, so words without a concept print nothing.
		assertEquals("forecast -> forecast", printed("home forecast sales for next year"));
		// A word typed with a capital is looked up in lower case.
		assertEquals("Forecast -> forecast\nCompare -> compare", printed("home Forecast Compare"));
		assertEquals("Please refer the README.md file to use the ConceptsInterpreter", printed(""));
	}

	@Test
	public void aKeywordCountsOnlyAsWrittenForItsConceptAndLanguage() throws Exception {
		ConceptsInterpreter.main(new String[]{"home"});
		assertEquals("forecast", ConceptsInterpreter.isValidKeyword(RAZConceptType.FORECAST, Language.ENGLISH, "predict"));
		// Matching is exact: another case, another concept or a language with no keyword group
		// finds nothing.
		assertNull(ConceptsInterpreter.isValidKeyword(RAZConceptType.FORECAST, Language.ENGLISH, "Forecast"));
		assertNull(ConceptsInterpreter.isValidKeyword(RAZConceptType.TREND, Language.ENGLISH, "forecast"));
		assertNull(ConceptsInterpreter.isValidKeyword(RAZConceptType.FORECAST, Language.SPANISH, "forecast"));
	}
}
