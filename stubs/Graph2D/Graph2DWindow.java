/*
 * STAND-IN: a plain replacement for the outside plotting program "Graph2D", which no registry serves.
 * It offers only the members this runtime calls: a window that plots lines of "x y" as points joined by a line.
 */
package Graph2D;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Graph2DWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final int MARGIN = 40;

	private ArrayList<double[]> points = new ArrayList<double[]>();

	public Graph2DWindow(){
		setTitle("Graph2D");
		setBounds(100, 100, 640, 480);
		getContentPane().add(new JPanel(){
			private static final long serialVersionUID = 1L;
			protected void paintComponent(Graphics g){
				super.paintComponent(g);
				paintPoints(g, getWidth(), getHeight());
			}
		});
		setVisible(true);
	}

	/**
	 * Plots the lines of the text that hold two numbers (x y, separated by tabs or spaces); other lines are skipped.
	 * The option string is not used by this stand-in.
	 **/
	public void plotVertexString(String text, String option){
		plot(readVertices(text, 2));
	}

	/**
	 * Reads the lines of the text that hold exactly the given count of numbers.
	 **/
	protected static ArrayList<double[]> readVertices(String text, int count){
		ArrayList<double[]> vertices = new ArrayList<double[]>();
		for(String line : text.split("\r?\n")){
			String[] words = line.trim().split("[ \t]+");
			if(words.length != count) continue;
			try{
				double[] vertex = new double[count];
				for(int i=0; i<count; i++) vertex[i] = Double.parseDouble(words[i]);
				vertices.add(vertex);
			}catch(NumberFormatException nfe){
			}
		}
		return vertices;
	}

	/**
	 * Shows the given (x, y) points joined by a line, scaled to the window.
	 **/
	protected void plot(ArrayList<double[]> points){
		this.points = points;
		repaint();
	}

	private void paintPoints(Graphics g, int width, int height){
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.GRAY);
		g.drawRect(MARGIN, MARGIN, width - 2 * MARGIN, height - 2 * MARGIN);
		if(points.isEmpty()) return;
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for(double[] point : points){
			minX = Math.min(minX, point[0]);
			maxX = Math.max(maxX, point[0]);
			minY = Math.min(minY, point[1]);
			maxY = Math.max(maxY, point[1]);
		}
		double scaleX = (width - 2 * MARGIN) / (maxX == minX ? 1.0 : maxX - minX);
		double scaleY = (height - 2 * MARGIN) / (maxY == minY ? 1.0 : maxY - minY);
		g.setColor(Color.BLUE);
		int lastX = 0, lastY = 0;
		for(int i=0; i<points.size(); i++){
			int x = MARGIN + (int)((points.get(i)[0] - minX) * scaleX);
			int y = height - MARGIN - (int)((points.get(i)[1] - minY) * scaleY);
			g.fillOval(x - 3, y - 3, 6, 6);
			if(0 < i) g.drawLine(lastX, lastY, x, y);
			lastX = x;
			lastY = y;
		}
	}
}
