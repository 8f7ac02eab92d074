/*
 * Starts a script runtime. main picks the program to run from the command-line arguments, then a
 * profile file, then a file chooser. It removes a leading "-OPERATOR" flag and passes the path and
 * any remaining arguments to execute. execute chooses a process type from the text after the last
 * dot: vcssl and txt files run as a SystemScriptProcess registered with a SystemProcessManager,
 * class and jar files use their own process classes, and any other name gets an explanatory
 * dialog. The autoExit flag travels from main into execute or executeNone, where it sets the end
 * operation or decides whether an exit-button window is shown.
 */
package Runtime;

import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import fenrolio.io.ESVNamedParameterReader;
import fenrolio.process.ScriptProcessor;
import fenrolio.system.kernel.process.SystemClassProcess;
import fenrolio.system.kernel.process.SystemCompressedClassProcess;
import fenrolio.system.kernel.process.SystemProcessManager;
import fenrolio.system.kernel.process.SystemScriptProcess;

/**
 *<p>
 * VCSSL/JAVA 実行基盤の本体クラスです。
 *</p>
 **/
public class RuntimeCore {

	/**
	 * <p>
	 * VCSSLコマンドライン版のバージョンです。
	 * </p>
	 **/
	public static String title = "VCSSL " + ScriptProcessor.SCRIPT_VERSION + "  REV " + ScriptProcessor.SCRIPT_REVISION;

