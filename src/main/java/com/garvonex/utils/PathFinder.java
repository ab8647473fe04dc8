/*
 * Models a square grid of cells as a graph and runs Dijkstra's algorithm from a start cell to get
 * distances and paths to every other cell. Each cell is a Vertex with weight-1 edges to its
 * in-grid neighbours, and a cell's own weight is added whenever a path enters it. closeSpace
 * passes 100 to setWeight, and findMax, getMaxPoint and isOpen treat values of 100 or more as
 * blocked. setStart must run before getDistance, setEnd, findMax or getMaxPoint, because it resets
 * and then fills minDistance and previous. The grid is static, so every instance shares the grid
 * built last.
 */
package com.garvonex.utils;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Uses the dijkstra algorithm to find paths
 */
public class PathFinder {
	private static Vertex[][] vGrid;
	private int SIZE = 7;
	public PathFinder(){
		vGrid = new Vertex[SIZE][SIZE];
		buildGraph();

	}
	/**
	 * Rebuilds a fresh grid, which drops every weight and every edge changed by combine.
	 */
	public void setSize(int size){
		SIZE = size;
		vGrid = new Vertex[SIZE][SIZE];
		buildGraph();
	}

	public static void computePaths(Vertex source) {
		source.minDistance = 0.;
		PriorityQueue<Vertex> vertexQueue = new PriorityQueue<Vertex>();
		vertexQueue.add(source);

		while (!vertexQueue.isEmpty()) {
			Vertex u = vertexQueue.poll();

			// Visit each edge exiting u
			for (Edge e : u.adjacencies){
				Vertex v = e.target;
				double weight = e.weight;
				// Entering v costs the edge weight plus v's own weight, while the source's weight
				// is never counted. From a start at distance 0, an open neighbour costs 0+1+0 = 1
				// and a closed one costs 0+1+100 = 101.
				double distanceThroughU = u.minDistance + weight + v.weight;
				if (distanceThroughU < v.minDistance) {
					// PriorityQueue does not reorder an element whose key changes in place, so v
					// is taken out before its distance is lowered and then added back.
					vertexQueue.remove(v);

					v.minDistance = distanceThroughU ;
					v.previous = u;
					vertexQueue.add(v);
				}
			}
		}
	}

	/**
	 * Follows the previous links back from the target and then reverses them, so the path runs
	 * from start to target. For the start cell, or for a cell setStart never reached, the list
	 * holds only the target.
	 */
	public static List<Vertex> getShortestPathTo(Vertex target) {
		List<Vertex> path = new ArrayList<Vertex>();
		for (Vertex vertex = target; vertex != null; vertex = vertex.previous)
			path.add(vertex);

		Collections.reverse(path);
		return path;
	}
	public void buildGraph() {
		for(int i=0; i<vGrid.length; i++){
			for(int j=0; j<vGrid.length; j++){
				// setEnd reads the coordinates back from the characters at positions 1 and 2 of
				// this name, so this only works while i and j are single digits (SIZE of 10 or
				// less).
				vGrid[i][j] = new Vertex("v"+ i + j);
			}
		}

		for(int i=0; i<vGrid.length; i++){
			for(int j=0; j<vGrid.length; j++){
				ArrayList<Edge> edgesList = new ArrayList<Edge>();
				if(i>0)
					edgesList.add(new Edge(vGrid[i-1][j], 1));
				if(i<vGrid.length-1)
					edgesList.add(new Edge(vGrid[i+1][j], 1));
				if(j>0)
					edgesList.add(new Edge(vGrid[i][j-1], 1));
				if(j<vGrid.length-1)
					edgesList.add(new Edge(vGrid[i][j+1], 1));

				vGrid[i][j].adjacencies = edgesList;
			}
		}

	}

	/**
	 * Every cell is reset first; otherwise distances and links from an earlier start would remain
	 * and block or distort the new search.
	 */
	public void setStart(int selectedX, int selectedY) {
		for(int i=0; i<vGrid.length; i++){
			for(int j=0; j<vGrid.length; j++){
				vGrid[i][j].minDistance = Double.POSITIVE_INFINITY;
				vGrid[i][j].previous = null;
			}
		}
		computePaths(vGrid[selectedX][selectedY]); // run Dijkstra
	}

