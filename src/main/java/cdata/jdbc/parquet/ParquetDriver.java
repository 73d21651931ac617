/*
 * Registers one instance with DriverManager while the class loads, so loading the class is enough
 * for DriverManager.getConnection to find it. connect and getPropertyInfo both go through parse,
 * which copies the caller's Properties and then lays the URL's pairs over them. connect then hands
 * the merged set to ParquetConnection, while getPropertyInfo only reports it back.
 */
package cdata.jdbc.parquet;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver: takes URLs `jdbc:parquet:` followed by `Name=Value;` connection properties
 * (a value may be quoted with " or ', a doubled quote standing for one), merged over the given
 * Properties, and opens a ParquetConnection.
 */
public class ParquetDriver implements Driver {
	public static final String PREFIX = "jdbc:parquet:";
	public static final String NAME = "Parquet JDBC Driver";

	static {
		try {
			DriverManager.registerDriver(new ParquetDriver());
		} catch (SQLException e) {
			// If registration fails, class initialization fails, so the driver cannot load without
			// being registered.
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		// The prefix check ignores case, so "JDBC:Parquet:" is accepted too.
		return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
	}

	public Connection connect(String url, Properties info) throws SQLException {
		// Returning null rather than throwing tells DriverManager that another driver should take
		// the URL.
		if (!acceptsURL(url))
			return null;
		return new ParquetConnection(parse(url, info));
	}

	/** The given Properties, then the URL's properties over them. */
	static Properties parse(String url, Properties info) throws SQLException {
		Properties props = new Properties();
		// The pairs are copied into a new object, so the URL's values never change the caller's
		// Properties.
		if (info != null)
			for (String name : info.stringPropertyNames())
				props.setProperty(name, info.getProperty(name));
		String s = url.substring(PREFIX.length());
		int i = 0, n = s.length();
		while (i < n) {
			int eq = s.indexOf('=', i);
			int semi = s.indexOf(';', i);
			// No '=' remains before the next ';', so this part is a bare name. Blank parts such as
			// ";;" or a trailing ';' are skipped, while "a;b=1" fails on "a".
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				if (s.substring(i, semi < 0 ? n : semi).trim().length() > 0)
					throw new SQLException("The connection string part '" + s.substring(i, semi < 0 ? n : semi).trim()
							+ "' has no '=' and value.");
				i = semi < 0 ? n : semi + 1;
				continue;
			}
			String name = s.substring(i, eq).trim();
			int j = eq + 1;
			while (j < n && Character.isWhitespace(s.charAt(j)))
				j++;
			StringBuilder value = new StringBuilder();
			// A quoted value keeps its inner spaces and semicolons, and a doubled quote gives one,
			// so 'it''s' yields it's.
			if (j < n && (s.charAt(j) == '"' || s.charAt(j) == '\'')) {
				char q = s.charAt(j++);
				for (; ; j++) {
					if (j >= n)
						throw new SQLException("The value of '" + name + "' has no closing quote.");
					if (s.charAt(j) == q) {
						// For a doubled quote, the first is skipped and the second is appended
						// below as text.
						if (j + 1 < n && s.charAt(j + 1) == q)
							j++;
						else
							break;
					}
					value.append(s.charAt(j));
				}
				// Anything between the closing quote and the next ';' is dropped, so "a='x' y;b=1"
				// sets a to x.
				semi = s.indexOf(';', j);
				i = semi < 0 ? n : semi + 1;
			} else {
				i = semi < 0 ? n : semi + 1;
				// The value runs to the next ';' and may hold '=', so "a=b=c" sets a to "b=c".
				value.append(s.substring(j, semi < 0 ? n : semi).trim());
			}
			// A later pair overwrites an earlier one with the same name, and names are
			// case-sensitive here.
			props.setProperty(name, value.toString());
		}
		return props;
	}

	/** The properties already given (URL and Properties); URI is required. */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		// A URL without the prefix is parsed as the bare prefix, so only the given Properties are
		// reported.
		Properties props = parse(acceptsURL(url) ? url : PREFIX, info);
		// The check ignores case, so a given "uri" counts, and a second entry is not added.
		if (!props.stringPropertyNames().stream().anyMatch("URI"::equalsIgnoreCase))
			props.setProperty("URI", "");
		DriverPropertyInfo[] result = new DriverPropertyInfo[props.size()];
		int k = 0;
		for (String name : props.stringPropertyNames()) {
			result[k] = new DriverPropertyInfo(name, props.getProperty(name));
			result[k++].required = name.equalsIgnoreCase("URI");
		}
		return result;
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("The driver logs through its Logfile property, not java.util.logging.");
	}
}