	/**
	 * ここが実行基盤のメイン・メソッドです。<br>
	 * Java VM の実行時配置引数, または最初のスクリプト・プログラムをオペレーター・ユーザーが選択/指定して読み込ませる事で、実行基盤が起動して、スクリプトを実行できます。
	 **/
	public static void main(String[] args) {

		// 設定記録ファイルからプログラムを指定する //
		// Set program from profile
		File settingFile = new File("lib/");
		// A missing lib directory only triggers a warning dialog; startup continues either way.
		if (settingFile.exists() == false) {
			JOptionPane.showMessageDialog(null,
					"「 lib 」フォルダ（ディレクトリ）が見つからないため、標準ライブラリなどを読み込めない可能性があります。" + System.getProperty("line.separator")
							+ "問題を解決するには、「 lib 」フォルダを「 VCSSL.jar 」と同じ場所に配置してください。" + System.getProperty("line.separator")
							+ "\"lib\" directory is not found. Please locate \"lib\" directory in the same directory with \"VCSSL.jar\" to load standard library files.");

		}

		// Profile files are tried in this order: VCSSL_Setting.ini, bin/VCSSL_Setting.ini,
		// VCSSL_Setting.ini.txt. Only the first one that exists is read.
		settingFile = new File("VCSSL_Setting.ini");
		if (settingFile.exists() == false) {
			settingFile = new File("bin/VCSSL_Setting.ini");
		}
		if (settingFile.exists() == false) {
			settingFile = new File("VCSSL_Setting.ini.txt");
		}
		if (settingFile.exists() == true) {
			ESVNamedParameterReader reader = new ESVNamedParameterReader(settingFile);
			// The profile's PROGRAM value is used only when there are no arguments, or when the
			// sole argument is "-OPERATOR". For example, {"-OPERATOR"} with PROGRAM "a.vcssl"
			// becomes {"-OPERATOR", "a.vcssl"}. Any other explicit arguments take priority over
			// the profile.
			String string = reader.readString("PROGRAM");
			if (string != null) {
				if (args.length == 0) {
					args = new String[1];
					args[0] = string;
				}
				if (args.length == 1) {
					if (args[0].equals("-OPERATOR")) {
						args = new String[2];
						args[0] = "-OPERATOR";
						args[1] = string;
					}
				}
			}
			reader = null;
		}
		settingFile = null;

		// 実行開始（仕事に掛からせる）準備 //
		// Start execution (Set current job)
		int argsStartIndex = 0;
		// autoExit stays true unless the first argument is "-OPERATOR", which keeps the VM alive
		// after the program ends.
		boolean autoExit = true;
		// An index of 1 skips the flag in the operator branch; the other branches reset it to 0 so
		// the arguments are copied whole.
		argsStartIndex = 1;
		String[] realArgs = null;
		// realArgs is args without the operator flag. For example, {"-OPERATOR", "p.vcssl", "x"}
		// becomes {"p.vcssl", "x"}, while {"p.vcssl", "x"} is copied unchanged. "-OPERATOR" on its
		// own leaves realArgs empty, which leads to the file chooser.
		if (0 < args.length) {
			if (args[0].equals("-OPERATOR")) {
				autoExit = false;
				realArgs = new String[args.length - argsStartIndex];
				for (int i = 0; i < realArgs.length; i++) {
					realArgs[i] = args[i + argsStartIndex];
				}
			} else {
				argsStartIndex = 0;
				realArgs = new String[args.length - argsStartIndex];
				for (int i = 0; i < realArgs.length; i++) {
					realArgs[i] = args[i + argsStartIndex];
				}
			}
		} else {
			argsStartIndex = 0;
			realArgs = new String[args.length - argsStartIndex];
			for (int i = 0; i < realArgs.length; i++) {
				realArgs[i] = args[i + argsStartIndex];
			}
		}

		// The argument count chooses the path: zero opens a chooser, one runs the program with
		// null script arguments, and more passes everything after the first as script arguments.
		if (realArgs.length == 0) {
			// 実行するプログラムを選択させるファイル・ダイアログを表示
			// Display source selector dialog
			File programFile = null;
			FileDialog fileSelector = null;
			Frame ownerFrame = null;

			try {
				// If a dialog with no owner cannot be created, a small visible 100x100 frame is
				// used as the owner instead. That frame is disposed once the dialog has closed.
				fileSelector = new FileDialog((Frame) null);

			} catch (Exception exc) {
				ownerFrame = new Frame();
				ownerFrame.setBounds(0, 0, 100, 100);
				ownerFrame.setVisible(true);
				fileSelector = new FileDialog(ownerFrame);
			}
			fileSelector.setMode(FileDialog.LOAD);
			fileSelector.setTitle("実行するプログラムを選択してください - Please choose a program to run " + " - " + title);

			// For a LOAD dialog this call blocks until the user picks a file or cancels. getFile
			// then returns null on cancel.
			fileSelector.setVisible(true);
			if (fileSelector.getFile() != null) {
				programFile = new File(fileSelector.getDirectory(), fileSelector.getFile());

			} else {
				// On cancel, the dialog and any helper frame are released before setting mode
				// starts through executeNone.
				fileSelector.dispose();
				fileSelector = null;
				if (ownerFrame != null) {
					ownerFrame.setVisible(false);
					ownerFrame.dispose();
				}
				executeNone(autoExit);
				return;
			}
			// A chosen path that does not exist ends the VM at once, whatever autoExit says.
			if (programFile.exists() == false) {
				fileSelector.dispose();
				fileSelector = null;
				System.exit(0);
			}

			fileSelector.dispose();
			fileSelector = null;

			if (ownerFrame != null) {
				ownerFrame.setVisible(false);
				ownerFrame.dispose();
				ownerFrame = null;
			}

			String programFilePath = programFile.getPath();
			programFile = null;
			execute(programFilePath, null, autoExit);

		} else if (realArgs.length == 1) {
			// Only one pair of surrounding double quotes is removed, and only from the path. For
			// example, "\"my prog.vcssl\"" becomes "my prog.vcssl".
			if (realArgs[0].startsWith("\"") && realArgs[0].endsWith("\"")) {
				realArgs[0] = realArgs[0].substring(1, realArgs[0].length() - 1);

			}
			execute(realArgs[0], null, autoExit);

		} else {
			if (realArgs[0].startsWith("\"") && realArgs[0].endsWith("\"")) {
				realArgs[0] = realArgs[0].substring(1, realArgs[0].length() - 1);

			}
			String programFilePath = realArgs[0];
			// Script arguments are realArgs from index 1 onward. For example, {"p.vcssl", "1",
			// "2"} gives {"1", "2"}.
			String[] inputArgs = new String[realArgs.length - 1];
			for (int i = 0; i < inputArgs.length; i++) {
				inputArgs[i] = realArgs[i + 1];
			}
			execute(programFilePath, inputArgs, autoExit);
		}

	}

