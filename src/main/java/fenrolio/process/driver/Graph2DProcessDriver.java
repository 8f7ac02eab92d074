/*
 * Holds the default 2D graph window given through setDefaultGraph, null until then.
 */
package fenrolio.process.driver;

import Graph2D.ProcessDrivenGraph2DWindow;

/**
 *<p>
 * スクリプトが使う 2D グラフのドライバです。既定のグラフ・ウィンドウを保持します。
 *</p>
 **/
public class Graph2DProcessDriver {

	private ProcessDrivenGraph2DWindow defaultGraph = null;

	public void setDefaultGraph(ProcessDrivenGraph2DWindow defaultGraph){
		this.defaultGraph = defaultGraph;
	}
}
