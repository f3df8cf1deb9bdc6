/*
 * Pairs a data object id with its query distance so results sort in ascending distance and print
 * as <id,distance>.
 */
package valneto.querying;

public class QueryResult implements Comparable<QueryResult> {
	public int id;
	public double distance;
	
	public QueryResult(int nodeid, Double distanceValue) {
		this.id = nodeid;
		this.distance = distanceValue;
	}

	@Override
	public String toString() {
		return "<"+id+","+distance+">";
	}

	@Override
	public int compareTo(QueryResult co) {
		if (distance-co.distance > 0)
			return 1;
		else
			if (distance-co.distance == 0)
				return 0;
			else
				return -1;
	}
}
