/*
 * Starts its own daemon thread on construction, so it does not keep the VM alive, and every 100 ms
 * queues ssp.flushPrintData on the event thread until destroy is called.
 */
package fenrolio.system.kernel.process;

import java.awt.EventQueue;

/**
 *<p>
 * コンソールの表示を約 100 ms ごとに出力バッファの内容で更新するスレッドです。更新はイベントディスパッチスレッドで行います。
 *</p>
 **/
public class SystemScriptProcessThread implements Runnable {

	private static final int CLOCK = 100;

	private SystemScriptProcess ssp;
	/**
	 * Volatile so a destroy call from another thread is seen by the loop, which then ends after
	 * its current sleep.
	 */
	private volatile boolean running = true;

	public SystemScriptProcessThread(SystemScriptProcess ssp){
		this.ssp = ssp;
		Thread thread = new Thread(this, "SystemScriptProcessThread");
		thread.setDaemon(true);
		thread.start();
	}

	public void run(){
		while(running){
			EventQueue.invokeLater(ssp::flushPrintData);
			// An interrupt only cuts a sleep short; the loop keeps running until destroy.
			try{
				Thread.sleep(CLOCK);
			}catch(InterruptedException e){
			}
		}
	}

	public void destroy(){
		running = false;
	}
}
