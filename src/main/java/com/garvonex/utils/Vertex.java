package com.garvonex.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One board cell in PathFinder's graph. weight is 0 for an open cell and 100 for a closed one;
 * minDistance and previous hold the last Dijkstra run, and the queue orders by minDistance.
 */
public class Vertex implements Comparable<Vertex> {
	public final String name;
	public List<Edge> adjacencies = new ArrayList<Edge>();
	public double minDistance = Double.POSITIVE_INFINITY;
	public Vertex previous;
	public double weight = 0;

	public Vertex(String name) {
		this.name = name;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	@Override
	public int compareTo(Vertex other) {
		return Double.compare(minDistance, other.minDistance);
	}
}
