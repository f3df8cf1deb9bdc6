/*
 * Holds one lexicon node during a shortest-path search: its edge weight from the node that found
 * it, its accumulated distance and its hop level. Ordering uses distance, while equality uses only
 * nodeid.
 */
package valneto.querying;

public class Node implements Comparable<Node> {
	public int nodeid;
	public double weight;
	public double distance;
	public int level;

	public Node(int nodeid, double weight, double distance, int level) {
		this.nodeid = nodeid;
		this.weight = weight;
		this.distance = distance;
		this.level = level;
	}

	@Override
	public int compareTo(Node node2) {
		double difference = this.distance - node2.distance;
		if (difference < 0)
			return -1;
		else
			if (difference > 0)
				return 1;
		return 0;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null || object.getClass() != this.getClass())
			return false;

		Node node2 = (Node) object;

		// Equality by id lets the fringe find an entry with indexOf using a freshly read neighbor.
		if (node2.nodeid == this.nodeid)
			return true;
		else
			return false;
	}

	@Override
	public String toString() {
		return "<"+nodeid+" , "+distance+" , "+level+">";
	}
}