	public double getDistance(int i, int j){
		return vGrid[i][j].minDistance;

	}

	public ArrayList<Point> setEnd(int i, int j) {
		List<Vertex> path = getShortestPathTo(vGrid[i][j]);
		ArrayList<Point> points = new ArrayList<Point>();
		for(int x =0; x<path.size(); x++){
			int xx = Integer.parseInt(path.get(x).name.substring(1,2));
			int yy = Integer.parseInt(path.get(x).name.substring(2,3));
			points.add(new Point(xx,yy));
		}
		return points;
	}
	public void closeSpace(int x, int y){
		if(x<SIZE&& y<SIZE&&x>=0&&y>=0)
			vGrid[x][y].setWeight(100);
	}
	public void openSpace(int x, int y){
		if(x<SIZE&& y<SIZE&&x>=0&&y>=0)
			vGrid[x][y].weight = (0.0);
	}
	public void openPaintSpace(int x, int y){
		if(x<SIZE&& y<SIZE&&x>=0&&y>=0)
			vGrid[x][y].weight = (0.0);
	}
	public double getWeight(int x, int y){
		return vGrid[x][y].weight;
	}

	/**
	 * Returns the largest distance below 100, truncated to int, among cells where bGrid is 0. It
	 * returns 0 when no such cell has a positive distance.
	 */
	public int findMax(int[][] bGrid){
		int max = 0;
		for(int i = 0; i<SIZE; i++){
			for(int j = 0; j<SIZE; j++){
				if(vGrid[i][j].minDistance < 100 && vGrid[i][j].minDistance > max && bGrid[i][j] == 0){
					max = (int)vGrid[i][j].minDistance;
				}
			}
		}
		return max;

	}
	/**
	 * Uses the same scan as findMax. The strict comparison keeps the first cell in row-major order
	 * that reaches the maximum, and the method returns (0,0) when none qualifies.
	 */
	public Point getMaxPoint(int[][] bGrid){
		int max = 0;
		int maxX = 0, maxY = 0;
		for(int i = 0; i<SIZE; i++){
			for(int j = 0; j<SIZE; j++){
				if(vGrid[i][j].minDistance < 100 && vGrid[i][j].minDistance > max && bGrid[i][j] == 0){
					max = (int)vGrid[i][j].minDistance;
					maxX = i;
					maxY = j;
				}
			}
		}
		return new Point(maxX, maxY);

	}
	/**
	 * Clears every cell's weight to 0 but leaves the edges, including any changed by combine.
	 */
	public void reset() {
		for(int i = 0; i<SIZE; i++){
			for(int j = 0; j<SIZE; j++){
				openSpace(i,j);
			}
		}

	}
	/**
	 * Each neighbour of (x,y) gains an edge to (x2,y2) and has its edges to (x,y) removed, found
	 * by matching names, and the same is done the other way round. A step from a neighbour of one
	 * cell therefore lands on the other cell.
	 */
	public void combine(int x, int y, int x2, int y2){
		for(int i=0; i<vGrid[x][y].adjacencies.size(); i++){
			vGrid[x][y].adjacencies.get(i).target.adjacencies.add(new Edge(vGrid[x2][y2], 1));
			for(int j=0; j<vGrid[x][y].adjacencies.get(i).target.adjacencies.size(); j++){
				if(vGrid[x][y].adjacencies.get(i).target.adjacencies.get(j).target.name.compareTo(vGrid[x][y].name) == 0){
					vGrid[x][y].adjacencies.get(i).target.adjacencies.remove(j);
				}
			}
		}
		for(int i=0; i<vGrid[x2][y2].adjacencies.size(); i++){
			vGrid[x2][y2].adjacencies.get(i).target.adjacencies.add(new Edge(vGrid[x][y], 1));
			for(int j=0; j<vGrid[x2][y2].adjacencies.get(i).target.adjacencies.size(); j++){
				if(vGrid[x2][y2].adjacencies.get(i).target.adjacencies.get(j).target.name.compareTo(vGrid[x2][y2].name) == 0){
					vGrid[x2][y2].adjacencies.get(i).target.adjacencies.remove(j);
				}
			}
		}
	}
	public boolean isOpen(int i, int j) {
		return vGrid[i][j].weight < 100;
	}
}
