/*
 * Builds a semantic inverted index for one text table and answers lemmatized queries against it.
 * The constructor fixes the login and the index database name, while the source table and columns
 * can later be switched to a bundled sample table. buildValneTo imports the index schema, prepares
 * the lexicon and neighbor tables from the WordNet database, indexes lemmas of each selected text
 * column, then maps terms to data objects. Queries need startQueryEngine to have created the
 * engine first.
 */
package valneto.main;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import valneto.db.CustomDatabase;
import valneto.db.DatabaseConnection;
import valneto.db.ValnetoDatabase;
import valneto.querying.QueryEngine;
import valneto.util.DataIndexTuple;
import valneto.util.Lemmatizer;
import valneto.util.MorphaLemmatizer;

public class ValneTo {
	
	private final static String SEM_INDEX_STRUCT = "valneto_struct.sql"; 
	private final static String WORDNET_STRUCT = "wordnet.sql"; 
	private final static String SAMPLEDB_STRUCT = "movies_sample.sql";
	private final static String STOP_LIST_PATH = "stoplist.txt";
	
	private final static String WORDNET_DBNAME = "wordnet_valneto";
	private final static String SAMPLE_DBNAME = "imdb"; 
	private final static String SAMPLE_DBTABLENAME = "movies_sample"; 
	/**
	 * The first entry must be the numeric object id; buildDataIndex reads it by name and
	 * lemmatizes only the columns after it.
	 */
	private final static String[] SAMPLE_SELECTED_COLUMNS = {"id", "name"}; 
	
	private String username;
	private String password;
	private String name;
	
	private String customDbName;
	private String customDbTableName;
	private String[] customDbSelectedColumns;
	
	/**
	 * One instance serves both indexing and querying, so query terms take the same form as the
	 * stored lemmas.
	 */
	private Lemmatizer lemmatizer;
	private QueryEngine queryEngine;
	
	public ValneTo(String username, String password, String customDbName, String customDbTableName, String[] selectedColumns) {
		this.username = username;
		this.password = password;
		// The name is derived only here, e.g. customDbName "shop" gives "valneto_shop".
		// importAndSetSampleDb and setSampleDB change the source fields but not this name, so
		// sample and custom builds both write to this database.
		this.name = "valneto_"+customDbName;
		
		this.customDbName = customDbName;
		this.customDbTableName = customDbTableName;
		this.customDbSelectedColumns = selectedColumns;
		
		this.lemmatizer = new MorphaLemmatizer(STOP_LIST_PATH);
	}
	
	/**
	 * The source table fields stay null here, and buildValneTo reads them.
	 */
	public ValneTo(String username, String password,String name) {
		this.username = username;
		this.password = password;
		this.name = name;
		
		this.lemmatizer = new MorphaLemmatizer(STOP_LIST_PATH);
	}
		
	public void buildValneTo() throws SQLException, IOException {

		long before = System.currentTimeMillis();
		CustomDatabase custom = new CustomDatabase(username, password, customDbName, customDbTableName);
		custom.setSelectedColumns(customDbSelectedColumns);

		// Connects with an empty database name and imports the index schema script into the
		// database called name before any of its tables are filled.
		DatabaseConnection dbConnection = new DatabaseConnection(username, password, "");
		dbConnection.importSQL(SEM_INDEX_STRUCT, name);
		dbConnection.closeConnection();

		System.out.print("Preparing Wordnet Side: ");
		long t = System.currentTimeMillis();
		// Reads from WORDNET_DBNAME and writes into this instance's index database, so
		// importWordNet must have run earlier.
		ValnetoDatabase valnetoDatabase = new ValnetoDatabase(username, password, WORDNET_DBNAME, name);
		valnetoDatabase.buildLexiconTable();
		valnetoDatabase.buildNeighborsTable();
		valnetoDatabase.insertSelectedAttributes(customDbSelectedColumns);
		System.out.println(( (System.currentTimeMillis() - t)*1.0 )/1000.0+"s.");

		buildDataIndex(custom, valnetoDatabase, null);

		System.out.print("Mapping Missing Index Terms to Data Nodes: ");
		t = System.currentTimeMillis();
		valnetoDatabase.buildMissingLexicons();
		System.out.println(( (System.currentTimeMillis() - t)*1.0 )/1000.0+"s.");

		System.out.print("Mapping Index Terms to Data Nodes: ");
		t = System.currentTimeMillis();
		valnetoDatabase.buildPostingList();
		System.out.println(( (System.currentTimeMillis() - t)*1.0 )/1000.0+"s.");

		System.out.print("Finalizing ValneTo: ");
		t = System.currentTimeMillis();
		valnetoDatabase.dropCustomInvertedIndex();
		valnetoDatabase.createDataNodesTable(custom);
		System.out.println(( (System.currentTimeMillis() - t)*1.0 )/1000.0+"s.");
		
		System.out.println("ValneTo successfully built in "+( (System.currentTimeMillis() - before)*1.0 )/1000.0+"s.");
	}

