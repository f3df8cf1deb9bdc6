/*
 * Answers a lemmatized query by walking the neighbor graph from each term's lexicon node and
 * mapping the reached nodes to data objects. For every term, findShortestPaths runs a
 * distance-ordered search bounded by level L and queryPathWithPostingList turns the reached nodes
 * into object distances. Only objects reached by every term are kept, scored by the sum of their
 * per-term distances. All lookups use the inherited executeQuery with SQL built as strings.
 */
package valneto.querying;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import valneto.db.DatabaseConnection;
import valneto.db.ValnetoDatabase;

public class QueryEngine extends ValnetoDatabase {

	public QueryEngine (String un, String pw, String valnetoDbName){
		// Passes null where buildValneTo passes the WordNet database name; only the index database
		// name is given.
		super(un, pw, null, valnetoDbName);
	}

	/**
	 * Static, so switching it on prints traces from every instance.
	 */
	public static boolean debug = false;
	private boolean debugTime = false;

	/**
	 * An empty term array gives an empty map. Example: object 7 at 1.0 for the first term and 2.5
	 * for the second scores 3.5, while an object reached by only one term is dropped.
	 */
	public HashMap<Integer, Double> semDSearch(String[] terms, int L) throws SQLException {
		int nodeid = -1;
		String term = "";
		ArrayList<HashMap<Integer, Double>> termPaths = new ArrayList<HashMap<Integer, Double>>(terms.length);

		for (int i = 0; i < terms.length; i++) {
			term = terms[i];
			// Gives -1 when the term is in neither lexicon table; the search still runs from that
			// id.
			nodeid = this.getNodeID(term);

			//Find the shortest path distances from above source in the Search Area
			HashMap<Integer, Node> shortestPaths = findShortestPaths(nodeid, L);

			if(debug)
				System.out.println("#04 TERMSHORTESTPATH of " + term + " : " + shortestPaths);

			//Map the data objects reached through these paths to their distances
			termPaths.add(queryPathWithPostingList(shortestPaths));

		}

		if(debug)
			System.out.println("#05 ALLPATHS: " + termPaths);

		//Find the common paths to all terms
		Set<Integer> intersection = findIntersectionOf(termPaths);

		//Find the results in the common paths and sum the details parts of the distances
		HashMap<Integer, Double> commonShortestPaths = getCommonShortestPaths(intersection, termPaths);

		if(debug)
			System.out.println("RESULT: " + commonShortestPaths);

		return commonShortestPaths;
	}

	/**
	 * Limited to maximun level L-1.
	 */
	public HashMap<Integer, Node> findShortestPaths(int nodeid, int L) throws SQLException{
		// The root is level 0 and getNeighborNodes stops at level L-1, so L = 3 finds nodes up to
		// two links away and L = 1 only the root; L of 0 or less never meets that test and sets no
		// level limit.
		HashMap<Integer, Node> shortestPaths = new HashMap<Integer, Node>();

		// Holds settled nodes and those already in the fringe, so each node enters the fringe at
		// most once; the root is in it from the start and never gets updated.
		Set<Integer> visitedIDs = new HashSet<Integer>();

		Node root = new Node(nodeid, 0, 0, 0);
		shortestPaths.put(nodeid, root);
		visitedIDs.add(nodeid);

		ArrayList<Node> neighbors = this.getNeighborNodes(root, L);
		if(debug)
			System.out.println("#01 Neighbors of " + nodeid+" :" + neighbors);
		ArrayList<Node> fringe = new ArrayList<Node>();

		for(Node neighbor : neighbors) {
			// First-hop distances are just the edge weights, since the root's distance is 0.
			neighbor.distance = neighbor.weight;
			fringe.add(neighbor);
			visitedIDs.add(neighbor.nodeid);
		}

		if(debug)
			System.out.println("#02 Fringe: " + fringe);

		if(debug)
			System.out.println("#03 VisitedIDs: " + visitedIDs);

		while (!fringe.isEmpty()) {
			//Get the node having the minimum distance in fringe. min-Cost Heap in description
			Node currMinNode = getMinNode(fringe);
			visitedIDs.add(currMinNode.nodeid);
			shortestPaths.put(currMinNode.nodeid, currMinNode);
			fringe.remove(currMinNode);
			
			//Expand through the tree
			ArrayList<Node> neighborsCurrMinNode = this.getNeighborNodes(currMinNode, L);
			if (neighborsCurrMinNode.size()==0) {
				shortestPaths.put(currMinNode.nodeid, currMinNode);
				fringe.remove(currMinNode);
			}

			for(Node neighbor : neighborsCurrMinNode) {
				if (visitedIDs.contains(neighbor.nodeid)) {
					// A node still in the fringe keeps the shorter of its two distances.
					int index = fringe.indexOf(neighbor);
					if (index >= 0)
						fringe.get(index).distance = Math.min(fringe.get(index).distance,currMinNode.distance+neighbor.weight);
				}
				else {
					// A new node keeps the level of the node that found it; a later shorter path
					// lowers its distance but not its level.
					neighbor.distance = currMinNode.distance+neighbor.weight;
					fringe.add(neighbor);
					visitedIDs.add(neighbor.nodeid);
				}
			}

			if(debug)
				System.out.println("#02 Fringe: " + fringe);

		}

		return shortestPaths;
	}

