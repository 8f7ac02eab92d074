package Runtime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *<p>
 * VCSSL コマンドライン版で、JVM のプロセスを終了させるのに使うアクション・リスナです。
 *</p>
 **/
public class RuntimeExitActionListener implements ActionListener {

	/**
	 * アクションが発生した時に JVM を終了させます。
	 * 
	 * @param e
	 *            アクション・イベント
	 **/
	public void actionPerformed(ActionEvent e) {
		// The VM always exits with status 0, whatever state the running program is in.
		System.exit(0);
	}
}
