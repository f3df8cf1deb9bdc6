package valneto.db;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/***
 * This class is a simple database API that must be instantiated in order to initialise a new connection
 * with a local MySQL database. 
 *
 * Provides a connection to the database with parameterised statement.
 * Creates a default database as specified by the user to be indexed. 
 * 
 */
public class DatabaseConnection {

	protected ResultSet rs;
	protected Connection con;
	protected String dbname, uname,pwd;
	/**
	 * Sentinel for the executeQuery methods: passing it leaves the driver's default fetch size
	 * untouched.
	 */
	public static int NO_FETCH_SIZE = -1;

	/***
	 * Connects to a MySQL database.
	 * 
	 * @param un: MySQL user name
	 * @param pw: MySQL password
	 * @param db: This should be the name of the database to be indexed and keywords description to build
	 * 
	 */
	public DatabaseConnection(String un, String pw,String db){
		// A failed driver load or connection is only printed, so con stays null and later calls
		// throw NullPointerException.
		try {

			createConnection(un, pw, db);

		} catch (ClassNotFoundException | SQLException ex ) {
			ex.printStackTrace();
		} 
	}

	/***
	 * Connects to a MySQL database.
	 * 
	 * @param un: MySQL user name
	 * @param pw: MySQL password
	 * @param db: This should be the name of the database to be indexed and keywords description to build
	 * 
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public void createConnection(String un, String pw, String db) throws ClassNotFoundException, SQLException {
		dbname = db;
		uname = un;
		pwd = pw;
		Class.forName("com.mysql.jdbc.Driver");
		// rewriteBatchedStatements lets the MySQL driver send addBatch rows as multi-row inserts,
		// which speeds up the batch in ValnetoDatabase.insertDataIndexRecord.
		con = DriverManager.getConnection("jdbc:mysql://localhost:3306/"+ dbname +"?rewriteBatchedStatements=true",un, pw);
	}

	/**
	 * Create and execute a query.
	 * 
	 * @param query: the query string
	 * 
	 * @throws SQLException
	 */
	public void execute(String query) throws SQLException {

		Statement st = con.createStatement();

		st.execute(query);

		st.close();

	}
	
	/**
	 * Create a statement with fetch size and run it to return a result set
	 * 
	 * @param query - query String
	 * @param fetchSize
	 * @return the result set
	 * 
	 * @throws SQLException
	 */
	public ResultSet executeQuery(String query, int fetchSize) throws SQLException {

		// The statement closes once the returned result set is closed; closing it here would also
		// close that result set.
		Statement st = con.createStatement();
		st.closeOnCompletion();
		
		if(fetchSize != NO_FETCH_SIZE)
			st.setFetchSize(fetchSize);
				
		// Stored in rs so closeRS can close it; each query replaces the previous reference.
		return rs= st.executeQuery(query);
		
	}

	/**
	 * Run a parameterised query
	 * 
	 * @param query - the query with ? some parameter values
	 * @param args - the list of values in the same order as the query to replace ? parameters 
	 * @throws SQLException
	 */
	public void execute(String query, String[] args) throws SQLException {


		PreparedStatement preparedStatement = con.prepareStatement(query);
		// JDBC parameters are 1-based, so args[0] fills the first ?.
		for(int i=0; i< args.length;i++)
			preparedStatement.setString(i+1, args[i]);
		
		preparedStatement.executeUpdate();
		preparedStatement.close();	
		
	}
	
	
	/**
	 * Run a parameterised query
	 * 
	 * @param query - the query with ? some parameter values
	 * @param args - the list of INT values in the same order as the query to replace ? parameters 
	 * @throws SQLException
	 */
	public void execute(String query, int[] args) throws SQLException {


		PreparedStatement preparedStatement = con.prepareStatement(query);
		for(int i=0; i< args.length;i++)
			preparedStatement.setInt(i+1, args[i]);
		
		preparedStatement.executeUpdate();
		preparedStatement.close();		
	}
	
	
	/**
	 * Run a parameterised query & set the fetch size then return the resultset to the caller
	 * 
	 * @param query
	 * @param args
	 * @param fetchSize
	 * @return
	 * @throws SQLException
	 */
	public ResultSet executeQuery(String query, String[] args, int fetchSize) throws SQLException {

		PreparedStatement preparedStatement = con.prepareStatement(query);
		for(int i=0; i< args.length;i++)
			preparedStatement.setString(i+1, args[i]);			
		preparedStatement.closeOnCompletion();

		if(fetchSize != NO_FETCH_SIZE)
			preparedStatement.setFetchSize(fetchSize);
		
		return rs= preparedStatement.executeQuery();
		
	}
	
	
	/**
	 * Run a parameterised query & set the fetch size then return the resultset to the caller
	 * 
	 * @param query
	 * @param args
	 * @param fetchSize
	 * @return
	 * @throws SQLException
	 */
	public ResultSet executeQuery(String query, int[] args, int fetchSize) throws SQLException {

		PreparedStatement prest = con.prepareStatement(query);
		for(int i=0; i< args.length;i++)
			prest.setInt(i+1, args[i]);			
		prest.closeOnCompletion();

		if(fetchSize != NO_FETCH_SIZE)
			prest.setFetchSize(fetchSize);
		
		return rs= prest.executeQuery();
		
	}
	

