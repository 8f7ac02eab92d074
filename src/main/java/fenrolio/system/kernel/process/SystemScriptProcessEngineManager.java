/*
 * Builds and shows the Engine Information window at once, with version, revision and a drive-speed
 * line that starts at 0 and is updated through setDriveLabel. The speed text comes from
 * SystemScriptProcess. Closing by the user or by disposeResource clears the frame reference, which
 * getFrame callers can test.
 */
package fenrolio.system.kernel.process;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

import fenrolio.process.ScriptProcessor;

/**
 *<p>
 * 「 Engine Information 」のウィンドウです。実行基盤のバージョンと、エンジンの動作速度（ DRIVE ）を表示します。
 *</p>
 **/
public class SystemScriptProcessEngineManager {

	private JFrame frame;
	private JLabel driveLabel;

	public SystemScriptProcessEngineManager(){
		Font font = new Font("Dialog", Font.BOLD, 16);
		frame = new JFrame("Engine Information - VCSSL " + ScriptProcessor.SCRIPT_VERSION);
		frame.setBounds(100, 100, 420, 160);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().setLayout(new GridLayout(3, 1));
		JLabel versionLabel = new JLabel(" VERSION " + ScriptProcessor.SCRIPT_VERSION);
		JLabel revisionLabel = new JLabel(" REVISION " + ScriptProcessor.SCRIPT_REVISION);
		driveLabel = new JLabel(" DRIVE " + getDriveSpeedString(0));
		versionLabel.setFont(font);
		revisionLabel.setFont(font);
		driveLabel.setFont(font);
		frame.getContentPane().add(versionLabel);
		frame.getContentPane().add(revisionLabel);
		frame.getContentPane().add(driveLabel);
		// windowClosed runs after disposal, both for the user's close, since the close operation
		// disposes, and for disposeResource.
		frame.addWindowListener(new WindowAdapter(){
			public void windowClosed(WindowEvent e){
				frame = null;
			}
		});
		frame.setVisible(true);
	}

	/**
	 * ウィンドウを返します。ユーザーが閉じた後は null を返します。
	 **/
	public JFrame getFrame(){
		return frame;
	}

	public void setDriveLabel(long speed){
		driveLabel.setText(" DRIVE " + getDriveSpeedString(speed));
	}

	public static String getDriveSpeedString(long speed){
		return SystemScriptProcess.getDriveSpeedString(speed);
	}

	public void disposeResource(){
		if(frame != null) frame.dispose();
		// Cleared here too, since windowClosed arrives later on the event thread; getFrame then
		// returns null at once.
		frame = null;
	}
}