	public HashMap<Integer, Double> queryPathWithPostingList(HashMap<Integer, Node> shortestPaths) throws SQLException {
		HashMap<Integer, Double> queryResult = new HashMap<Integer, Double>();

		String query = getQueryForPostingList(shortestPaths);
		ResultSet rs = executeQuery(query, DatabaseConnection.NO_FETCH_SIZE);

		double distance = -1;
		while (rs.next()) {
			// Object distance is the posting weight plus the path distance of the lexicon node,
			// e.g. path 1.5 and weight 0.5 give 2.0. An objectid reached through several nodes
			// keeps the smallest value.
			distance = rs.getDouble("weight")+shortestPaths.get(rs.getInt("nodeid")).distance; 
			queryResult.merge(rs.getInt("objectid"), distance, Math::min);
		}
		rs.close();
		return queryResult;
	}

	private String getQueryForPostingList(HashMap<Integer, Node> shortestPaths) {
		// The root is always in shortestPaths, so the IN list is never empty; deleteCharAt drops
		// the trailing comma, e.g. ids 3 and 8 give in (3,8).
		StringBuilder query = new StringBuilder("SELECT SQL_NO_CACHE postinglist.*, NOW() FROM postinglist where nodeid in (");
		for (Integer foundNodeid : shortestPaths.keySet())
			query.append(foundNodeid+",");
		query.deleteCharAt(query.length()-1);
		query.append(")");
		if(debug)
			System.out.println("#05 QUERY: " + query.toString());
		return query.toString();
	}

	private HashMap<Integer, Double> getCommonShortestPaths(Set<Integer> intersection, ArrayList<HashMap<Integer,Double>> termPaths) {
		HashMap<Integer, Double> commonShortestPaths = new HashMap<Integer, Double>();

		for(Integer nodeid : intersection) {
			double minDistance = 0;
			for (int i = 0; i < termPaths.size(); i++) {
				// Each id in the intersection is a key of every term map, so get never returns
				// null here.
				minDistance += termPaths.get(i).get(nodeid);
			}
			commonShortestPaths.put(nodeid, minDistance);
		}

		if(debug)
			System.out.println("#06 COMMON: " + commonShortestPaths);
		return commonShortestPaths;
	}

	private Set<Integer> findIntersectionOf(ArrayList<HashMap<Integer, Double>> termPaths) {
		if (termPaths.size()==0)
			return new HashSet<Integer>();
		// keySet is a view of the first term's map, so retainAll also removes non-shared entries
		// from that map; getCommonShortestPaths reads only the ids that remain.
		Set<Integer> intersection = termPaths.get(0).keySet();
		for (int i = 1; i < termPaths.size(); i++)
			intersection.retainAll(termPaths.get(i).keySet());
		if(debug)
			System.out.println("#05 INTERSECTION: " + intersection);
		return intersection;
	}

	private Node getMinNode(ArrayList<Node> fringe) {
		// Needs a non-empty fringe, which the caller's loop ensures; on ties the first node in
		// list order wins.
		Node minNode = fringe.get(0);
		for(Node node : fringe) {
			if(node.distance < minNode.distance)
				minNode = node;
		}
		return minNode;
	}

	private int getNodeID(String term) throws SQLException {
		ResultSet rs;
		//Escape backslashes and quotes so the term stays inside the SQL string literal
		String escapedTerm = term.replace("\\", "\\\\").replace("'", "''");
		rs = this.executeQuery("select SQL_NO_CACHE nodeid, NOW() from lexicon where value = '"+escapedTerm+"'", DatabaseConnection.NO_FETCH_SIZE);

		// If several rows match, the last one read wins; lexicon_missing is searched only when
		// lexicon gave none.
		int nodeid = -1;
		while (rs.next())
			nodeid = rs.getInt("nodeid");	
		rs.close();

		if (nodeid==-1) {
			rs = this.executeQuery("select SQL_NO_CACHE nodeid, NOW() from lexicon_missing where value = '"+escapedTerm+"'", DatabaseConnection.NO_FETCH_SIZE);
			while (rs.next())
				nodeid = rs.getInt("nodeid");	
			rs.close();
			return nodeid;
		}
		return nodeid;
	}

	private ArrayList<Node> getNeighborNodes(Node node, int L) throws SQLException {
		int nodeid = node.nodeid;
		int lvl = node.level;
		double before = System.currentTimeMillis();

		//Stop a chain if it goes beyond the length limitation.
		if (lvl == L-1)
			return new ArrayList<Node>();
		ArrayList<Node> neighbors = new ArrayList<Node>();
		ResultSet rs = executeQuery("select SQL_NO_CACHE node2id, weight, NOW() from neighbors where node1id = "+nodeid, DatabaseConnection.NO_FETCH_SIZE);
		if(debug)
			System.out.println("#02 select node2id, weight, NOW() from neighbors where node1id = "+nodeid);
		while (rs.next())
			neighbors.add(new Node(rs.getInt("node2id"), rs.getDouble("weight"), 0, lvl+1));
		rs.close();
		if(debugTime)
			System.out.println("#T getNeighborNodes("+nodeid+","+lvl+","+L+"): "+(System.currentTimeMillis()-before));
		return neighbors;
	}

	public String getLemma(int nodeid) throws SQLException {
		ResultSet rs = executeQuery("select SQL_NO_CACHE value, NOW() from lexicon where nodeid = "+nodeid, DatabaseConnection.NO_FETCH_SIZE);
		// Falls back to the id as text when no lexicon row has that nodeid.
		String lemma = rs.next() ? rs.getString(1) : nodeid+"";
		rs.close();
		return lemma;
	}
}
