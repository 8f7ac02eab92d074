/*
 * Holds the default 3D graph window given through setDefaultGraph, null until then.
 */
package fenrolio.process.driver;

import Graph3D.ProcessDrivenGraph3DWindow;

/**
 *<p>
 * スクリプトが使う 3D グラフのドライバです。既定のグラフ・ウィンドウを保持します。
 *</p>
 **/
public class Graph3DProcessDriver {

	private ProcessDrivenGraph3DWindow defaultGraph = null;

	public void setDefaultGraph(ProcessDrivenGraph3DWindow defaultGraph){
		this.defaultGraph = defaultGraph;
	}
}
