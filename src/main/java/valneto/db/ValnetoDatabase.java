package valneto.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import valneto.util.DataIndexTuple;

/***
 * This class is required in order to interface directly with the valneto database (the database where the keywords
 * description tables are stored).  
 *
 */

public class ValnetoDatabase extends DatabaseConnection{

	public String wordnetDBName;
	/**
	 * Names are prefixed with the valneto database, so queries reach these tables whichever
	 * database the connection has selected.
	 */
	private String NEIGHBORS_TABLE, LEXICON_TABLE, LEXICONMISSING_TABLE, DATAINDEX_TABLE, POSTINGLIST_TABLE, ATTR_TABLE, DATANODES_TABLE;


	/**
	 * Return: a connection to the valneto database storing neighbor data for the given instance
	 * 
	 * Note: The constructor sets up some table names for use within this class
	 * 
	 * @param un
	 * @param pw
	 * @param wordnetDBName
	 * @param valnetoDBName
	 */
	public ValnetoDatabase(String un, String pw,String wordnetDBName, String valnetoDBName){		
		super(un, pw, valnetoDBName);
		this.wordnetDBName= wordnetDBName;

		NEIGHBORS_TABLE= valnetoDBName+".neighbors";
		LEXICON_TABLE= valnetoDBName+".lexicon";
		LEXICONMISSING_TABLE= valnetoDBName+".lexicon_missing";
		DATAINDEX_TABLE= valnetoDBName+".dataindex";
		POSTINGLIST_TABLE= valnetoDBName+".postinglist";
		ATTR_TABLE= valnetoDBName+".attributes";
		DATANODES_TABLE= valnetoDBName+".datanodes";
	}


	/**
	 * insert the list of selected attributes into the attributes table of the valneto database
	 * 
	 * @param selectedColumns:  list of attributes
	 * @throws SQLException
	 */
	public void insertSelectedAttributes(String[] selectedColumns) throws SQLException{

		// Starts at 1 because index 0 is the id column, which is not stored as an attribute.
		for(int i = 1; i<selectedColumns.length;i++)
			execute("INSERT INTO "+ ATTR_TABLE + " (value) VALUES(?)", new String[]{selectedColumns[i]});		
	}


	/***
	 * insert the inverted index data into the dataindex table
	 * 
	 * @param insertBuffer: List of HashMap. Each DataIndexTuple value is data to be inserted into the table.  
	 * @throws SQLException
	 */
	public void insertDataIndexRecord(ArrayList<HashMap<String, DataIndexTuple>> insertBuffer)  throws SQLException {

		// Values are positional and must follow the table's column order: lemma, objectid, attrid,
		// freq.
		String query = "INSERT INTO "+ DATAINDEX_TABLE+" values (?,?,?,?)";

		PreparedStatement ps = con.prepareStatement(query);

		for(HashMap<String, DataIndexTuple> lemmas : insertBuffer )
			for(DataIndexTuple tuple : lemmas.values()){

				ps.setString(1, tuple.getLemma());
				ps.setInt(2, tuple.getObjectid());
				ps.setInt(3, tuple.getAttrid());
				ps.setInt(4, tuple.getLemmaCounter());
				ps.addBatch();			
			}

		// One batch for the whole buffer; an empty buffer sends an empty batch.
		ps.executeBatch();
		ps.close();

	}

	/**
	 * Returns the maximum node id value in the lexicon table. 
	 * 
	 * @throws SQLException
	 * @return
	 */
	public int getMaxLexiconId() throws SQLException {

		int nodeid =-1;
		// MAX on an empty table returns NULL, which getInt reads as 0.
		rs= executeQuery("SELECT MAX(nodeid) from "+ LEXICON_TABLE, DatabaseConnection.NO_FETCH_SIZE);
		if(rs.next())
			nodeid= rs.getInt(1);

		rs.close();

		return nodeid;
	}

	/**
	 * Fill the lexicon missing table
	 * 
	 * Lexicon missing table contains the list of distinct valued that are mentioned in the 
	 * inverted index but are not found in the Wordnet lexicon table. 
	 * 
	 * @throws SQLException
	 */
	public void buildMissingLexicons() throws SQLException {

		// New missing-lexicon ids start after the largest lexicon id, so the two id ranges stay
		// apart; with a maximum of 1000 the first missing value gets 1001. Needs buildLexiconTable
		// to have run.
		execute("ALTER TABLE "+ LEXICONMISSING_TABLE +" AUTO_INCREMENT = ?", new int[]{getMaxLexiconId()+1});

		// The LEFT JOIN with IS NULL keeps only lemmas with no lexicon match, and DISTINCT inserts
		// each once.
		String stmt= "INSERT INTO "+ LEXICONMISSING_TABLE +" (value) SELECT distinct "+ DATAINDEX_TABLE +".lemma FROM "+ DATAINDEX_TABLE +
				" LEFT JOIN "+ LEXICON_TABLE +" on "+ DATAINDEX_TABLE +".lemma = "+ LEXICON_TABLE +".value "+
				"WHERE "+ LEXICON_TABLE +".value IS NULL";
		execute(stmt);	
	}