	/**
	 * this method expects an sql file specified by filename to import into a database specified by this connection
	 * note that the database name is specified in the connect method
	 * 
	 * @param filename
	 * @throws SQLException
	 * @throws FileNotFoundException
	 */
	public void importSQL(String filename) throws SQLException, 
	FileNotFoundException {

		Statement st = con.createStatement();
		
		InputStream in = new FileInputStream(filename);
		Scanner s = new Scanner(in);
		// A statement ends at a semicolon followed by LF or CRLF; a "--" followed by a newline
		// also ends a piece.
		s.useDelimiter("(;(\r)?\n)|(--\n)");
		try{
			while (s.hasNext()) {
				String line = s.next();
				if (line.startsWith("/*!") && line.endsWith("*/")) {
					int i = line.indexOf(' ');
					line = line.substring(i + 1, line.length() - " */".length());
				}

				// Skips blank pieces such as whitespace after the last semicolon.
				if (line.trim().length() > 0) {
					st.execute(line);
				}

			}
		}
		finally {
			s.close();
			if (st != null) st.close();
		}
	} 
	
	
	// this section contains some methods that might be used to get general information about databases and their
	// structure
	
	/**
	 * @return : a list of table names of the database specified in the constructor  
	 */
	public List<String> getTables() {
		List<String> ls =new ArrayList<String>();

		try {
			
			// On SQLException the names read so far are returned, possibly an empty list.
			ResultSet rs= executeQuery("SELECT DISTINCT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA=?", 
					new String[]{dbname}, NO_FETCH_SIZE);
			
			 while (rs.next())
				 ls.add(rs.getString("TABLE_NAME"));
			 rs.close();
		} catch (SQLException e) {
				return ls;
		}

		return ls;
	}
	
	
	
	/**
	 * @param tname: the name of the table to get the list of columns ( also columns of primary key listed first )
	 * @return : a list of column names of the given table in the database specified in the constructor  
	 */
	public List<String> getTableColumns(String tname) {

		List<String> ls =new ArrayList<String>();

		try {
				// UNION removes duplicates, so a primary key column found by the first query is
				// not listed again by the second.
				ResultSet rs= executeQuery("SELECT K.COLUMN_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS T "+
						"JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K USING(CONSTRAINT_NAME,TABLE_SCHEMA,TABLE_NAME) "+
						"WHERE T.CONSTRAINT_TYPE='PRIMARY KEY' AND T.TABLE_SCHEMA= ? AND T.TABLE_NAME= ? "+
						"UNION "+
						"SELECT DISTINCT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA= ? AND TABLE_NAME= ? ", 
						new String[]{dbname, tname, dbname, tname}, NO_FETCH_SIZE);
			 while (rs.next())
				 ls.add(rs.getString(1));
			 rs.close();
		} 
		 catch (SQLException e) {
			return ls;
		}	
		
		return ls;

	}
	
	
	
	/**
	 * Close this database connection. Release all resources and opened connections
	 * 
	 * @throws SQLException
	 */
	public void closeConnection() throws SQLException{
		// Does nothing on a null or already closed connection, so it can be called repeatedly.
		if(con!= null && !con.isClosed())
			con.close();
	}
	
	
	/**
	 * Close this resultset returned opened connections
	 * 
	 * @throws SQLException
	 */
	public void closeRS() throws SQLException{
		if(rs != null && !rs.isClosed())
			rs.close();
	}
	
	
	/**
	 * this method expects an sql file specified by filename to import into a database specified by this connection
	 * @param filename: the filename of the sql script
	 * @param instanceIdentifier: the name of the database to create
	 * @throws SQLException
	 * @throws FileNotFoundException
	 */
	public void importSQL(String filename, String instanceIdentifier) throws SQLException,
			FileNotFoundException {
		
		// IF NOT EXISTS lets the import rerun on an existing database; USE then makes unqualified
		// table names in the script resolve to it.
		execute("CREATE DATABASE IF NOT EXISTS `" + instanceIdentifier + "`;");
		execute("USE `" + instanceIdentifier + "`;");		
		importSQL(filename);
		
	}

}
