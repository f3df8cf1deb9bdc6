package valneto.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import valneto.db.CustomDatabase;
import valneto.db.DatabaseConnection;
import valneto.querying.QueryEngine;

/**
 * Indexes a table of the test's own, with the credentials of valneto.properties as Main reads them.
 */
public class ValneToTest {

	@Test
	public void buildsAndQueriesACustomTable() throws Exception {
		Properties prop = new Properties();
		try (FileInputStream file = new FileInputStream(Main.path)) {
			prop.load(file);
		}
		String user = prop.getProperty(Main.username), password = prop.getProperty(Main.password);

		DatabaseConnection setup = new DatabaseConnection(user, password, "");
		setup.execute("CREATE DATABASE IF NOT EXISTS shop");
		setup.execute("DROP TABLE IF EXISTS shop.items");
		setup.execute("CREATE TABLE shop.items (code INT PRIMARY KEY, descr VARCHAR(100))");
		setup.execute("INSERT INTO shop.items VALUES (?, ?), (?, ?), (?, ?)",
				new String[] {"7", "A red car", "8", "Taxi for hire", "9", "Old shoes by Zorblax"});
		setup.closeConnection();

		ValneTo valneTo = new ValneTo(user, password, "shop", "items", new String[] {"code", "descr"});
		valneTo.importWordNet();
		valneTo.buildValneTo();
		valneTo.startQueryEngine();
		// automobile is a synonym of car; taxi is a hyponym of car, one link further.
		assertEquals(Map.of(7, 2.0), valneTo.query("automobile", 3));
		assertEquals(Map.of(7, 1.0, 8, 4.0), valneTo.query("car", 4));
		valneTo.closeQueryEngine();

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
		assertEquals("Taxi for hire", custom.getObjectID(8, 1));
		ResultSet rows = custom.getData(DatabaseConnection.NO_FETCH_SIZE, new int[] {1, 5});
		rows.next();
		assertEquals(8, rows.getInt("code"));
		rows.next();
		assertEquals(9, rows.getInt("code"));
		assertEquals(false, rows.next());
		custom.closeConnection();

		QueryEngine engine = new QueryEngine(user, password, "valneto_shop");
		assertEquals("car", engine.getLemma(20722));
		assertEquals("-1", engine.getLemma(-1));
		engine.closeConnection();
	}
}
