package valneto.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/***
 * This class is required in order to interface directly with an arbitrary database and tables. 
 * The main goal of this class is to be able to retrieve data from the database without knowing 
 * the structure of the data to be retrieved. 
 *
 */

public class CustomDatabase extends DatabaseConnection {

	/**
	 * Column 0 must be the id column: getObjectID filters on it and ValnetoDatabase skips it as
	 * an attribute.
	 */
	private String[] selectedColums;
	private String tableName;

	public CustomDatabase(String un, String pw, String db, String tableName) {
		super(un, pw, db);

		this.tableName = tableName;			
	}


	/***
	 * sets the columns to be selected from the table specified in the constructor
	 * @param columns
	 */
	public void setSelectedColumns(String[] columns) {
		this.selectedColums = columns;		
	}


	/**
	 * Run a query using the selection criteria provided by the user in the constructor of this class
	 * 
	 * @param fetchSize The fetch size for the query to retrieve the results. 
	 * @param limit - if not null, the first entry of the array should be the number of tuples to skip and the second 
	 * 				  entry should be the maximum number of tuples to retrieve 
	 * 		  - if null, all tuples satisfying the query condition should be retrieved.  
	 * @return	- the result set of the query
	 * @throws SQLException
	 */
	public ResultSet getData(int fetchSize, int[] limit) throws SQLException{		
		String query = "";
		query += "Select ";
		// selectedColums must be set first; a null array makes this loop throw
		// NullPointerException.
		for(String col : selectedColums)
			query += col + ",";
		// Drops the trailing comma, so {"id","name"} gives "Select id,name".
		query = query.substring(0, query.length()-1);
		query += " from " + dbname + "." + tableName;
		
		// MySQL offset,count form: {20, 10} skips 20 rows and returns at most 10.
		if(limit != null)
			query += " limit " + limit[0] + "," +limit[1];
		return executeQuery(query, fetchSize);
		
	}

	/**
	 * @return: the number of tuples in the dataset specified by the user to be indexed. 	
	 * 			
	 * @throws SQLException
	 */
	public int countRows() throws SQLException{
		// Stays -1 only if the count query yields no row.
		int count =-1;
		rs = executeQuery("Select count(*) from " + dbname +"." + tableName, 
					DatabaseConnection.NO_FETCH_SIZE );
		
		if(rs.next())
			count= rs.getInt(1); 
		
		rs.close();
		return count;
	}


	/**
	 * Get a single field from a specific tuple with identifier id in the interest dataset	
	 * @param id - tuple identifier
	 * @param attrid - the field identifier 
	 * 
	 * @return the value of the field 
	 * @throws SQLException
	 */
	public String getObjectID(int id, int attrid) throws SQLException {
		String result="";
		// attrid indexes selectedColums, so it must be below its length. Returns an empty string
		// when no row has this id.
		rs = executeQuery("Select "+ selectedColums[attrid] +" from "+ dbname +"."+ tableName +" where "+ selectedColums[0] +"= "+id,
				DatabaseConnection.NO_FETCH_SIZE);		
		
		if(rs.next())
			result=rs.getString(1);
		
		rs.close();
		return result;
	}


	public static void main(String[] args) throws SQLException {
		//test the speed of getting all data 

		double before = System.currentTimeMillis() ;


		CustomDatabase custom = new CustomDatabase("root", "<password>", "imdb", "movies");
		custom.setSelectedColumns(new String[] {"id","name"});
		
		ResultSet rs = custom.getData(DatabaseConnection.NO_FETCH_SIZE, null);
		int count = 0; 
		while(rs.next()){
			rs.getString("name");
			rs.getInt("id");
			count++;
		}

		System.out.println("Time to get all custom data ["+count+" lines] : " + (System.currentTimeMillis() - before));
	}


	public String[] getSelectedColums() {
		return selectedColums;
	}


	public String getDbname() {
		return dbname;
	}


	public String getTableName() {
		return tableName;
	}

}