	/**
	 * Fill the posting list table from the inverted index joined with the lexicon and lexicon missing tables.
	 * 
	 * @throws SQLException
	 */
	public void buildPostingList() throws SQLException {

		// Must follow buildMissingLexicons, since the second insert takes the lemmas absent from
		// the lexicon. Lemmas found in neither table get no posting.
		String stmt=
				"Insert into "+ POSTINGLIST_TABLE +" (nodeid, objectid, attrid, weight) SELECT "+ LEXICON_TABLE +".nodeid, "+ DATAINDEX_TABLE +".objectid, "+ DATAINDEX_TABLE +".attrid,"+ DATAINDEX_TABLE +".freq "+
				"FROM "+ DATAINDEX_TABLE +" inner join "+ LEXICON_TABLE +" on "+ DATAINDEX_TABLE +".lemma = "+ LEXICON_TABLE +".value";
		execute(stmt);

		stmt=
				"Insert into "+ POSTINGLIST_TABLE +" (nodeid, objectid, attrid, weight) SELECT "+ LEXICONMISSING_TABLE +".nodeid, "+ DATAINDEX_TABLE +".objectid, "+ DATAINDEX_TABLE +".attrid,"+ DATAINDEX_TABLE +".freq "+
				"FROM "+ DATAINDEX_TABLE +" inner join "+ LEXICONMISSING_TABLE +" on "+ DATAINDEX_TABLE +".lemma = "+ LEXICONMISSING_TABLE +".value";
		execute(stmt);
	}


	/**
	 * Add a primary key over four columns (lemma, objectid, attrid, freq) to the inverted index
	 * 
	 * @throws SQLException
	 */
	public void addDataIndexPrimaryKey() throws SQLException {		
		// The key includes freq, so rows differing only in freq do not conflict.
		execute("ALTER TABLE "+ DATAINDEX_TABLE +" ADD PRIMARY KEY(lemma,objectid,attrid,freq)");
	}


	/**
	 * insert a copy of the wordnet lexicon table into this database for future manipulation
	 * 
	 * @throws SQLException
	 */
	public void buildLexiconTable() throws SQLException {
		// SELECT * copies by position, so the lexicon table must have the words table's column
		// layout.
		execute("INSERT INTO "+ LEXICON_TABLE +" SELECT * FROM "+ wordnetDBName +".words");		
	}

	/**
	 * Copy all values in wordnet thesaurus tables into this valneto DB
	 * 
	 * @throws SQLException
	 */
	public void buildNeighborsTable() throws SQLException {

		// Senses are added in both directions with relation 0. The update at the end must follow
		// all four inserts: it sets each edge to 1 divided by the edges of that node and relation,
		// e.g. 0.25 when there are four.
		String query = "INSERT INTO "+ NEIGHBORS_TABLE +" (`node1id`,`node2id`,`relation`, `weight`) select synsetid, wordid, 0, 0 from "+ wordnetDBName +".senses";
		execute(query);

		query = "INSERT INTO "+ NEIGHBORS_TABLE +" (`node1id`,`node2id`,`relation`, `weight`) select wordid, synsetid, 0, 0 from "+ wordnetDBName +".senses";
		execute(query);

		query = "INSERT INTO "+ NEIGHBORS_TABLE +" (`node1id`,`node2id`,`relation`, `weight`) select synset1id, synset2id, linkid, 0 from "+ wordnetDBName +".semlinks";
		execute(query);

		query = "INSERT INTO "+ NEIGHBORS_TABLE +" (`node1id`,`node2id`,`relation`, `weight`) select distinct word1id,word2id,linkid, 0 FROM "+ wordnetDBName +".lexlinks "+
				" where word1id != word2id";
		execute(query);

		//normalize the weights of all the edges directed from a vertex according to the relationType
		execute("UPDATE "+ NEIGHBORS_TABLE+", (SELECT node1id,relation, 1/count(*) as weight FROM "+ NEIGHBORS_TABLE+" group by node1id, relation) as t "+
				"set "+ NEIGHBORS_TABLE+ ".weight = t.weight "+
				"where "+ NEIGHBORS_TABLE+".node1id = t.node1id and "+ NEIGHBORS_TABLE+".relation = t.relation");	
	}


	/** 
	 * 	Drop the dataindex table
	 * 
	 * @throws SQLException
	 */
	public void dropCustomInvertedIndex() throws SQLException {

		execute("DROP TABLE "+ DATAINDEX_TABLE);

	}

	/**
	 * create a simple table keeping only a reference to each tuple in the custom dataset.
	 * 
	 * - simply create a copy of the id field with weight zero
	 * 
	 * NOTE : the id field of the custom dataset should be the first column in selected columns 
	 * 
	 * @throws SQLException
	 */
	public void createDataNodesTable(CustomDatabase custom) throws SQLException{	

		// Column 0 of the selected columns is taken as the id; each row becomes (id, 0).
		String query= "INSERT INTO "+ DATANODES_TABLE +" select "+ custom.getSelectedColums()[0] +", 0 from "+ custom.getDbname() +"."+custom.getTableName();
		execute(query);

	}
}
