package com.garvonex.utils;

/**
 * A step to a neighbouring cell in PathFinder's graph.
 */
public class Edge {
	public final Vertex target;
	public final double weight;

	public Edge(Vertex target, double weight) {
		this.target = target;
		this.weight = weight;
	}
}
