/*
 * STAND-IN: a plain replacement for the outside plotting program "Graph3D", which no registry serves.
 * It offers only the members this runtime calls: a window that shows lines of "x y z" in a simple oblique projection.
 */
package Graph3D;

import java.util.ArrayList;

import Graph2D.Graph2DWindow;

public class Graph3DWindow extends Graph2DWindow {

	private static final long serialVersionUID = 1L;

	public Graph3DWindow(){
		setTitle("Graph3D");
	}

	/**
	 * Plots the lines of the text that hold three numbers (x y z); other lines are skipped.
	 * Each axis is scaled to [0, 1], then x runs to the right, y into the depth and z upwards.
	 **/
	public void plotVertexString_steals(String text){
		ArrayList<double[]> vertices = readVertices(text, 3);
		double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for(double[] vertex : vertices){
			for(int i=0; i<3; i++){
				min[i] = Math.min(min[i], vertex[i]);
				max[i] = Math.max(max[i], vertex[i]);
			}
		}
		ArrayList<double[]> projected = new ArrayList<double[]>();
		for(double[] vertex : vertices){
			double[] unit = new double[3];
			for(int i=0; i<3; i++) unit[i] = max[i] == min[i] ? 0.0 : (vertex[i] - min[i]) / (max[i] - min[i]);
			projected.add(new double[]{ unit[0] + 0.5 * unit[1], unit[2] + 0.5 * unit[1] });
		}
		plot(projected);
	}
}
