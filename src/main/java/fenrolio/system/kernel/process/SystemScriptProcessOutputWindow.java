/*
 * Collects output lines in a read-only text area of a frame that stays hidden until
 * setVisible(true). Each unit becomes one line, e.g. a variable x of type int holding 3 gives "x :
 * int : 3", and an unnamed int[] of 1 and 2 gives "int[] : {1, 2}".
 */
package fenrolio.system.kernel.process;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import fenrolio.process.ProcessOutputListener;
import fenrolio.process.unit.ProcessUnit;

/**
 *<p>
 * スクリプト関数 output(...) の出力を表示するウィンドウです。値ごとに、名前（変数の場合）・型・値を 1 行に表示します。
 *</p>
 **/
public class SystemScriptProcessOutputWindow implements ProcessOutputListener {

	private JFrame frame;
	private JTextArea textArea;

	public SystemScriptProcessOutputWindow(){
		frame = new JFrame("OUTPUT");
		frame.setBounds(120, 120, 480, 320);
		// The close button only hides the frame and, unlike setVisible(false), keeps the text.
		frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(new Font("Dialog", Font.PLAIN, 16));
		frame.getContentPane().add(new JScrollPane(textArea));
	}

	public void output(ProcessUnit[] units){
		String newLine = System.getProperty("line.separator");
		for(ProcessUnit unit : units){
			String name = unit.getName() == null ? "" : unit.getName() + " : ";
			textArea.append(name + unit.getType() + " : " + unit.getValueString() + newLine);
		}
	}

	/**
	 * 隠すときは表示した値を消し、次の実行ではその実行の値だけを表示します。
	 */
	public void setVisible(boolean visible){
		if(! visible) textArea.setText("");
		frame.setVisible(visible);
	}

	public void dispose(){
		frame.dispose();
	}
}