	public void buildDataIndex(CustomDatabase custom, ValnetoDatabase valnetoDatabase, int limit[]) throws SQLException, IOException {
		System.out.print("Preparing DB Inverted Index: ");
		long t = System.currentTimeMillis();
		ResultSet customData = custom.getData(100, limit);
		String[] fetchedData = new String[customDbSelectedColumns.length];
		ArrayList<HashMap<String, DataIndexTuple>> insertBuffer = new ArrayList<HashMap<String, DataIndexTuple>>();
		long sqlTime = 0;
		long tempTime = 0;
		while (customData.next()) {
			// The id is read by column name but the text columns by position, so result column 1
			// must be the id and columns 2 onward must follow the selected columns in order.
			int objectid = customData.getInt(customDbSelectedColumns[0]);
			fetchedData[0] = objectid+"";
			for (int i=1; i< customDbSelectedColumns.length;i++)
				fetchedData[i] = customData.getString(i+1);
			for (int attrid=1; attrid < fetchedData.length; attrid++) { //Iterate over selected attributes of interest (Skip the object ID)
				ArrayList<String> tokens = lemmatizer.lemmatize(fetchedData[attrid]);
				// A lemma repeated within one attribute value increments its existing tuple's
				// counter instead of adding a second tuple.
				HashMap<String, DataIndexTuple> sentenceLemmas = new HashMap<String, DataIndexTuple>();
				for (String token : tokens) {
					if (sentenceLemmas.containsKey(token)) {
						sentenceLemmas.get(token).incrementLemmaCounter();
					} else {
						sentenceLemmas.put(token, new DataIndexTuple(token, objectid, attrid));
					}
				}
				// One map per row and text attribute, so with a single text column the buffer
				// gains one map per row.
				insertBuffer.add(sentenceLemmas);
			}
			// Flushes once more than 1000 maps are buffered or on the last row, so the final
			// partial batch is written; with one text column the first flush comes after 1001
			// rows. An empty result set inserts nothing.
			if (insertBuffer.size() > 1000 || customData.isLast()){
				tempTime = System.currentTimeMillis();
				valnetoDatabase.insertDataIndexRecord(insertBuffer);
				insertBuffer.clear();
				// Only insert time is summed, so the two printed figures split the total into
				// database writes and everything else, mainly fetching and lemmatizing.
				sqlTime += (System.currentTimeMillis() - tempTime);
			}
		}
		valnetoDatabase.addDataIndexPrimaryKey();
		System.out.println((sqlTime*1.0)/1000.0+"s.");
		System.out.println("Lemmatizing Tokens: "+((System.currentTimeMillis() - t - sqlTime)*1.0)/1000.0+"s");
	}

	public void startQueryEngine() {
		// Created once per instance; later calls do nothing while the field is set.
		if (queryEngine==null)
			queryEngine = new QueryEngine(username, password, name);
	}
	
	public void closeQueryEngine() throws SQLException{
		if (queryEngine!=null)
			queryEngine.closeConnection();
	}
	
	private String[] getQueryTokens(String querySentence) {
		ArrayList<String> tokens = lemmatizer.lemmatize(querySentence);
		return tokens.toArray(new String[]{});
	}

	/**
	 * startQueryEngine must have run first, otherwise queryEngine is null here. The printed time
	 * covers the search only, not lemmatizing the sentence.
	 */
	public HashMap<Integer, Double> query(String querySentence, int L) throws SQLException {
		String[] terms = getQueryTokens(querySentence);
		long before = System.currentTimeMillis();
		HashMap<Integer, Double> result = queryEngine.semDSearch(terms, L);
		long queryTime = System.currentTimeMillis()-before;

		System.out.println("Query Time: " + (queryTime)*1.0/1000.0 +" s.\nResults Found: "+result.size());

		return result;
	}
	
	public void importWordNet() throws FileNotFoundException, SQLException{
		DatabaseConnection dbConnection = new DatabaseConnection(username, password, "");
		dbConnection.importSQL(WORDNET_STRUCT, WORDNET_DBNAME);
		dbConnection.closeConnection();
	}
	
	public void importAndSetSampleDb() throws FileNotFoundException, SQLException{
		DatabaseConnection dbConnection = new DatabaseConnection(username, password, "");
		dbConnection.importSQL(SAMPLEDB_STRUCT, SAMPLE_DBNAME);
		dbConnection.closeConnection();
		// From here buildValneTo indexes the sample table, still writing into the database derived
		// from the custom name.
		this.customDbName = SAMPLE_DBNAME;
		this.customDbTableName = SAMPLE_DBTABLENAME;
		this.customDbSelectedColumns = SAMPLE_SELECTED_COLUMNS;
	}
	
	/**
	 * Same switch without reimporting the sample data.
	 */
	public void setSampleDB(){
		this.customDbName = SAMPLE_DBNAME;
		this.customDbTableName = SAMPLE_DBTABLENAME;
		this.customDbSelectedColumns = SAMPLE_SELECTED_COLUMNS;
	}
	
}