	/**
	 * 実行するプログラムがない時の設定モードを起動します。
	 * 
	 * @param autoExit
	 *            プログラムの実行が終了した後に自動的にJava VMを終了させる場合は true, 自動的に終了させない場合は false。
	 **/
	public static void executeNone(boolean autoExit) {

		SystemScriptProcess ssp = new SystemScriptProcess();

		// 新プロセス・マネージャを生成し、スクリプト・プロセスを登録 //
		// Create new process manager and register script process
		SystemProcessManager procMan = new SystemProcessManager();
		// The script process is registered with the manager before the end operation is set and
		// before anything runs.
		procMan.createScriptProcess(ssp);

		// 終了動作を設定
		if (autoExit == true) {
			procMan.setProcessEndOperation(SystemProcessManager.EXIT_ON_END);
		} else {
			procMan.setProcessEndOperation(SystemProcessManager.DISPOSE_ON_END);
		}

		// The inline script prints a blank line, a version line (with SCRIPT_LIMITED appended when
		// it is non-null), another blank line and a setting-mode banner. The last println carries
		// a line separator inside its string literal.
		String systemLine = System.getProperty("line.separator");
		String script = "";
		script += "println(\"\"); " + systemLine;
		if (ScriptProcessor.SCRIPT_LIMITED == null) {
			script += "println(\" VCSSL " + ScriptProcessor.SCRIPT_VERSION + " REV " + ScriptProcessor.SCRIPT_REVISION + "\"); " + systemLine;

		} else {
			script += "println(\" VCSSL " + ScriptProcessor.SCRIPT_VERSION + " REV " + ScriptProcessor.SCRIPT_REVISION + " / " + ScriptProcessor.SCRIPT_LIMITED
					+ "\"); " + systemLine;
		}
		script += "println(\"\"); " + systemLine;
		script += "println(\" - SETTING MODE -" + systemLine;
		script += "\"); ";

		// The inline script runs with the current directory as its base.
		ssp.executeProgram(script, new File("."));
		script = null;
		ssp = null;

	}

