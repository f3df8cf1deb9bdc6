/*
 * Runs a console menu that reads login settings and the custom table description from a properties
 * file, builds one ValneTo from them and drives its import, build and query calls. Options 2 and 4
 * have no break, so a build runs straight into the endless query loop of the following case. Each
 * query asks for a sentence and a link limit L and prints object results sorted by ascending
 * distance. A NumberFormatException returns to the menu; any other exception ends the program.
 */
package valneto.main;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;
import java.util.Scanner;

import valneto.querying.QueryResult;

public class Main {
	
	/**
	 * Path of the settings file; the constants below are the property keys looked up in it, not
	 * the values themselves.
	 */
	public final static String path = "./valneto.properties";
	public final static String username = "mysql_username";
	public final static String password = "mysql_password";
	public final static String customDbName = "customDbName";
	public final static String customDbTableName = "customDbTableName";
	public final static String customKeyField = "customKeyField";
	public final static String customField = "customField";
	
	public static void main(String[] args) throws SQLException, IOException {
		String option ="";
		Properties prop = new Properties();
		// A missing file throws before the menu appears. A missing key gives null, which is passed
		// into ValneTo unchanged.
		FileInputStream file = new FileInputStream(path);
		prop.load(file);
		file.close();
		ValneTo valneTo = new ValneTo((String)prop.get(username), (String)prop.get(password), (String)prop.get(customDbName), (String)prop.get(customDbTableName),
				new String[]{(String)prop.get(customKeyField), (String)prop.get(customField)});
		Scanner scan = new Scanner(System.in);
		System.out.println("ValneTo: Semantic-Aware Inverted Index on Textual Data\n\nAvery Stone [1], Blake Rivers [2], Casey Lin [3], Dana Field [1], Elliot Marsh Vega [4],\n"+
				"Finley Brook Jr. [5], Gray J. M. Brook [5], Harper Quinn [3]\n\n1 - Department of Computing, Northfield University, Northfield\n"+
				"2 - School of Informatics, Westbrook University, Westbrook\n3 - Data Systems Laboratory, Eastvale University, Eastvale\n"+
				"4 - School of Engineering, Southport Institute, Southport\n5 - Computing Institute, Lakeside University, Lakeside\n\n");
		

		while(true){
			try{
				System.out.println("Please select an option:\n------------------------");
				System.out.println("[1] Import Wordnet [required once]");
				System.out.println("[2] Build ValneTo of Sample DB");
				System.out.println("[3] Query Valneto of Sample DB");
				System.out.println("[4] Build ValneTo of Custom DB");
				System.out.println("[5] Query ValneTo of Custom DB");
				System.out.print("\nOption: ");
				option = scan.nextLine();
				
				// A number outside 1 to 5 matches no case, so the menu just shows again; a
				// non-number throws NumberFormatException and lands in the catch below.
				switch(Integer.parseInt(option)){
				case 1:
					System.out.println("Importing Wordnet ...");
					// Loads the WordNet database that both build options read by name; the menu
					// marks it as needed only once.
					valneTo.importWordNet();
					System.out.println("Imported Wordnet Successfully!\n");
					break;
				case 2:
					System.out.println("Importing Sample Db ...");
					valneTo.importAndSetSampleDb();
					System.out.println("Imported Sample Db Successfully!\n");
					System.out.println("Building ValneTo ...");
					// No break follows, so after the sample build control falls into case 3 and
					// starts querying it.
					valneTo.buildValneTo();
				case 3:
					valneTo.setSampleDB();
					// The query loops never end normally. Only an exception leaves them, for
					// example a non-numeric L from queryValneTo, which lands in the catch and
					// returns to the menu.
					while (true)
						queryValneTo(valneTo, scan);
				// Builds from the property values again, since option 2 or 3 may have switched the
				// source fields to the sample table.
				case 4:
					// Closes the old instance's engine before replacing it; the new instance has
					// no engine yet, so the next query opens a fresh one.
					valneTo.closeQueryEngine();
					valneTo = new ValneTo((String)prop.get(username), (String)prop.get(password), (String)prop.get(customDbName), (String)prop.get(customDbTableName),
							new String[]{(String)prop.get(customKeyField), (String)prop.get(customField)});
					System.out.println("Building ValneTo ...");
					valneTo.buildValneTo();
				case 5:
					while (true)
						queryValneTo(valneTo, scan);
				}
			}
			catch (NumberFormatException e) {
				System.out.println("Invalid Input! Restarting ... \n");
			}
		}
	}

	private static void queryValneTo(ValneTo valneTo, Scanner scan) throws SQLException {
		System.out.print("\nEnter query: ");
		String query = scan.nextLine();
		System.out.print("Enter max link distance (L): ");
		// A non-numeric L throws here before any search, which leaves the query loop and returns
		// to the menu.
		int length = Integer.parseInt(scan.nextLine());
		// Creates the engine only on the first query of this ValneTo instance; later calls reuse
		// it.
		valneTo.startQueryEngine();
		HashMap<Integer, Double> result = valneTo.query(query, length);
		System.out.println("Print Result? y/n");
		if (scan.nextLine().equalsIgnoreCase("y"))
			printResults(result);
	}

	/**
	 * Keys are data object ids and values their summed distances; QueryResult orders by distance,
	 * so {4=2.0, 9=0.5} prints [<9,0.5>, <4,2.0>].
	 */
	public static void printResults(HashMap<Integer, Double> result) throws SQLException {
		ArrayList<QueryResult> resultList = new ArrayList<>();
		for(int nodeid : result.keySet())
			resultList.add(new QueryResult(nodeid, result.get(nodeid)));
		Collections.sort(resultList);
		System.out.println("Query Results <Data Node ID, Distance> : "+resultList);
	}
	
}
