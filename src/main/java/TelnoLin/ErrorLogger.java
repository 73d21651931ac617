package TelnoLin;

import java.io.PrintWriter;
import java.sql.DriverManager;

/**
 * Writes errors to the JDBC log writer (DriverManager.setLogWriter), when one is set.
 */
final class ErrorLogger {

	private ErrorLogger() {
	}

	static void log(Throwable e) {
		PrintWriter writer = DriverManager.getLogWriter();
		if (writer != null) {
			e.printStackTrace(writer);
			writer.flush();
		}
	}
}
