/*
 * Receives status reports from the engine; the engine shown here calls processFunctionDecoded with
 * each source name before parsing it, and processEngineDriving with a rate in statements per
 * second.
 */
package fenrolio.process;

import java.io.File;
import java.net.URL;

/**
 *<p>
 * スクリプト・エンジンの動作状況を受け取るインターフェースです。
 *</p>
 **/
public interface ProcessEngineDriveInterface {
	public void processEngineDriving(long speed);
	public void processResetting(URL url, String[] mainArgument);
	public void processErrorDetected(ProcessErrorEvent e);
	public void processFunctionDecoded(String fileName);
	public void processProgramDecoded();
	public void processNormallyEnded();
	public void processAbnormallyEnded();
	public String processCodeUpdateRequested();
	public String processFileNameUpdateRequested();
	public File processCurrentDirectoryUpdateRequested();
}
