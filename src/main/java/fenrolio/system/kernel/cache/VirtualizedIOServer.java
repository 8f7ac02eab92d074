/*
 * Keeps one lazily created shared instance under the class lock; dispose clears it only when
 * called on that current instance, so a later getInstance builds a new one.
 */
package fenrolio.system.kernel.cache;

/**
 *<p>
 * プロセス全体で共有される入出力サーバーです。getInstance() で共有インスタンスを取得し、dispose() で解放します。
 *</p>
 **/
public class VirtualizedIOServer {

	private static VirtualizedIOServer instance = null;

	public static synchronized VirtualizedIOServer getInstance(){
		if(instance == null) instance = new VirtualizedIOServer();
		return instance;
	}

	public void dispose(){
		synchronized(VirtualizedIOServer.class){
			if(instance == this) instance = null;
		}
	}
}
