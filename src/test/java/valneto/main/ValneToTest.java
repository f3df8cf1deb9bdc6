/*
 * Reads the MySQL credentials once, then has each test fill a database with rows of its own and
 * check what ValneTo finds. The first test runs the real menu in a child JVM, in a temporary
 * folder holding copied resource files and its own valneto.properties. It then checks the index
 * that run left behind, and the database helpers, directly. The second test builds a tiny graph by
 * hand to check weighted distances.
 */
package valneto.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valneto.db.CustomDatabase;
import valneto.db.DatabaseConnection;
import valneto.querying.QueryEngine;

/**
 * Indexes a table of the test's own, with the credentials of valneto.properties as Main reads them.
 */
public class ValneToTest {

	/**
	 * Shared by both tests and set only in readCredentials, which must run first.
	 */
	private static String user, password;

	@BeforeAll
	public static void readCredentials() throws Exception {
		Properties prop = new Properties();
		// Main.path is opened relative to the working directory, just as Main opens it.
		try (FileInputStream file = new FileInputStream(Main.path)) {
			prop.load(file);
		}
		user = prop.getProperty(Main.username);
		password = prop.getProperty(Main.password);
	}

	@Test
	public void buildsAndQueriesACustomTable(@TempDir Path dir) throws Exception {
		// An empty database name leaves no default schema, so every statement here names shop
		// explicitly.
		DatabaseConnection setup = new DatabaseConnection(user, password, "");
		setup.execute("CREATE DATABASE IF NOT EXISTS shop");
		// Dropping the table first means every run starts from exactly the three rows below.
		setup.execute("DROP TABLE IF EXISTS shop.items");
		setup.execute("CREATE TABLE shop.items (code INT PRIMARY KEY, descr VARCHAR(100))");
		setup.execute("INSERT INTO shop.items VALUES (?, ?), (?, ?), (?, ?)",
				new String[] {"7", "A red car", "8", "Taxi for hire", "9", "Old shoes by Zorblax"});
		setup.closeConnection();

		// The menu runs in a folder of its own, whose valneto.properties names shop.items.
		for (String name : new String[] {"stoplist.txt", "wordnet.sql", "valneto_struct.sql"})
			Files.copy(Path.of(name), dir.resolve(name));
		// The same relative Main.path resolved against dir puts this file where the child menu
		// will look for it.
		Files.writeString(dir.resolve(Main.path), "mysql_username=" + user + "\nmysql_password=" + password
				+ "\ncustomDbName=shop\ncustomDbTableName=items\ncustomKeyField=code\ncustomField=descr\n");
		// The child uses this test's own java binary and classpath with dir as its working
		// directory. Merged stderr lands in printed, which each assertion shows on failure.
		Process menu = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), Main.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
		// Option 3 is left through a non-numeric L before option 4 builds the custom table.
		menu.getOutputStream().write("1\n3\nking\nx\n4\nautomobile\n3\ny\ncar\n4\ny\n".getBytes());
		// Closing stdin lets the menu run out of input and end; otherwise readAllBytes below would
		// wait forever.
		menu.getOutputStream().close();
		String printed = new String(menu.getInputStream().readAllBytes());
		// automobile is a synonym of car; taxi is a hyponym of car, one link further.
		assertTrue(printed.contains("Query Results <Data Node ID, Distance> : [<7,2.0>]"), printed);
		assertTrue(printed.contains("Query Results <Data Node ID, Distance> : [<7,1.0>, <8,4.0>]"), printed);

		// A word that WordNet lacks is found through lexicon_missing.
		ValneTo built = new ValneTo(user, password, "valneto_shop");
		built.startQueryEngine();
		assertEquals(Map.of(9, 1.0), built.query("Zorblax", 1));
		built.closeQueryEngine();

		DatabaseConnection shop = new DatabaseConnection(user, password, "shop");
		assertEquals(List.of("items"), shop.getTables());
		assertEquals(List.of("code", "descr"), shop.getTableColumns("items"));
		shop.closeConnection();

		CustomDatabase custom = new CustomDatabase(user, password, "shop", "items");
		custom.setSelectedColumns(new String[] {"code", "descr"});
		assertEquals(3, custom.countRows());
		// The asserted value is the descr text of the row with key 8.
		assertEquals("Taxi for hire", custom.getObjectID(8, 1));
		// The asserts expect codes 8 and 9 and then the end, so the first row is skipped.
		ResultSet rows = custom.getData(DatabaseConnection.NO_FETCH_SIZE, new int[] {1, 5});
		rows.next();
		assertEquals(8, rows.getInt("code"));
		rows.next();
		assertEquals(9, rows.getInt("code"));
		assertEquals(false, rows.next());
		custom.closeConnection();

		QueryEngine engine = new QueryEngine(user, password, "valneto_shop");
		assertEquals("car", engine.getLemma(20722));
		// The expected result shows that an unknown id comes back as its own number in text form.
		assertEquals("-1", engine.getLemma(-1));
		engine.closeConnection();
	}

	@Test
	public void findsEachRowAtItsShortestDistance() throws Exception {
		DatabaseConnection setup = new DatabaseConnection(user, password, "");
		// The inserts after this name no database, so they rely on the import leaving the
		// connection on valneto_graph.
		setup.importSQL("valneto_struct.sql", "valneto_graph");
		setup.execute("INSERT INTO lexicon VALUES (?, ?)", new String[] {"1", "alpha"});
		// Node 4 lies 1.0 from node 1 through node 2, whose edge is the lighter, and 0.875 through node 3.
		setup.execute("INSERT INTO neighbors VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
				new String[] {"1", "2", "0", "0.5", "1", "3", "0", "0.75", "2", "4", "0", "0.5", "3", "4", "0", "0.125"});
		// Row 100 is posted under nodes 1 and 4, row 200 under node 4 alone.
		setup.execute("INSERT INTO postinglist VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
				new String[] {"1", "100", "1", "1", "4", "100", "1", "1", "4", "200", "1", "1"});
		setup.closeConnection();

		ValneTo built = new ValneTo(user, password, "valneto_graph");
		built.startQueryEngine();
		// Row 100 keeps 1.0, its distance at node 1 itself, rather than its distance through node
		// 4. Row 200 gets 1.875, which is 1.0 plus the 0.875 path through node 3.
		assertEquals(Map.of(100, 1.0, 200, 1.875), built.query("alpha", 3));
		built.closeQueryEngine();
	}
}
