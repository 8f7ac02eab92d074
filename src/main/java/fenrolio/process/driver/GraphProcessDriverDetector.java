package fenrolio.process.driver;

/**
 *<p>
 * グラフ・ソフトウェアが利用できるかどうかを調べます。
 *</p>
 **/
public class GraphProcessDriverDetector {

	/**
	 * Graph2D のウィンドウ・クラスを読み込める場合に true を返します。
	 **/
	public static boolean detectGraph2D(){
		try{
			Class.forName("Graph2D.Graph2DWindow");
			return true;
		}catch(ClassNotFoundException | LinkageError e){
			return false;
		}
	}

	/**
	 * Graph3D のウィンドウ・クラスを読み込める場合に true を返します。
	 **/
	public static boolean detectGraph3D(){
		try{
			Class.forName("Graph3D.Graph3DWindow");
			return true;
		}catch(ClassNotFoundException | LinkageError e){
			return false;
		}
	}
}
