package TelnoLin;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The category filter rules of AbstractLogger ("DEFAULT;+X;-Y*"). */
class LogFilterTest {

	private static String enabled(String filter, LogCategory... categories) {
		EngineLogger logger = new EngineLogger(Map.of("Logfile", "unused.log", "Verbosity", "2", "LogCategories", filter));
		StringBuilder sb = new StringBuilder();
		for (LogCategory c : categories)
			sb.append(logger.isEnabled(2, c) ? '+' : '-');
		return sb.toString();
	}

	@Test
	void includesExcludesAndWildcards() {
		LogCategory custom = LogCategory.ROOT.child("Custom").child("Part");
		LogCategory other = LogCategory.ROOT.child("Other").child("Thing");
		LogCategory engine = LogCategory.ROOT.child("Engine");
		// DEFAULT takes every known category, +name adds one (a dotted name as given), -wildcard removes
		assertEquals("+-++-", enabled("DEFAULT;+Custom.Part;-File*", ErrorCodes.GENERAL, ErrorCodes.FILE_TRANSFER,
				engine, custom, other));
		// exclusions alone start from the known categories; names compare without regard to case
		assertEquals("+-+", enabled("-exception", ErrorCodes.GENERAL, ErrorCodes.EXCEPTION, engine));
		// without DEFAULT only the named ones; a wildcard is matched against the known names
		assertEquals("--++", enabled("eng*; Script", ErrorCodes.GENERAL, ErrorCodes.EXCEPTION, engine,
				LogCategory.ROOT.child("Script")));
		// an exclusion wins over an explicit inclusion
		assertEquals("+-", enabled("DEFAULT;+Engine;-Engine", ErrorCodes.GENERAL, engine));
		// a filter that keeps no category lets none through; an empty one lets all through
		assertEquals("--", enabled("DEFAULT;-*", ErrorCodes.GENERAL, engine));
		assertEquals("--", enabled("Unknown", ErrorCodes.GENERAL, engine));
		assertEquals("++", enabled(" ; ", ErrorCodes.GENERAL, engine));
		// a line without a category is not filtered
		assertEquals(true, new EngineLogger(Map.of("Logfile", "unused.log", "LogCategories", "Script")).isEnabled(1, null));
	}
}
