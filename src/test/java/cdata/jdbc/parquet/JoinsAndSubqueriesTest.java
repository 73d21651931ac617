/*
 * Writes three small tables to Parquet with DuckDB. Each query in QUERIES then runs both in DuckDB
 * and through the driver, and the two must give identical row lists. DuckDB reads the same files
 * through views, so both engines answer from the written data. rows normalizes each result so that
 * differences in row order or number types between the engines do not matter.
 */
package cdata.jdbc.parquet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * J6, joins and subqueries: INNER and LEFT joins of files matched by key (NULL keys and keys
 * without a match among them), subqueries in WHERE, and MIN/MAX, answer what DuckDB answers for
 * the same SQL over the same files.
 */
class JoinsAndSubqueriesTest {
	@TempDir
	Path dir;

	/**
	 * Each entry reads "name AS query", and the text before the first space is the table name. The
	 * data includes a NULL cid, a customer with no orders, an order whose cid 9 matches no
	 * customer, and a city with no customers.
	 */
	private static final String[] TABLES = {
			"customers AS SELECT * FROM (VALUES (1, 'ann', 'Oslo'), (2, 'bob', 'Rome'), (3, 'cy', NULL), (4, NULL, 'Oslo')) t(id, name, city)",
			"orders AS SELECT * FROM (VALUES (10, 1::BIGINT, 5.0), (11, 1, 7.5), (12, 2, 1.0), (13, NULL, 2.0), (14, 9, 3.0)) t(oid, cid, amount)",
			"cities AS SELECT * FROM (VALUES ('Oslo', 'NO'), ('Rome', 'IT'), ('Lima', 'PE')) t(city, country)" };

	/**
	 * The NOT IN subquery drops NULL cids, because a NULL in its list would make NOT IN yield no
	 * rows.
	 */
	private static final String[] QUERIES = {
			"SELECT c.name, o.oid, o.amount FROM customers c JOIN orders o ON c.id = o.cid",
			"SELECT c.id, c.name, o.oid FROM customers c LEFT JOIN orders o ON o.cid = c.id",
			"SELECT o.oid, c.id FROM orders o LEFT OUTER JOIN customers c ON c.id = o.cid WHERE c.id IS NULL OR o.amount > 4",
			"SELECT o.oid, c.name, t.country FROM orders o INNER JOIN customers c ON c.id = o.cid LEFT JOIN cities t ON t.city = c.city",
			"SELECT c.*, t.country FROM customers c JOIN cities t ON c.city = t.city AND t.country <> 'IT' WHERE c.id > 1",
			"SELECT c.name, COUNT(*) AS n, SUM(o.amount) AS total FROM customers c JOIN orders o ON c.id = o.cid GROUP BY c.name",
			"SELECT name FROM customers WHERE id IN (SELECT cid FROM orders WHERE amount > 2)",
			"SELECT id FROM customers WHERE id NOT IN (SELECT cid FROM orders WHERE cid IS NOT NULL)",
			"SELECT name FROM customers c WHERE EXISTS (SELECT 1 FROM orders o WHERE o.cid = c.id AND o.amount > 6)",
			"SELECT id FROM customers c WHERE NOT EXISTS (SELECT oid FROM orders o WHERE o.cid = c.id)",
			"SELECT oid FROM orders WHERE amount > (SELECT AVG(amount) FROM orders)",
			"SELECT MIN(id) FROM customers", "SELECT MAX(amount) FROM orders WHERE cid < 9", "SELECT MIN(oid), MAX(cid) FROM orders" };

	@Test
	void joinsAndSubqueriesAnswerAsDuckDb() throws Exception {
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement st = duck.createStatement()) {
			for (String table : TABLES) {
				// Each table is created, copied to its file, dropped, and then replaced by a view
				// over that file under the same name the driver sees.
				String name = table.substring(0, table.indexOf(' '));
				st.execute("CREATE TABLE " + table);
				st.execute("COPY " + name + " TO '" + dir.resolve(name + ".parquet") + "' (FORMAT PARQUET)");
				st.execute("DROP TABLE " + name);
				st.execute("CREATE VIEW " + name + " AS SELECT * FROM read_parquet('" + dir.resolve(name + ".parquet") + "')");
			}
			// The driver connection opens inside the DuckDB block, so the views exist while the
			// queries run. The query text doubles as the failure message.
			try (Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + dir)) {
				for (String sql : QUERIES)
					assertEquals(rows(duck, sql), rows(c, sql), sql);
			}
		}
	}

	/**
	 * The rows, in an order of their own, each value as text (numbers by value).
	 */
	private static List<String> rows(Connection c, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= n; i++) {
					Object v = rs.getObject(i);
					// Numbers go through BigDecimal with trailing zeros stripped, so 5.0 and 5, or
					// an int and a long, print alike. Other values use toString, and null appends
					// as null.
					row.append(v instanceof Number ? new BigDecimal(v.toString()).stripTrailingZeros().toPlainString() : v).append('|');
				}
				rows.add(row.toString());
			}
		}
		// None of the queries has ORDER BY, so the rows are sorted to compare them regardless of
		// order.
		Collections.sort(rows);
		return rows;
	}
}