	/**
	 * 引数で指定されたファイルのプログラムを実行します。
	 * 
	 * @param programFilePath
	 *            実行するファイルのパスを指定します。
	 * @param scriptArgs
	 *            実行するプログラムに渡す引数を指定します。
	 * @param autoExit
	 *            プログラムの実行が終了した後に自動的にJava VMを終了させる場合は true, 自動的に終了させない場合は false。
	 **/
	public static void execute(String programFilePath, String[] scriptArgs, boolean autoExit) {

		// ファイル拡張子に応じて、実行するプロセスを判別 //
		// Choose process to execute depend on the file-extention
		String[] extentionSplits = programFilePath.split("\\.");
		// The extension is whatever follows the last dot anywhere in the path. For example,
		// "work.v2/prog" yields "v2/prog", and a path with no dot yields the whole path. Both
		// match no branch and end in the unsupported-file message. Only all-lowercase or
		// all-uppercase extensions are recognised, so "Vcssl" is rejected.
		String extention = extentionSplits[extentionSplits.length - 1];

		// スクリプトの実行 //
		// Execute script
		if (extention.equals("vcssl") || extention.equals("VCSSL") || extention.equals("txt") || extention.equals("TXT")) {
			if (extention.equals("txt") || extention.equals("TXT")) {
				String systemLine = System.getProperty("line.separator");

				String fileName = (new File(programFilePath)).getName();
				String message = "";
				message += "この" + "ファイル" + "「 " + fileName + " 」の" + "拡張子" + "は" + "「 .txt" + "（"
						+ "テキストファイル" + "）" + "」であり、" + systemLine;
				message += "VCSSLのプログラムである事を意味する" + "拡張子" + "「 .vcssl 」が付いていません。" + systemLine;
				message += "この" + "テキストファイル" + "の記述内容を、VCSSLのプログラムと解釈して実行しますか ?" + systemLine;
				message += "" + systemLine;
				message += "※ このメッセージを表示させないためには、" + "拡張子" + "を「 .vcssl 」に変更してください。" + systemLine;
				message += "※ " + "拡張子" + "を変更する方法については、" + "Webで" + "「 " + "拡張子"
						+ "  " + "変更" + " 」" + "などと検索してください。" + systemLine;
				// A .txt file runs only after this confirmation. Anything but "Yes" (choosing "No" or
				// closing the dialog) returns without running anything.
				int option = JOptionPane.showConfirmDialog(null, message, "!", JOptionPane.YES_NO_OPTION);
				if (option != JOptionPane.YES_OPTION) {
					return;
				}
				message = null;
			}

			// The setup matches executeNone: create the process, register it with a new manager,
			// then choose EXIT_ON_END or DISPOSE_ON_END.
			SystemScriptProcess ssp = new SystemScriptProcess();

			// 新プロセス・マネージャを生成し、スクリプト・プロセスを登録 //
			// Create new process manager and register script process
			SystemProcessManager procMan = new SystemProcessManager();
			procMan.createScriptProcess(ssp);

			// 終了動作を設定 1
			// Set process action at process end
			if (autoExit == true) {
				procMan.setProcessEndOperation(SystemProcessManager.EXIT_ON_END);
			} else {
				procMan.setProcessEndOperation(SystemProcessManager.DISPOSE_ON_END);
			}

			// スクリプトを実行
			// Execute script
			if (scriptArgs != null && scriptArgs.length != 0) {
				// An empty argument array is treated like null and uses the single-argument
				// execute.
				ssp.execute(programFilePath, scriptArgs);
			} else {
				ssp.execute(programFilePath);
			}
			ssp = null;
			procMan = null;

		} else if (extention.equals("class") || extention.equals("CLASS")) {

			// 終了動作を設定 2
			// Set process action at process end
			SystemClassProcess cp = null;
			// Class files get no process manager here. When autoExit is set, a small window
			// appears instead, and either its button (RuntimeExitActionListener) or its close box
			// ends the VM. With autoExit false, no window appears.
			JFrame exitFrame = null;
			if (autoExit == true) {
				exitFrame = new JFrame();
				exitFrame.setTitle("RINEARN-X");
				exitFrame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
				exitFrame.setBounds(0, 0, 200, 80);
				JButton exit = new JButton("EXIT Runtime");
				exit.setFont(new Font("Dialog", Font.BOLD, 14));
				RuntimeExitActionListener action = new RuntimeExitActionListener();
				exit.addActionListener(action);
				exitFrame.getContentPane().add(exit);
				exit.setVisible(true);
				exitFrame.setVisible(true);
				exitFrame = null;
				cp = null;
			}

			// クラスを実行
			// Execute class
			cp = new SystemClassProcess();
			if (scriptArgs != null && scriptArgs.length != 0) {
				// Non-empty arguments are passed through; otherwise the path-only overload is
				// called, as in the script branch.
				cp.execute(programFilePath, scriptArgs);

			} else {

				cp.execute(programFilePath);
			}
			cp = null;

		} else if (extention.equals("jar") || extention.equals("JAR")) {

			// 終了動作を設定 2
			// Set process action at process end
			SystemCompressedClassProcess ccp = null;
			// The jar branch repeats the class branch: an optional exit window, then a
			// SystemCompressedClassProcess.
			JFrame exitFrame = null;
			if (autoExit == true) {
				exitFrame = new JFrame();
				exitFrame.setTitle("RINEARN-X");
				exitFrame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
				exitFrame.setBounds(0, 0, 200, 80);
				JButton exit = new JButton("EXIT Runtime");
				exit.setFont(new Font("Dialog", Font.BOLD, 14));
				RuntimeExitActionListener action = new RuntimeExitActionListener();
				exit.addActionListener(action);
				exitFrame.getContentPane().add(exit);
				exit.setVisible(true);
				exitFrame.setVisible(true);
				exitFrame = null;
				ccp = null;
			}

			// Jarを実行
			// Execute jar
			ccp = new SystemCompressedClassProcess();
			if (scriptArgs != null && scriptArgs.length != 0) {
				// The argument handling is the same as for class files: null or empty arrays use
				// the path-only call.
				ccp.execute(programFilePath, scriptArgs);
			} else {
				ccp.execute(programFilePath);
			}
			ccp = null;

		} else {
			String systemLine = System.getProperty("line.separator");

			String fileName = (new File(programFilePath)).getName();
			String message = "";
			// The message uses only the file name, not the full path. With at least one dot it
			// names the rejected extension, so "prog.py" reports ".py"; otherwise it says the file
			// has no extension.
			String[] splits = fileName.split("\\.");
			if (2 <= splits.length) {
				message += "この" + "ファイル" + "「 " + fileName + " 」の" + "拡張子" + "「 ." + splits[splits.length - 1]
						+ " 」は、" + systemLine;
				message += "VCSSLランタイムで対応しているものではないため、実行できません" + systemLine;

			} else {
				message += "この" + "ファイル" + "「 " + fileName + " 」には" + "拡張子" + "がないため、実行できません。" + systemLine;
			}
			message += "VCSSLのプログラムには、" + "拡張子" + "「 .vcssl 」を付けてください。" + systemLine;
			message += "" + systemLine;
			message += "※ " + "拡張子" + "を変更する方法については、" + "Webで" + "「 " + "拡張子" +
					"  " + "変更" + " 」" + "などと検索してください。" + systemLine;
			// After the information dialog, execute returns without running anything.
			JOptionPane.showMessageDialog(null, message, "!", JOptionPane.INFORMATION_MESSAGE);
		}

	}
}
