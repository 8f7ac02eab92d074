/*
 * Hosts one script run in a console window, or in a bare panel when no frame is wanted, and
 * answers the console calls the script engine makes. executeFile and executeProgram record what to
 * run. execute() stops the previous ScriptProcessor and decode() shows a loading banner, reloads
 * permissions and reads the library path. The program then runs either on the polling run() thread
 * or directly through execute_INTERNAL, which builds, loads and starts the processor. Engine
 * callbacks write text into printBuffer, save the permission and ini files, and pass each event on
 * to every subDriveInterface entry. The permissions live in the security checkbox items; the saved
 * file carries an ID checksum that is checked on load.
 */
package fenrolio.system.kernel.process;

import Graph2D.Graph2DWindow;
import Graph2D.ProcessDrivenGraph2DWindow;

import Graph3D.Graph3DWindow;
import Graph3D.ProcessDrivenGraph3DWindow;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.AccessControlException;
import java.util.StringTokenizer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import fenrolio.io.ESVNamedParameterReader;
import fenrolio.io.TSVVertexReader;
import fenrolio.io.TSVVertexWriter;
import fenrolio.process.ProcessEngineDriveInterface;
import fenrolio.process.ProcessErrorEvent;
import fenrolio.process.ProcessOutputListener;
import fenrolio.process.ProcessSecurity;
import fenrolio.process.ScriptProcessor;
import fenrolio.process.connection.GeneralProcessConnectionInterface;
import fenrolio.process.driver.GraphProcessDriverDetector;
import fenrolio.process.unit.ProcessUnit;
import fenrolio.system.kernel.cache.VirtualizedIOServer;

public class SystemScriptProcess implements Runnable,
ActionListener, ItemListener, MenuListener, WindowListener, MouseListener,
ProcessEngineDriveInterface, GeneralProcessConnectionInterface, KeyListener{


	/**
	 * Sleep time in milliseconds between two passes of the run() loop, so a request is picked up
	 * within about 100 ms.
	 */
	private static final int CLOCK = 100;
	public Thread thread = null;
	/**
	 * run() keeps looping while this is true; disposeResource clears it, and the thread then ends
	 * after its current sleep.
	 */
	public boolean MAIN_ROOP = true;
	/**
	 * Program URL handed from execute() to the run() thread; reload also uses it to restart a
	 * file-based program.
	 */
	public URL EXECUTION_PROGRAM_URL;
	/**
	 * Set by execute() when threadExecuting is true; run() calls execute_INTERNAL and then clears
	 * it.
	 */
	private boolean EXECUTION_REQUEST = false;
	/**
	 * Set by processResetting; run() turns it into an EXECUTION_REQUEST, so the last URL runs
	 * again.
	 */
	public boolean RESET_REQUEST = false;
	/**
	 * Value of the PROGRAM key read by loadIniFile; saveIniFile writes it back only when it is
	 * non-null.
	 */
	private String programAtIniFile = null;
	/**
	 * When false, every key handler returns at once, which also turns off the F11 reset.
	 */
	private boolean listenerEnabled = true;
	public boolean compatibilityMode = false;
	/**
	 * Chooses which componentInit branch builds the UI, so the constructors set it before
	 * systemInit and componentInit. Many methods skip frame and popup work when it is false.
	 */
	public boolean WITH_FRAME = true;
	/**
	 * createProcessor stores the inverse of this in the engine's fullDecode flag.
	 */
	public boolean fastDecodeState = false;
	/**
	 * When true, execute() only posts a request for the run() thread; when false, it runs the
	 * program on the calling thread.
	 */
	public boolean threadExecuting = true;
	/**
	 * execute_INTERNAL calls process() after ready() only when this is true; otherwise the caller
	 * must call process() itself.
	 */
	public boolean automaticProcessing = true;
	/**
	 * Relative path of the permission file; setSettingFilePath adds an "etc/" prefix when an etc
	 * directory exists.
	 */
	private String securityFilePath = "VCSSL_Security_Setting";
	private String runtimeFilePath = "VCSSL.jar";
	private String settingFileName = "VCSSL_Setting.ini";
	public static final String HEADWORD 
	= "V3294190V32041IJIJIFJSIEOfa8a8ufsfe89JIODFVSEIOJfIOE9ufOA1478318427381923748314";
	public static final String HEADDATA 
	= "NI32143i424IIWt34tqgw353y545wy45wy324WR3fRRRg13RCOAPEKCVPkopD)V)ASVKODkoSaAAxn";
	public static final String LICENSE_DIRECTORY = "./License";
	public static final String LICENSE_FILE = "./License/RINEARN_VCSSL_Runtime_License.txt";
	private SystemScriptProcessEngineManager engineManager;
	private SystemScriptProcessThread threadManager = null;
	/**
	 * Holds all console text. The widgets show it only after setTextFromCurrentBuffer or
	 * flushPrintData copies it in. decode replaces it through createBuffer.
	 */
	private StringBuffer printBuffer;
	/**
	 * Library folders from the LIBRARY key, split on ';' by decode and passed to the engine in
	 * execute_INTERNAL. It is null when no setting file or key is found.
	 */
	String[] loadLibraryPath = null;
	int fontSize = 20;
	Color fontColor = Color.white;
	Color bgColor = Color.black;
	/**
	 * Error font colour; loadIniFileSettingWindowParameterOnly sets it together with fontBootColor
	 * from FONT_COLOR2.
	 */
	private Color fontErrorColor = Color.white;
	Color fontBootColor = Color.white;
	/**
	 * Error background colour; set together with bgBootColor from BACKGROUND_COLOR2.
	 */
	private Color bgErrorColor = new Color(0,0,185,255);
	Color bgBootColor = new Color(0,0,185,255);
	public boolean ONLINE = false;
	public String onlineProgramDirectory = ".";
	public ProcessOutputListener outputListener = null;
	SystemProcessManager manager;
	/**
	 * These values belong to this class and are not JFrame's. setCloseOperation maps EXIT_ON_CLOSE
	 * to a disposing frame, and shutdown then calls System.exit.
	 */
	public static int DISPOSE_ON_CLOSE = 2;
	public static int HIDE_ON_CLOSE = 1;
	public static int EXIT_ON_CLOSE = 3;
	public int closeOperation = DISPOSE_ON_CLOSE;
	public ProcessSecurity processSecurity;
	/**
	 * Latest engine speed from processEngineDriving; exit, exitForContinue, end callbacks and
	 * errors reset it to 0.
	 */
	public long DRIVE_SPEED;
	
	
	private String EOL = System.getProperty("line.separator");

	public boolean libraryUsing = false;
	public String[] libraryCode;
	public String[] libraryName;

	/**
	 * Copied into fullScreenMenuItem while the menus are built; loadIniFile runs after that, so a
	 * FULL_SCREEN key overrides it.
	 */
	private boolean defaultFullScreenState = true;
	
	/**
	 * Listeners that get the same engine events as this object. systemInit makes a one-slot array
	 * holding null, so every loop over it skips null entries.
	 */
	public ProcessEngineDriveInterface[] subDriveInterface;
	
	public void setDefaultFullScreenState(boolean state){
		defaultFullScreenState = state;

		// ※ この時点では、「フル画面ボタン」側の状態は変更しない
	}
	/**
	 * print and println read this checkbox to decide whether to echo text to System.out, so the
	 * setting works even with no frame.
	 */
	public void setStandardOutputState(boolean on){
		this.standardOutputMenuItem.setSelected(on);
	}
	
	public void setCompatibilityMode(boolean on) {
		compatibilityMode = on;
	}
	
	/**
	 * Marks the window as not disposable before createProcessor gives it to the Graph2D driver as
	 * its default graph.
	 */
	public void setDefaultGraph2D(ProcessDrivenGraph2DWindow default_graph){
		this.defaultGraph2D = default_graph;
		this.defaultGraph2D.setDisposable(false);
	}
	
	public void setDefaultGraph3D(ProcessDrivenGraph3DWindow default_graph){
		this.defaultGraph3D = default_graph;
		this.defaultGraph3D.setDisposable(false);
	}
	
	
	/**
	 * Must be set before execute() to have an effect, because execute() reads it once to choose
	 * how the program runs.
	 */
	public void setThreadState(boolean on){
		this.threadExecuting = on;
	}
	

	/**
	 * Builds both text widgets and the scroll pane that wraps the JTextArea. Both widgets get this
	 * object's key and mouse listeners, so F11 reset and popup hiding work whichever one is shown.
	 * Nothing is added to textPanel here; the switchTo methods place the widgets.
	 */
	public void createTextPanel(){
		
		textPanel = new Panel();
		textPanel.removeKeyListener(this);
		textPanel.addKeyListener(this);
		textPanel.setVisible(true);

		textArea = new TextArea();
		textArea.setForeground(Color.WHITE);
		textArea.removeKeyListener(this);
		textArea.addKeyListener(this);
		textArea.setVisible(true);

		jTextArea = new JTextArea();
		jTextArea.setForeground(Color.WHITE);
		jTextArea.removeKeyListener(this);
		jTextArea.addKeyListener(this);
		jTextArea.setVisible(true);

		scrollPane = new JScrollPane(jTextArea);
		scrollPane.setVisible(true);
		scrollPane.removeKeyListener(this);
		scrollPane.addKeyListener(this);
		textArea.addMouseListener(this);
		jTextArea.addMouseListener(this);
		
	}

	
	/**
	 * A null libraryCode turns library mode off. Otherwise libraryName is read at the same indexes
	 * as libraryCode in execute_INTERNAL, so it must be at least as long.
	 */
	public void setLibrary(
			String[] libraryCode, String[] libraryName){
		
		if(libraryCode == null){
			this.libraryUsing = false;
			return;
		}

		this.libraryUsing = true;

		this.libraryCode = libraryCode;
		this.libraryName = libraryName;
		
	}
	
	
	public long getDriveSpeed(){
		return DRIVE_SPEED;
	}
	
	
	/**
	 * Formats the stored speed with the engine manager's helper, not with this class's own static
	 * getDriveSpeedString(long).
	 */
	public String getDriveSpeedString(){
		return SystemScriptProcessEngineManager.getDriveSpeedString(this.DRIVE_SPEED);
	}
	
	
	/**
	 * With a frame, the whole content pane is replaced by the scroll pane; without one, only the
	 * TextArea inside textPanel is swapped. The text and background are copied across so nothing
	 * visible is lost. usingJTextArea then sends append, setText and getText to the JTextArea.
	 * decode uses this view for the loading banner.
	 */
	public void switchToJTextArea(){

		if(WITH_FRAME){
			try{
				// The content pane lookup can throw NullPointerException before the frame exists;
				// that is ignored and the add below still runs.
				frame.getContentPane().removeAll();
			}catch(NullPointerException npe){}
			
			frame.getContentPane().add(scrollPane);
		}else{
			try{
				textPanel.remove(textArea);
			}catch(NullPointerException npe){}
			textPanel.add(scrollPane);
		}
		
		
		jTextArea.setText(textArea.getText());
		jTextArea.setBackground(textArea.getBackground());
		jTextArea.repaint();
		scrollPane.repaint();
		textPanel.repaint();
		if(WITH_FRAME) frame.getContentPane().repaint();

		usingJTextArea = true;
		
	}
	
	
	/**
	 * Reverse of switchToJTextArea. process() and processErrorDetected call it, so the script's
	 * output and error text appear in the AWT TextArea.
	 */
	public void switchToTextArea(){

		if(WITH_FRAME){
			try{
				frame.getContentPane().removeAll();
			}catch(NullPointerException npe){}

			frame.getContentPane().add(textArea);
		}else{
			try{
				textPanel.remove(scrollPane);
			}catch(NullPointerException npe){}
			textPanel.add(textArea);
		}

		textArea.setText(jTextArea.getText());
		textArea.setBackground(jTextArea.getBackground());
		textArea.repaint();
		textPanel.repaint();
		if(WITH_FRAME){
			frame.getContentPane().repaint();
			// Hiding and showing the content pane again makes it lay out the newly added TextArea.
			frame.getContentPane().setVisible(false);
			frame.getContentPane().setVisible(true);
		}
		
		usingJTextArea = false;
		
	}

	
	public void setBackground(Color color){
		textArea.setBackground(color);
		jTextArea.setBackground(color);
	}
	public void setForeground(Color color){
		textArea.setForeground(color);
		jTextArea.setForeground(color);
	}
	public void setFont(Font font){
		textArea.setFont(font);
		jTextArea.setFont(font);
	}
	/**
	 * Sends text to whichever widget is active. For the JTextArea the caret is moved to the end so
	 * the view scrolls to new text; any caret error is ignored.
	 */
	public void append(String data){

		if(usingJTextArea){
			jTextArea.append(data);
			try{
				jTextArea.setCaretPosition(jTextArea.getText().length());
			}catch(Exception e){
			}
		}else{
			textArea.append(data);
		}
		
	}

	/**
	 * A position beyond the current text makes the widget throw; that exception is dropped and the
	 * caret stays where it was.
	 */
	public void setCaretPosition(int length){
		
		if(usingJTextArea){
			try{
				jTextArea.setCaretPosition(length);
			}catch(Exception e){}
		}else{
			try{
				textArea.setCaretPosition(length);
			}catch(Exception e){}
		}
		
	}
	

	/**
	 * Writes only to the active widget. A null widget, for example textArea after disposeResource,
	 * is skipped without an error.
	 */
	public void setText(String data){
		if(usingJTextArea){
			if(jTextArea != null) jTextArea.setText(data);
		}else{
			if(textArea != null) textArea.setText(data);
		}
	}
	
	

	
	/**
	 * Returns "" when the active widget is null, so plotting and saving after disposal get an
	 * empty text instead of an exception.
	 */
	public String getText(){
		if(usingJTextArea){
			if(jTextArea == null) return "";
			return jTextArea.getText();
		}else{
			if(textArea == null) return "";
			return textArea.getText();
		}
	}

	
	public void setOnlineProgramDirectory(String directory){
		ONLINE = true;
		onlineProgramDirectory = directory;
	}
	
	
	/**
	 * Each constructor calls this once before anything reads securityFilePath. A second call would
	 * add another "etc/" prefix.
	 */
	public void setSettingFilePath(){
		try{
			File settingDirectory = new File("etc");
			if(settingDirectory.exists() && settingDirectory.isDirectory()){
				securityFilePath = "etc/" + securityFilePath;
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * The order matters: systemInit creates the security checkboxes that componentInit_WITH_FRAME
	 * adds to its menus.
	 */
	public SystemScriptProcess(){
		setSettingFilePath();
		systemInit();		
		componentInit();
	}
	public SystemScriptProcess(boolean windowVisible){
		setSettingFilePath();
		WITH_FRAME = windowVisible;
		systemInit();
		componentInit();
	}
	/**
	 * Builds the UI and starts the given file at once; with threadExecuting true, the run itself
	 * happens on the run() thread.
	 */
	public SystemScriptProcess(String file){
		setSettingFilePath();
		systemInit();		
		componentInit();
		this.executeFile(file);
	}
	public SystemScriptProcess(String file, boolean windowVisible){
		setSettingFilePath();
		WITH_FRAME = windowVisible;
		systemInit();
		componentInit();
		this.executeFile(file);
	}
	
	public void setFastDecode(boolean on){
		fastDecodeState = on;
	}
	
	public TextArea getTextArea(){
		return textArea;
	}
	
	public JTextArea getJTextArea(){
		return jTextArea;
	}

	/**
	 * ScriptProcess全体のAWTコンポーネントを内部に持つ Panel を返します。
	 * これをフレームにaddするなどして表示してください。
	 * setVisibleや、removeKeyListener, addKeyListenerなどもこのPanelに対して
	 * みな実行可能です。
	 */
	public Panel getTextPanel(){
		return textPanel;
	}
	
	public void setTextPanel(Panel panel){
		textPanel = panel;
	}
	
	
	/**
	 * Only the AWT TextArea gets or loses the listener; the JTextArea and scroll pane keep their
	 * listeners.
	 */
	public void removeKeyListener(KeyListener listener){
		textArea.removeKeyListener(listener);
	}
		
	public void addKeyListener(KeyListener listener){
		textArea.addKeyListener(listener);
	}
	
	/**
	 * Despite the name, sets the bounds of the two text widgets, not of textPanel.
	 */
	public void setTextPanelBounds(Rectangle bounds){
		textArea.setBounds(bounds);
		jTextArea.setBounds(bounds);
	}
	
	public void setTextAreaBounds(int x, int y, int width, int height){
		textArea.setBounds(x, y, width, height);
		jTextArea.setBounds(x, y, width, height);
		scrollPane.setBounds(x, y, width, height);
	}
	
	public void repaintTextPanel(){
		textArea.repaint();
		jTextArea.repaint();
		scrollPane.repaint();
	}
	
	/**
	 * Calls frame methods, so with WITH_FRAME set it needs componentInit to have built the frame
	 * already. EXIT_ON_CLOSE also maps to JFrame.DISPOSE_ON_CLOSE, because the process exit
	 * happens in shutdown.
	 */
	public void setCloseOperation(int closeOperation){
		this.closeOperation = closeOperation;
		if(WITH_FRAME){
			if(this.closeOperation == DISPOSE_ON_CLOSE || this.closeOperation == EXIT_ON_CLOSE){
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			}
			if(this.closeOperation == HIDE_ON_CLOSE){
				frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			}
		}
	}
	
	public void execute(String file){
		executeFile(file);
	}
	
	public void execute(String file, String[] mainArgument){
		executeFile(file, mainArgument);
	}

	/**
	 * The null check means only one run() loop is started however many times this is called.
	 */
	public void start(){
		if(thread==null){
			thread=new Thread(this);
			thread.start();
		}
	}

	public ScriptProcessor getProcessor(){
		return this.processor;
	}
	
	/**
	 * Marks a file program with no arguments. For DISPOSE and EXIT modes, componentInit rebuilds
	 * the frame if a finished run disposed it; it returns at once while a frame still exists.
	 */
	public void executeFile(String newFile){
		loadFile = true;
		mainArgument = new String[0];
		file =new File(newFile);
		filePath = file.getPath();
		fileName = file.getName();
		if(closeOperation == DISPOSE_ON_CLOSE || closeOperation == EXIT_ON_CLOSE)componentInit();
		execute();
	}
	public void executeFile(String newFile, String[] mainArgument){
		loadFile = true;
		this.mainArgument = mainArgument;
		file =new File(newFile);
		filePath = file.getPath();
		fileName = file.getName();
		if(closeOperation == DISPOSE_ON_CLOSE || closeOperation == EXIT_ON_CLOSE) componentInit();
		execute();
	}
	/**
	 * Runs source text instead of a file; currentDirectory is stored in the file field, and the
	 * name defaults to "UNKNOWN_PROGRAM".
	 */
	public void executeProgram(String code, File currentDirectory){
		executeProgram(code, currentDirectory, "UNKNOWN_PROGRAM");
	}
	public void executeProgram(String code, File currentDirectory, String fileName){
		loadFile = false;
		this.code = code;
		mainArgument = new String[0];
		this.file = currentDirectory;
		filePath = file.getPath();
		this.fileName = fileName;
		if(closeOperation == DISPOSE_ON_CLOSE || closeOperation == EXIT_ON_CLOSE)componentInit();
		execute();
	}
	public void executeProgram(String code, File currentDirectory, String fileName, String[] mainArgument){
		loadFile = false;
		this.code = code;
		this.mainArgument = mainArgument;
		this.file = currentDirectory;
		filePath = file.getPath();
		this.fileName = fileName;
		if(closeOperation == DISPOSE_ON_CLOSE || closeOperation == EXIT_ON_CLOSE)componentInit();
		execute();
	}
	public void executeProgram(String code, String[] mainArgument){
		executeProgram(code, new File("."), "UNKNOWN_PROGRAM", mainArgument);
	}
	

	/**
	 * Sets the title, stops any running processor, turns a file path into a URL, shows the loading
	 * banner through decode, and then either posts the URL to run() or runs it here.
	 */
	public void execute(){
		
		if(this.frame != null) {
			if(ScriptProcessor.SCRIPT_LIMITED == null) frame.setTitle(fileName + " - VCSSL Console " 
					+ ScriptProcessor.SCRIPT_VERSION + "  REV " + ScriptProcessor.SCRIPT_REVISION);
			else frame.setTitle(fileName + " - VCSSL Console " + ScriptProcessor.SCRIPT_VERSION + "  REV " 
						+ ScriptProcessor.SCRIPT_REVISION + " / " + ScriptProcessor.SCRIPT_LIMITED);
		} 
			
		this.DRIVE_SPEED = 200000000;
		
		String newLine = System.getProperty("line.separator");
		// Stops the previous run and disposes its processor, so the later createProcessor starts
		// fresh. exit wraps clear() because printBuffer is null before the first decode.
		this.exit();		
		URL url = null;
		if(loadFile){
			String filePath=this.file.getPath();
			file=new File(filePath);
			try{
				url = file.toURI().toURL();
			}catch(AccessControlException e){
				// Used when file access is denied: the path is looked up as a class-loader
				// resource instead, and the result may be null.
				url = this.getClass().getClassLoader().getResource(file.getPath());
			}catch(MalformedURLException mue){
				// On a malformed URL, the message is appended and the method returns before
				// decode, so no banner is shown and nothing runs.
				this.append("DECODE ERROR" + newLine);
				this.append(newLine);
				this.append("プログラム「 " + file.getName() + " 」にアクセスできませんでした。" + newLine);
				this.append("" + newLine);
				return;
			}
		}
		
		
		
		decode(url);
		
		if(this.threadExecuting){
			this.EXECUTION_PROGRAM_URL = url;
			this.EXECUTION_REQUEST = true;
		}else this.execute_INTERNAL(url);	
	}

	/**
	 * F11 and the Reset label both come here. File programs restart through processResetting with
	 * the saved URL. For source programs, a later subDriveInterface entry overrides an earlier
	 * one: if entries 1 and 2 both return code, entry 2's code, directory and name are used.
	 * Otherwise the current code runs again.
	 */
	void reload(){
		if(loadFile){
			this.processResetting(this.EXECUTION_PROGRAM_URL, this.mainArgument);
		}else{
			this.exitForContinue();
			this.DRIVE_SPEED = 0;
			
			String updatedCode = this.code;
			File updatedDirectory = this.file;
			String updatedName = this.fileName;
			
			
			for(int i=0; i<subDriveInterface.length; i++){
				ProcessEngineDriveInterface driveInterface = subDriveInterface[i];
				if(driveInterface != null){
					if(driveInterface.processCodeUpdateRequested() != null){
						updatedCode = driveInterface.processCodeUpdateRequested();
						updatedDirectory = driveInterface.processCurrentDirectoryUpdateRequested();
						updatedName = driveInterface.processFileNameUpdateRequested();
					}
				}
			}
			
			this.code = updatedCode;
			mainArgument = new String[0];
			
			this.file = updatedDirectory;
			filePath = this.file.getPath();
			fileName = updatedName;
			
			if(closeOperation == DISPOSE_ON_CLOSE || closeOperation == EXIT_ON_CLOSE)componentInit();
			execute();
		}
	}

	/**
	 * Shows "Closing..." in the boot colours, hides the output window, and stops the processor.
	 * Its resources are disposed only in DISPOSE and EXIT modes. " - EXIT -" goes into the buffer
	 * but appears only at the next flush.
	 */
	public void exit(){
		
		try{ clear(); }catch(Exception e){}
		if(WITH_FRAME){
			this.setBackground(bgBootColor);
			this.setForeground(fontBootColor);
			if(processor!=null)textArea.setText("\n   Closing...");
		}
		
		if(this.outputListener!= null) this.outputListener.setVisible(false);
		
		if(processor != null){
			processor.exit();
			if(this.processor != null && 
					(closeOperation == DISPOSE_ON_CLOSE || closeOperation == EXIT_ON_CLOSE)
					) processor.disposeResource();
			processor = null;
			
			if(WITH_FRAME){
				this.clear();
				pushBuffer("\n - EXIT -");
			}
		}
		
		DRIVE_SPEED = 0;
	}

	/**
	 * Stops the run without touching the display. processNormallyEndedEnabled is false while the
	 * processor stops, so a normal-end callback fired then returns early instead of saving
	 * settings and disposing this window.
	 */
	public void exitForContinue(){
		
		try{ clear(); }catch(Exception e){}
		
		if(this.outputListener!= null) this.outputListener.setVisible(false);
		if(processor != null){
			this.processNormallyEndedEnabled = false;
			processor.exit();
			if(this.processor != null && 
					(closeOperation == DISPOSE_ON_CLOSE || closeOperation == EXIT_ON_CLOSE)
					) processor.disposeResource();
			processor = null;
			this.processNormallyEndedEnabled = true;
		}
		DRIVE_SPEED = 0;
	}
	
	private boolean firstLaunch = true;


	/**
	 * Creates the processor when none exists (decode has just disposed the old one) and wires in
	 * the library path and output window. It then loads either the URL or the source text, applies
	 * compatibility mode, calls ready(), and optionally starts the run.
	 */
	private void execute_INTERNAL(URL url){
		

		if(processor==null) {
			this.createProcessor();

			// 初回起動時はフレームを一時的に最前面に出す
			if(firstLaunch
					&& !fullScreenMenuItem.isSelected()
					&& WITH_FRAME && this.frame != null) {
				this.frame.setAlwaysOnTop(true);
				try{Thread.sleep(1);}catch(InterruptedException ie){}
				this.frame.setAlwaysOnTop(false);
			}
		}
		
		

		
		firstLaunch = false;
		
		
		jTextArea.repaint();
		scrollPane.repaint();
		if(WITH_FRAME) this.frame.getContentPane().repaint();
		
		// Created once here; decode destroys it and sets it to null before each run, so a new one
		// is made every time.
		if(threadManager == null) threadManager = new SystemScriptProcessThread(this);

		
		// 外部ライブラリ読み込みパスをセット
		this.processor.getProcessEngine().setLibraryPath(loadLibraryPath);
		
		
		
		// The output window is created once and reused across runs; exit and exitForContinue only
		// hide it.
		if(this.outputListener == null) this.outputListener = new SystemScriptProcessOutputWindow();
		
		
		this.processor.getProcessEngine().setProcessOutputListener(this.outputListener);
		
		
		String fileName;
		
		if(loadFile){
			this.processor.load(url);
		}else{
			fileName = this.fileName; 
			// The program name is cut at the first dot, so "demo.v1.txt" becomes "demo".
			int dotIndex = 0;
			if(0 <= (dotIndex = fileName.indexOf("."))){
				fileName = fileName.substring(0, dotIndex);
			}
			// The main code is added after the library codes. With two libraries, the arrays have
			// length 3 and this.code sits at index 2 under the trimmed name.
			if(libraryUsing){
				String[] newLibraryCode = new String[this.libraryCode.length+1];
				String[] newLibraryName = new String[this.libraryCode.length+1];
				
				for(int i=0; i<libraryCode.length; i++){
					newLibraryCode[i] = libraryCode[i];
					newLibraryName[i] = libraryName[i];
				}
				
				newLibraryCode[libraryCode.length] = this.code;
				newLibraryName[libraryCode.length] = fileName;
				
				this.processor.load(newLibraryCode, this.file, newLibraryName);
			}else{
				this.processor.load(this.code, this.file, fileName);
			}
			
		}
		this.processor.getProcessEngine().setCompatibilityMode(this.compatibilityMode);
		this.processor.ready();
		
		if(automaticProcessing) this.process();
		
		
		
	}
	
	
	public ProcessSecurity getProcessSecurity(){
		return this.processSecurity;
	}
	
	
	/**
	 * Returns at once if loading left errors. Otherwise it empties the buffer and the widgets,
	 * switches to the run colours and the TextArea, and starts the program with mainArgument.
	 * hasError is checked again after the UI steps, and the run is skipped if it became true
	 * meanwhile.
	 */
	public void process(){
		
		if(processor!=null){
			
			if(processor.hasError() == true){return;}

			printBuffer.delete(0, printBuffer.length());
			setText("");
			setBackground(bgColor);
			setForeground(fontColor);
			switchToTextArea();
			if(processor.hasError() == true) return;
			clear();
			if(processor.hasError() == true) return; 

			this.processor.process(this.mainArgument);
			if(this.textArea != null) this.textArea.requestFocusInWindow();
		}
		
		
	}
	
	
	/**
	 * Set to true by run() after each requested execution finishes.
	 */
	private boolean processEnded = false;

	// 設定ファイルの文字コード
	static final String SETTING_FILE_ENCODING = "Shift_JIS";

	int pushBufferN;
	int pushBufferCapacity;
	
	
	public boolean isProcessEnded(){
		return processEnded;
	}
	public void setProcessEnded(boolean ended){
		this.processEnded = ended;
	}


	
	/**
	 * Polling loop on the thread made by start(). A reset is checked before an execution request,
	 * so a reset posted in the same pass still leads to one execution within that pass. After each
	 * execution processEnded becomes true.
	 */
	public void run() {
		while(MAIN_ROOP == true){
			
			if(RESET_REQUEST == true){
				RESET_REQUEST = false;
				EXECUTION_REQUEST = true;
			}

			if(EXECUTION_REQUEST == true){
				execute_INTERNAL(EXECUTION_PROGRAM_URL);
				EXECUTION_REQUEST = false;
				processEnded = true;
			}
			
			
			
			try{
				Thread.sleep(CLOCK);
			}catch(InterruptedException e){
			}
		}
	}
	
	public String getInfomationLine(String headerLine, long mainSettingFileLastLaunchDate, File licenseDirectory, long launchDate){
		// smallPattern adds up String.hashCode of each whitespace-separated token until the first
		// token starting with "ID=". For "A=1 B=2 ID=5" it is hash("A=1")+hash("B=2"), so a
		// trailing ID line does not change the sum.
		int smallPattern = 0;
		String token;
		StringTokenizer tokenizer = new StringTokenizer(headerLine);
		while(tokenizer.hasMoreTokens()){
			token = tokenizer.nextToken();
			if(token.startsWith("ID=")) break;
			smallPattern += token.hashCode();
		}
		licenseDirectory.getAbsolutePath();
		try{
			// Side effect: this replaces the filePath field with the canonical path of the given
			// file; if that fails, the old filePath is used below.
			this.filePath = licenseDirectory.getCanonicalPath();
		}catch(IOException ie){}
		int[] deviceArrayA = new int[this.filePath.toCharArray().length];
		char[] dvcharA = this.filePath.toCharArray();
		for(int i=0; i<deviceArrayA.length; i++){
			deviceArrayA[i] = ("div" + dvcharA[i] + mainSettingFileLastLaunchDate).hashCode();
		}
		int[] deviceArrayB = new int[("" + mainSettingFileLastLaunchDate).toCharArray().length];
		char[] dvcharB = ("" + mainSettingFileLastLaunchDate).toCharArray();
		for(int i=0; i<deviceArrayB.length; i++){
			deviceArrayB[i] = ("grad" + dvcharB[i] + this.filePath).hashCode();
		}

		// gradate adds one hash per character of the path and one per digit of the timestamp as a
		// long, so renaming or moving the file, or changing its timestamp, changes every value
		// derived below.
		long gradate = 0;
		for(int i=0; i<deviceArrayB.length; i++){
			gradate += deviceArrayB[i];
		}
		for(int i=0; i<deviceArrayA.length; i++){
			gradate += deviceArrayA[i];
		}
		int driveA = ("r34d" + gradate + "ko12").hashCode();
		int driveB = ("fdojEDfEoa" + launchDate).hashCode();
		int drive = driveA + driveB + smallPattern;
		int productA = (gradate + "kot" + "00-03" + smallPattern + ScriptProcessor.SCRIPT_VERSION).hashCode();
		int productB = (("kow" + "032" + gradate + smallPattern % 3).hashCode()) + smallPattern + (launchDate + 11 + "afkopkwep4f").hashCode();
		int productC = ((gradate + smallPattern % 7 + "34lp" + "56" + "@").hashCode()) + ScriptProcessor.SCRIPT_VERSION.hashCode();
		int productD = ("vmode" + "34" + "zr" + "0" + gradate + (ScriptProcessor.SCRIPT_VERSION.hashCode()+11) + smallPattern).hashCode();
		int productE = ((gradate + "lzt" + smallPattern % 11).hashCode()) + ((launchDate*17) + "fdfewf" + "wfly").hashCode() + ScriptProcessor.SCRIPT_REVISION.hashCode();
		int productF = (("KFO" + "#P" + gradate).hashCode()) + smallPattern;
		int productG = (smallPattern % 5 + gradate + ScriptProcessor.SCRIPT_REVISION.hashCode()*17 + "vkopwvkakopg2103-t" + "iK)WF)").hashCode();
		int productH = (smallPattern % 37 + "wae" + "d" + gradate + ScriptProcessor.SCRIPT_VERSION.hashCode()*7 + ("" + gradate).hashCode() + smallPattern*22).hashCode();
		int productI = ((("FIEJO" + "w213" + "12" + "po" + gradate + smallPattern % 31).hashCode()) + smallPattern);
		int productJ = ((gradate + "KPE" + "agGMF" + "REIO" + "f24") + smallPattern + (launchDate*11) + ScriptProcessor.SCRIPT_REVISION.hashCode()).hashCode();
		int productK = (smallPattern % 1061 + gradate + "KFP" + "O`" + "ESF+EFp.ewf").hashCode();
		int productL = (smallPattern % 51 + "KFO,.>GFESPF" + ",psdl" + "v" + "," + gradate + "FEK" + "O" + "fe" + "/" + "wf" + "@" + "ew[").hashCode();
		int productM = ((gradate + "KE" + "FO`" + "P,v " + "olp;" + "we:2" + smallPattern % 67 + (ScriptProcessor.SCRIPT_VERSION.hashCode()+3)).hashCode()) + ScriptProcessor.SCRIPT_LIMITED.hashCode(); 
		int productN = (smallPattern % 521 + "K" + "<" + "F" + "OP" + "E<<" + gradate + "KLF" + "PV" + "`" + "E" + smallPattern % 3213).hashCode();
		int productO = (gradate + "()'SY" + "U" + "D" + "FE" + "gevf" + "j" + smallPattern).hashCode();
		// Returns 16 int hashes joined by ':', from the same inputs as the verification code; the
		// int sums and products may wrap on overflow.
		String product = drive + ":" + productA
				+ ":" + productB + ":" + productC + ":" + productD + ":" + productE + ":" + productF + ":" + productG + ":" + productH + ":" + productI + ":"
				+ productJ + ":" + productK + ":" + productL + ":" + productM + ":" + productN + ":" + productO;
		
		return "" + product;
	}

	// セキュリティ設定ファイルの検証用コードを計算する
	public int getInfomationLineCode(String headerLine, long mainSettingFileLastLaunchDate, File licenseDirectory, long launchDate, long licenseCreationDate){
		// Builds smallPattern and gradate the same way as getInfomationLine, with
		// licenseCreationDate also mixed into several terms. Tokens stop at "ID=", so the header
		// written before the ID line and the whole file read back give the same sum as long as the
		// ID line comes last.
		int smallPattern = 0;
		String token;
		StringTokenizer tokenizer = new StringTokenizer(headerLine);
		while(tokenizer.hasMoreTokens()){
			token = tokenizer.nextToken();
			if(token.startsWith("ID=")) break;
			smallPattern += token.hashCode();
		}
		licenseDirectory.getAbsolutePath();
		try{
			this.filePath = licenseDirectory.getCanonicalPath();
		}catch(IOException ie){}
		int[] deviceArrayA = new int[this.filePath.toCharArray().length];
		char[] dvcharA = this.filePath.toCharArray();
		for(int i=0; i<deviceArrayA.length; i++){
			deviceArrayA[i] = ("div" + dvcharA[i] + mainSettingFileLastLaunchDate).hashCode();
		}
		int[] deviceArrayB = new int[("" + mainSettingFileLastLaunchDate).toCharArray().length];
		char[] dvcharB = ("" + mainSettingFileLastLaunchDate).toCharArray();
		for(int i=0; i<deviceArrayB.length; i++){
			deviceArrayB[i] = ("grad" + dvcharB[i] + this.filePath).hashCode();
		}

		long gradate = 0;
		for(int i=0; i<deviceArrayB.length; i++){
			gradate += deviceArrayB[i];
		}
		for(int i=0; i<deviceArrayA.length; i++){
			gradate += deviceArrayA[i];
		}
		int driveA = ("r34d" + gradate + "ko12").hashCode();
		int driveB = ("fdojigoa" + launchDate).hashCode();
		int drive = driveA + driveB + smallPattern;
		int productA = (gradate + "kot" + "00-03" + smallPattern + licenseCreationDate + ScriptProcessor.SCRIPT_VERSION).hashCode();
		int productB = (("kow" + "032" + gradate + smallPattern % 3).hashCode()) + smallPattern + (launchDate + 11 + "afkopkwep4f").hashCode();
		int productC = ((gradate + smallPattern % 7 + licenseCreationDate + "34lp" + "56" + "@").hashCode()) + ScriptProcessor.SCRIPT_VERSION.hashCode();
		int productD = ("vmode" + "34" + "zr" + "0" + gradate + (ScriptProcessor.SCRIPT_VERSION.hashCode()+11) + smallPattern).hashCode();
		int productE = ((gradate + "lzt" + smallPattern % 11).hashCode()) + ((launchDate*17) + "fdfewf" + "wfly").hashCode() + ScriptProcessor.SCRIPT_REVISION.hashCode();
		int productF = (("KFO" + "#P" + gradate).hashCode()) + smallPattern;
		int productG = (smallPattern % 5 + gradate + ScriptProcessor.SCRIPT_REVISION.hashCode()*17 + "vkopwvkakopg2103-t" + "iK)WF)").hashCode();
		int productH = (smallPattern % 37 + "wae" + "d" + gradate + ScriptProcessor.SCRIPT_VERSION.hashCode()*7 + ("" + gradate).hashCode() + (licenseCreationDate + smallPattern*22)).hashCode();
		int productI = ((("FIEJO" + "w213" + "12" + "po" + gradate + smallPattern % 31).hashCode()) + smallPattern);
		int productJ = ((gradate + "KPE`" + "SAF" + "Dqp@" + "k3" + "wr" + "21324") + smallPattern + (licenseCreationDate + (launchDate*11)) + ScriptProcessor.SCRIPT_REVISION.hashCode()).hashCode();
		int productK = (smallPattern % 1061 + gradate + "KFP" + "O`" + "ES" + "kow" + "gp" + "egbe" + "w").hashCode();
		int productL = (smallPattern % 51 + "KFOPEp@wk12-@[p4o3lvk,p@" + "sdl" + "v" + "," + gradate + "KFEOPROws").hashCode();
		int productM = ((gradate + "KE" + "FO`" + "P,v " + "olp;" + "we:2" + smallPattern % 67 + (ScriptProcessor.SCRIPT_VERSION.hashCode()+3)).hashCode());
		int productN = (smallPattern % 521 + "K" + "<" + "F" + "OP" + "E<<" + gradate + "KLF" + "PV" + "`" + "E" + smallPattern % 3213).hashCode();
		int productO = (gradate + "()'SY" + "U" + "AVFC)uc" + "vf" + "j" + smallPattern).hashCode();
		
		// All terms are added in int arithmetic with wraparound; load compares this total, as a
		// decimal string, with the stored ID.
		int sumOfAll = 0; 

		sumOfAll += drive;
		
		sumOfAll += productA + productB;
		
		sumOfAll += productC + productD;
		
		sumOfAll += productE + productF;
		
		sumOfAll += productG + productH;
		
		sumOfAll += productI + productJ;
		
		sumOfAll += productK + productL;
		
		sumOfAll += productM + productN;
		
		sumOfAll += productO;

		return sumOfAll;
	}

	/**
	 * Writes the seven checkbox states and an ID to the permission file. The checksum inputs are
	 * the file's timestamp, its own path, the runtime jar's timestamp and the License directory's
	 * timestamp. loadProcessSecurity must see the same four values, or it rejects the file.
	 */
	public void saveProcessSecurity(){
		File file = new File(securityFilePath);
		// exists() is called only to see whether file access is denied; in that case nothing is
		// written.
		try{
			file.exists();
		}catch(AccessControlException ace){
			return;
		}catch(SecurityException se){
			return;
		}
		
		TSVVertexWriter tabSeparatedValuesWriter = new TSVVertexWriter();
		// An empty write first creates or touches the file, so its timestamp can be read and used
		// in the checksum before the real content is written.
		tabSeparatedValuesWriter.open(file, SETTING_FILE_ENCODING); 
		tabSeparatedValuesWriter.write("");
		tabSeparatedValuesWriter.close();
		// If the empty write did not create the file, there is no timestamp to use, so the method
		// stops.
		if(! file.exists()) return;
		long mainSettingFileLastLaunchDate = file.lastModified();
		long lastLaunchDate = 0;
		File licenseDirectory = new File(LICENSE_DIRECTORY);
		if(licenseDirectory.exists()){
			File licenseFile = new File(LICENSE_FILE);
			if(licenseFile.exists()){
				lastLaunchDate = licenseDirectory.lastModified();
			}
		}

		StringBuffer stringBuffer = new StringBuffer();
		String newLine = System.getProperty("line.separator");
		
		// Each line has the form NAME=ENABLED or NAME=DISABLED, in a fixed order, for example
		// "PERMISSION_READ_FILE=ENABLED".
		if(securityMenuItem_SYSTEM_COMMAND.isSelected()){
			stringBuffer.append("PERMISSION_SYSTEM_COMMAND=ENABLED");
			stringBuffer.append(newLine);
		}else{
			stringBuffer.append("PERMISSION_SYSTEM_COMMAND=DISABLED");
			stringBuffer.append(newLine);
		}
		if(securityMenuItem_CONNECT_PLUGIN.isSelected()){
			stringBuffer.append("PERMISSION_CONNECT_PLUGIN=ENABLED");
			stringBuffer.append(newLine);
		}else{
			stringBuffer.append("PERMISSION_CONNECT_PLUGIN=DISABLED");
			stringBuffer.append(newLine);
		}
		if(securityMenuItem_READ_FILE.isSelected()){
			stringBuffer.append("PERMISSION_READ_FILE=ENABLED");
			stringBuffer.append(newLine);
		}else{
			stringBuffer.append("PERMISSION_READ_FILE=DISABLED");
			stringBuffer.append(newLine);
		}
		if(securityMenuItem_WRITE_FILE.isSelected()){
			stringBuffer.append("PERMISSION_WRITE_FILE=ENABLED");
			stringBuffer.append(newLine);
		}else{
			stringBuffer.append("PERMISSION_WRITE_FILE=DISABLED");
			stringBuffer.append(newLine);
		}
		if(securityMenuItem_OVERWRITE_FILE.isSelected()){
			stringBuffer.append("PERMISSION_OVERWRITE_FILE=ENABLED");
			stringBuffer.append(newLine);
		}else{
			stringBuffer.append("PERMISSION_OVERWRITE_FILE=DISABLED");
			stringBuffer.append(newLine);
		}
		if(securityMenuItem_CHANGE_FILE.isSelected()){
			stringBuffer.append("PERMISSION_CHANGE_FILE=ENABLED");
			stringBuffer.append(newLine);
		}else{
			stringBuffer.append("PERMISSION_CHANGE_FILE=DISABLED");
			stringBuffer.append(newLine);
		}
		if(securityMenuItem_DELETE_FILE.isSelected()){
			stringBuffer.append("PERMISSION_DELETE_FILE=ENABLED");
			stringBuffer.append(newLine);
		}else{
			stringBuffer.append("PERMISSION_DELETE_FILE=DISABLED");
			stringBuffer.append(newLine);
		}
		
		File runtime = new File(runtimeFilePath);
		long runtimeCreationDate = 0;
		try{
			runtimeCreationDate = runtime.lastModified();
		}catch(Exception e){}
		
		// Here the security file itself is passed as the path input, the runtime jar's timestamp
		// as launchDate, and the License directory's timestamp as licenseCreationDate; load passes
		// the same sources.
		int id = this.getInfomationLineCode(stringBuffer.toString(), mainSettingFileLastLaunchDate, file, runtimeCreationDate, lastLaunchDate);
		stringBuffer.append("ID=" + id + newLine);
		
		tabSeparatedValuesWriter.open(file, SETTING_FILE_ENCODING); 
		tabSeparatedValuesWriter.write(stringBuffer.toString());
		tabSeparatedValuesWriter.close();
		tabSeparatedValuesWriter = null;
		
		// Second write changes the file's timestamp; setting it back to the value captured after
		// the first write keeps load's file.lastModified() equal to the value in the checksum.
		file.setLastModified(mainSettingFileLastLaunchDate);
		
		
		
	}
	
	/**
	 * Setting the runtime jar's timestamp to now changes a checksum input, so no ID saved earlier
	 * matches after this. The modal dialog blocks until closed, and the message is also printed to
	 * standard output.
	 */
	public void outputSecurityError(){
		
		File runtime = new File(runtimeFilePath);
		try{
			runtime.setLastModified(System.currentTimeMillis());
		}catch(Exception e){};
		
		String newLine = System.getProperty("line.separator");
		
		String msg = "";
		msg += "ランタイムやセキュリティ設定ファイルなどが、コピーまたは編集されました。" + newLine;
		msg += "安全のため、デフォルトのセキュリティ設定が上書きされます。" + newLine;
		msg += "The security settings are incorrect, so it will be overwritten to the default values." + System.getProperty("line.separator");
		msg += newLine;
		msg += "※ このメッセージは、Exampleware VCSSL Runtime が表示しています。" + newLine;
		msg += "※ このメッセージは、Exampleware VCSSL Runtime を設定ファイルごとコピーした際などに表示されます。" + newLine;
		msg += "※ このメッセージは、ご使用のコンピューターが、何らかの危険を伝えているものではありません。" + newLine;
		
		JOptionPane.showMessageDialog(null, msg, "SECURITY", JOptionPane.INFORMATION_MESSAGE);
		System.out.println(msg);
		
	}
	
	/**
	 * Same timestamp reset and modal dialog as outputSecurityError, shown when the License
	 * directory or its license file is missing.
	 */
	public void outputLicenseError(){

		File runtime = new File(runtimeFilePath);
		try{
			runtime.setLastModified(System.currentTimeMillis());
		}catch(Exception e){};

		String newLine = System.getProperty("line.separator");
		String msg = "";
		msg += "このランタイムには、ライセンスファイルを格納する「 License 」ディレクトリが同梱されていないか、内容が不正です。" + newLine;
		msg += "「 License 」ディレクトリの更新日時は、セキュリティ設定ファイルの正当性検証にも使用されます。" + newLine;
		msg += "安全のため、セキュリティ設定ファイルは読み込まれず、デフォルトのセキュリティ設定が上書きされます。" + newLine;
		msg += "この問題を解決するには、ランタイムの規定場所に「 License 」ディレクトリを同梱してください。" + newLine;
		msg += "The security settings are not loaded, because the \"License\" directory does not exist." + System.getProperty("line.separator");
		msg += newLine;
		msg += "※ このメッセージは、Exampleware VCSSL Runtime が表示しています。" + newLine;
		msg += "※ このメッセージは、ご使用のコンピューターが、何らかの危険を伝えているものではありません。" + newLine;
		
		JOptionPane.showMessageDialog(null, msg, "SECURITY", JOptionPane.INFORMATION_MESSAGE);
		System.out.println(msg);
		
	}

	/**
	 * loadProcessSecurity skips its own checkbox update on its early returns; this copies the
	 * result into the checkboxes in every case.
	 */
	public void setProcessSecurity(){
		this.processSecurity = this.loadProcessSecurity();
		
		securityMenuItem_SYSTEM_COMMAND.setSelected(processSecurity.PERMISSION_SYSTEM_COMMAND);
		securityMenuItem_CONNECT_PLUGIN.setSelected(processSecurity.PERMISSION_CONNECT_PLUGIN);
		securityMenuItem_READ_FILE.setSelected(processSecurity.PERMISSION_READ_FILE);
		securityMenuItem_WRITE_FILE.setSelected(processSecurity.PERMISSION_WRITE_FILE);
		securityMenuItem_OVERWRITE_FILE.setSelected(processSecurity.PERMISSION_OVERWRITE_FILE);
		securityMenuItem_CHANGE_FILE.setSelected(processSecurity.PERMISSION_CHANGE_FILE);
		securityMenuItem_DELETE_FILE.setSelected(processSecurity.PERMISSION_DELETE_FILE);
		
	}
	
	public ProcessSecurity loadProcessSecurity(){
		
		// Starts from ProcessSecurity's default values and stores it in the field before any early
		// return, so every failure path leaves the defaults in place.
		ProcessSecurity processSecurity = new ProcessSecurity();
		this.processSecurity = processSecurity;
		
		File file = new File(securityFilePath);
		boolean exists;
		try{
			exists = file.exists();
		}catch(AccessControlException ace){
			return processSecurity;
		}catch(SecurityException se){
			return processSecurity;
		}
		
		if(exists){
			ESVNamedParameterReader parametersReader = new ESVNamedParameterReader(file, SETTING_FILE_ENCODING);

			TSVVertexReader reader = new TSVVertexReader();
			reader.open(file, SETTING_FILE_ENCODING);
			String buffer = reader.load();
			reader.close();
			reader = null;
			
			
			File runtime = new File(runtimeFilePath);
			long loadingRuntimeCreationDate = runtime.lastModified();
			
			long loadingLastLaunchDate = 0;
			File licenseDirectory = new File(LICENSE_DIRECTORY);
			if(licenseDirectory.exists()){
				File licenseFile = new File(LICENSE_FILE);
				if(licenseFile.exists()){
					loadingLastLaunchDate = licenseDirectory.lastModified();
				}else{
					// Without the License directory and license file there is no timestamp for the
					// checksum, so defaults are returned before the ID is checked.
					this.outputLicenseError();
					return processSecurity;
				}
			}else{
				this.outputLicenseError();
				return processSecurity;
			}
			
			int id = -1;
			// Recomputed from the whole file text plus current timestamps and compared as text
			// with the ID key. Any copy, edit or touched timestamp gives a mismatch, shows an
			// error, and keeps the defaults.
			id = getInfomationLineCode(buffer, file.lastModified(), file, loadingRuntimeCreationDate, loadingLastLaunchDate);
			String givenID = parametersReader.readString("ID");
			if(! ("" + id).equals(givenID)){
				this.outputSecurityError();
				return processSecurity;
			}
			
			try{
				
				// Keys are read in this order; a missing key throws NullPointerException, the
				// caught stack trace is printed, and keys after it keep their defaults. The plugin
				// key has its own handler, so an older file without it still loads.
				processSecurity.PERMISSION_SYSTEM_COMMAND = parametersReader.readString("PERMISSION_SYSTEM_COMMAND").equals("ENABLED");
				processSecurity.PERMISSION_READ_FILE = parametersReader.readString("PERMISSION_READ_FILE").equals("ENABLED");
				processSecurity.PERMISSION_WRITE_FILE = parametersReader.readString("PERMISSION_WRITE_FILE").equals("ENABLED");
				processSecurity.PERMISSION_OVERWRITE_FILE = parametersReader.readString("PERMISSION_OVERWRITE_FILE").equals("ENABLED");
				processSecurity.PERMISSION_CHANGE_FILE = parametersReader.readString("PERMISSION_CHANGE_FILE").equals("ENABLED");
				processSecurity.PERMISSION_DELETE_FILE = parametersReader.readString("PERMISSION_DELETE_FILE").equals("ENABLED");
				try{
					processSecurity.PERMISSION_CONNECT_PLUGIN = parametersReader.readString("PERMISSION_CONNECT_PLUGIN").equals("ENABLED");
				}catch(NullPointerException despt){}

			}catch(NullPointerException npe){
				npe.printStackTrace();
			}
		}else{
			// With no permission file, the runtime jar's timestamp is set to now before defaults
			// are used.
			File runtime = new File(runtimeFilePath);
			try{
				runtime.setLastModified(System.currentTimeMillis());
			}catch(Exception e){}
		}

		
		securityMenuItem_SYSTEM_COMMAND.setSelected(processSecurity.PERMISSION_SYSTEM_COMMAND);
		securityMenuItem_CONNECT_PLUGIN.setSelected(processSecurity.PERMISSION_CONNECT_PLUGIN);
		securityMenuItem_READ_FILE.setSelected(processSecurity.PERMISSION_READ_FILE);
		securityMenuItem_WRITE_FILE.setSelected(processSecurity.PERMISSION_WRITE_FILE);
		securityMenuItem_OVERWRITE_FILE.setSelected(processSecurity.PERMISSION_OVERWRITE_FILE);
		securityMenuItem_CHANGE_FILE.setSelected(processSecurity.PERMISSION_CHANGE_FILE);
		securityMenuItem_DELETE_FILE.setSelected(processSecurity.PERMISSION_DELETE_FILE);
		
		
		return processSecurity;
	}

	/**
	 * Permissions are stored only as checkbox states. The setters change what saveProcessSecurity
	 * writes; the check methods read the checkbox, not processSecurity.
	 */
	public void setPermission_SYSTEM_COMMAND(boolean on){
		securityMenuItem_SYSTEM_COMMAND.setSelected(on);
	}
	public void setPermission_READ_FILE(boolean on){
		securityMenuItem_READ_FILE.setSelected(on);
	}
	public void setPermission_WRITE_FILE(boolean on){
		securityMenuItem_WRITE_FILE.setSelected(on);
	}
	public void setPermission_OVERWRITE_FILE(boolean on){
		securityMenuItem_OVERWRITE_FILE.setSelected(on);
	}
	public void setPermission_CHANGE_FILE(boolean on){
		securityMenuItem_CHANGE_FILE.setSelected(on);
	}
	public void setPermission_DELETE_FILE(boolean on){
		securityMenuItem_DELETE_FILE.setSelected(on);
	}
	public void setPermission_CONNECT_PLUGIN(boolean on){
		securityMenuItem_CONNECT_PLUGIN.setSelected(on);
	}
	public boolean checkPermission_SYSTEM_COMMAND(){
		return securityMenuItem_SYSTEM_COMMAND.isSelected();
	}
	public boolean checkPermission_READ_FILE(){
		return securityMenuItem_READ_FILE.isSelected();
	}
	public boolean checkPermission_WRITE_FILE(){
		return securityMenuItem_WRITE_FILE.isSelected();
	}
	public boolean checkPermission_OVERWRITE_FILE(){
		return securityMenuItem_OVERWRITE_FILE.isSelected();
	}
	public boolean checkPermission_CHANGE_FILE(){
		return securityMenuItem_CHANGE_FILE.isSelected();
	}
	public boolean checkPermission_DELETE_FILE(){
		return securityMenuItem_DELETE_FILE.isSelected();
	}
	public boolean checkPermission_CONNECT_PLUGIN(){
		return securityMenuItem_CONNECT_PLUGIN.isSelected();
	}
	
	
	/**
	 * Creates the security checkboxes even without a frame, because save, load and the check
	 * methods read them in every mode.
	 */
	public void systemInit(){

		securityMenuItem_SYSTEM_COMMAND = new JCheckBoxMenuItem("System-Command Permission - システムコマンドの実行を許可");
		securityMenuItem_CONNECT_PLUGIN = new JCheckBoxMenuItem("Plug-in Permission - 外部プラグインの接続を許可");
		securityMenuItem_READ_FILE = new JCheckBoxMenuItem("Read File Permission - ファイルの読み込みを許可");
		securityMenuItem_WRITE_FILE = new JCheckBoxMenuItem("Write File Permission - ファイルの書き込みを許可");
		securityMenuItem_OVERWRITE_FILE = new JCheckBoxMenuItem("Overwrite File Permission - ファイルの上書きを許可");
		securityMenuItem_CHANGE_FILE = new JCheckBoxMenuItem("Change File Permission - ファイルの情報変更を許可");
		securityMenuItem_DELETE_FILE = new JCheckBoxMenuItem("Delete File Permission - ファイルの削除を許可");
		
		
		// One slot starting as null, so loops over subDriveInterface never see a zero-length
		// array.
		subDriveInterface = new ProcessEngineDriveInterface[1];

	}
	
	public void componentInit(){

		
		// Returns while a frame exists, so execute calls rebuild only after disposeResource has
		// set frame to null.
		if(frame != null) return;
		
		
		if(WITH_FRAME){
			componentInit_WITH_FRAME();
			// The ini file is read after the menus exist, so its FULL_SCREEN, STANDARD_OUTPUT and
			// warning keys can set the checkboxes. The font is applied again below with any
			// FONT_SIZE it loaded.
			this.loadIniFile();
			setFont(new Font("Dialog",Font.PLAIN, fontSize));
			if(this.fullScreenMenuItem.isSelected()){
				try{	
					this.frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
				}catch(Exception e){
				}
			}
		}else	componentInit_WITHOUT_FRAME();
		
		
	}

	
	
	
	/**
	 * Builds only the text widgets and starts the loop; the caller shows them by adding
	 * getTextPanel() to its own container.
	 */
	public void componentInit_WITHOUT_FRAME(){
		
		this.createTextPanel();
		this.setBackground(bgBootColor);
		this.setForeground(fontBootColor);		
		this.start();
		
	}
	

	public JLabel getDriveLabel(){
		return driveLabel;
	}
	
	
	/**
	 * The Reset label is a JLabel, not a menu, and reacts through mousePressed.
	 */
	JLabel driveLabel;
	JMenu fileMenu;
	JMenu optionMenu;
	JMenu securityMenu;
	JMenu settingMenu;
	JMenu infoMenu;
	JLabel reloadMenu;
	public JPopupMenu filePopupMenu;
	public JPopupMenu optionPopupMenu;
	public JPopupMenu securityPopupMenu;
	public JPopupMenu infoPopupMenu;
	public JPopupMenu settingPopupMenu;
	public JMenuItem saveasMenuItem;
	public JMenuItem plotGraph2DMenuItem;
	public JMenuItem plotGraph3DMenuItem;
	public JMenuItem engineMenuItem;
	public JMenuItem libraryPathMenuItem;
	public JMenuItem windowMenuItem;
	/**
	 * These three checkboxes are created when the object is built, before any constructor body
	 * runs, so setStandardOutputState and ini loading work before the menus exist.
	 */
	public JCheckBoxMenuItem standardOutputMenuItem = new JCheckBoxMenuItem("Use the Standard Output - 標準出力を使用 ( print / println )");
	public JCheckBoxMenuItem fullScreenMenuItem = new JCheckBoxMenuItem("Launch in Full Screen - フルスクリーンで起動");
	public JCheckBoxMenuItem ignoreWarningMenuItem = new JCheckBoxMenuItem("Ignore Compatibility Warnings - 互換性に関する警告を無視"); 
	public JCheckBoxMenuItem securityMenuItem_SYSTEM_COMMAND;
	public JCheckBoxMenuItem securityMenuItem_CONNECT_PLUGIN;
	public JCheckBoxMenuItem securityMenuItem_READ_FILE;
	public JCheckBoxMenuItem securityMenuItem_WRITE_FILE;
	public JCheckBoxMenuItem securityMenuItem_OVERWRITE_FILE;
	public JCheckBoxMenuItem securityMenuItem_CHANGE_FILE;
	public JCheckBoxMenuItem securityMenuItem_DELETE_FILE;
	public boolean menuSelecting = false;

	/**
	 * textArea shows the script's output; jTextArea, inside scrollPane, shows the loading banner.
	 * textPanel holds one of them when no frame is used.
	 */
	Panel textPanel;
	TextArea textArea;
	JTextArea jTextArea;
	JScrollPane scrollPane;
	
	
	
	/**
	 * When true, file is the program file; when false, code holds the source and file is its
	 * working directory.
	 */
	boolean loadFile = false;
	File file;
	String fileName;
	String filePath;
	String code;
	
	
	
	public String[] mainArgument;
	ScriptProcessor processor;
	JFrame frame;
	JMenuBar menuBar;
	
	
	boolean error=false;
	public boolean graph2DEnable = false;
	public boolean graph3DEnable = false;
	/**
	 * Chooses which widget append, setText, getText and setCaretPosition use.
	 */
	public boolean usingJTextArea;
	
	private ProcessDrivenGraph2DWindow defaultGraph2D = null;
	private ProcessDrivenGraph3DWindow defaultGraph3D = null;
		
	
	public void componentInit_WITH_FRAME(){
		
		Font currentFont = new Font("Dialog",Font.BOLD, fontSize);

		// Default size 760x500, reduced to the screen size minus 100 pixels. An 800x600 screen
		// gives 700x500; if the display mode cannot be read, the default is kept.
		int frameWidth = 760;
		int frameHeight = 500;
		try{
			DisplayMode dm = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
			int sw = dm.getWidth();
			int sh = dm.getHeight();
			if((sw - 100) < frameWidth) frameWidth = sw - 100;
			if((sh - 100) < frameHeight) frameHeight = sh - 100;
		}catch(Exception e){}
		
		frame = new JFrame();
		frame.setBounds(50, 50, frameWidth, frameHeight);
		frame.removeKeyListener(this);
		frame.addKeyListener(this);
		frame.getContentPane().removeKeyListener(this);
		frame.getContentPane().addKeyListener(this);

		// Closing via the window calls windowClosing, so the frame's own close action must match
		// closeOperation.
		frame.getContentPane().setBackground(bgColor);
		if(closeOperation == DISPOSE_ON_CLOSE || closeOperation == EXIT_ON_CLOSE)
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		if(closeOperation == HIDE_ON_CLOSE)
			frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		if(ScriptProcessor.SCRIPT_LIMITED == null) frame.setTitle(fileName + " - VCSSL Console " 
				+ ScriptProcessor.SCRIPT_VERSION + "  REV " + ScriptProcessor.SCRIPT_REVISION);
		else frame.setTitle(fileName + " - VCSSL Console " + ScriptProcessor.SCRIPT_VERSION + "  REV " 
					+ ScriptProcessor.SCRIPT_REVISION + " / " + ScriptProcessor.SCRIPT_LIMITED);
		frame.addWindowListener(this);


		
		// The text widgets are created before the menus, so the key listeners on the frame and on
		// the widgets are in place together.
		createTextPanel();
		setFont(new Font("Dialog",Font.PLAIN, fontSize));


		this.setBackground(bgBootColor);
		this.setForeground(fontBootColor);
		frame.getContentPane().add(textPanel);

		
		

		menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);
		menuBar.removeKeyListener(this);
		menuBar.addKeyListener(this);
		menuBar.setVisible(true);
		
		// Each top menu listens for MenuEvent and opens its own JPopupMenu in menuSelected instead
		// of holding items directly.
		fileMenu = new JMenu("File");
		fileMenu.setFont(currentFont);
		fileMenu.addMenuListener(this);
		menuBar.add(fileMenu);
		fileMenu.setVisible(true);
		

		optionMenu = new JMenu("Option");
		optionMenu.setFont(currentFont);
		optionMenu.addMenuListener(this);
		optionMenu.setVisible(true);

		
		settingMenu = new JMenu("Setting");
		settingMenu.setFont(currentFont);
		settingMenu.addMenuListener(this);
		menuBar.add(settingMenu);
		settingMenu.setVisible(true);

		
		securityMenu = new JMenu("Security");
		securityMenu.setFont(currentFont);
		securityMenu.addMenuListener(this);
		menuBar.add(securityMenu);
		securityMenu.setVisible(true);
		
		
		infoMenu = new JMenu("Info");
		infoMenu.setFont(currentFont);
		
		reloadMenu = new JLabel("Reset(F11)");
		reloadMenu.setFont(currentFont);
		reloadMenu.addMouseListener(this);
		menuBar.add(reloadMenu);
		reloadMenu.setVisible(true);

		
		driveLabel = new JLabel("", JLabel.RIGHT);
		driveLabel.setFont(new Font("Dialog",Font.PLAIN, fontSize));
		driveLabel.setForeground(Color.blue);
		menuBar.add(driveLabel);
		
		
		
		filePopupMenu = new JPopupMenu();
		filePopupMenu.addMouseListener(this);
		// Heavyweight popups are needed so the popup draws above the heavyweight AWT TextArea; the
		// global default is changed as well.
		filePopupMenu.setLightWeightPopupEnabled(false);
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		saveasMenuItem = new JMenuItem("Save File - コンソールの内容をファイルに保存");
		saveasMenuItem.setFont(currentFont);
		saveasMenuItem.addActionListener(this);
		filePopupMenu.add(saveasMenuItem);
		
		// Plot items exist only when the detector finds graph support; otherwise their fields stay
		// null and actionPerformed never matches them.
		graph2DEnable = GraphProcessDriverDetector.detectGraph2D();

		if(graph2DEnable){
			plotGraph2DMenuItem = new JMenuItem("Plot Graph2D - コンソールの内容を2Dグラフにプロット");
			plotGraph2DMenuItem.setFont(currentFont);
			plotGraph2DMenuItem.addActionListener(this);
			filePopupMenu.add(plotGraph2DMenuItem);
		}

		graph3DEnable= GraphProcessDriverDetector.detectGraph3D();

		if(graph3DEnable){
			plotGraph3DMenuItem = new JMenuItem("Plot Graph3D - コンソールの内容を3Dグラフにプロット");
			plotGraph3DMenuItem.setFont(currentFont);
			plotGraph3DMenuItem.addActionListener(this);
			filePopupMenu.add(plotGraph3DMenuItem);
		}


		optionPopupMenu = new JPopupMenu();
		optionPopupMenu.addMouseListener(this);
		optionPopupMenu.setLightWeightPopupEnabled(false);
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		securityPopupMenu = new JPopupMenu();
		securityPopupMenu.addMouseListener(this);
		securityPopupMenu.setLightWeightPopupEnabled(false);
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		
		// Initial permissions: read and write selected, the rest not; loadProcessSecurity in
		// decode overwrites these before every run.
		securityMenuItem_SYSTEM_COMMAND.addItemListener(this);
		securityMenuItem_SYSTEM_COMMAND.setFont(currentFont);
		securityMenuItem_SYSTEM_COMMAND.setSelected(false);
		securityPopupMenu.add(securityMenuItem_SYSTEM_COMMAND);

		securityMenuItem_CONNECT_PLUGIN.addItemListener(this);
		securityMenuItem_CONNECT_PLUGIN.setFont(currentFont);
		securityMenuItem_CONNECT_PLUGIN.setSelected(false);
		securityPopupMenu.add(securityMenuItem_CONNECT_PLUGIN);
		
		securityMenuItem_READ_FILE.addItemListener(this);
		securityMenuItem_READ_FILE.setFont(currentFont);
		securityMenuItem_READ_FILE.setSelected(true);
		securityPopupMenu.add(securityMenuItem_READ_FILE);
		
		securityMenuItem_WRITE_FILE.addItemListener(this);
		securityMenuItem_WRITE_FILE.setFont(currentFont);
		securityMenuItem_WRITE_FILE.setSelected(true);
		securityPopupMenu.add(securityMenuItem_WRITE_FILE);
		
		securityMenuItem_OVERWRITE_FILE.addItemListener(this);
		securityMenuItem_OVERWRITE_FILE.setFont(currentFont);
		securityMenuItem_OVERWRITE_FILE.setSelected(false);
		securityPopupMenu.add(securityMenuItem_OVERWRITE_FILE);
		
		securityMenuItem_CHANGE_FILE.addItemListener(this);
		securityMenuItem_CHANGE_FILE.setFont(currentFont);
		securityMenuItem_CHANGE_FILE.setSelected(false);
		securityPopupMenu.add(securityMenuItem_CHANGE_FILE);
		
		securityMenuItem_DELETE_FILE.addItemListener(this);
		securityMenuItem_DELETE_FILE.setFont(currentFont);
		securityMenuItem_DELETE_FILE.setSelected(false);
		securityPopupMenu.add(securityMenuItem_DELETE_FILE);
		
		
		settingPopupMenu = new JPopupMenu();
		settingPopupMenu.addMouseListener(this);
		settingPopupMenu.setLightWeightPopupEnabled(false);
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		
		// These checkboxes have no branch in actionPerformed; their state is read later by print,
		// saveIniFile and componentInit.
		ignoreWarningMenuItem.setFont(currentFont);
		ignoreWarningMenuItem.addActionListener(this);
		settingPopupMenu.add(ignoreWarningMenuItem);
		
		standardOutputMenuItem.setFont(currentFont);
		standardOutputMenuItem.addActionListener(this);
		settingPopupMenu.add(standardOutputMenuItem);
		
		fullScreenMenuItem.setFont(currentFont);
		fullScreenMenuItem.addActionListener(this);
		fullScreenMenuItem.addItemListener(this);
		fullScreenMenuItem.setSelected(this.defaultFullScreenState);
		settingPopupMenu.add(fullScreenMenuItem);
		
		libraryPathMenuItem = new JMenuItem("Library Settings - ライブラリ読み込み場所を設定");
		libraryPathMenuItem.setFont(currentFont);
		libraryPathMenuItem.addActionListener(this);
		settingPopupMenu.add(libraryPathMenuItem);
		
		windowMenuItem = new JMenuItem("Window Settings - 画面の設定");
		windowMenuItem.setFont(currentFont);
		windowMenuItem.addActionListener(this);
		settingPopupMenu.add(windowMenuItem);
		
		
		
		infoPopupMenu = new JPopupMenu();
		infoPopupMenu.addMouseListener(this);
		infoPopupMenu.setLightWeightPopupEnabled(false);
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		
		// The engine information item is added to the Setting popup.
		engineMenuItem = new JMenuItem("Engine Information - エンジン情報");
		engineMenuItem.setFont(currentFont);
		engineMenuItem.addActionListener(this);
		settingPopupMenu.add(engineMenuItem);
		
		// Starts the polling loop once the UI exists, so execute() requests can be picked up.
		this.start();

		
	}

	/**
	 * Writes the ini file into etc/ when that directory exists, otherwise into the working
	 * directory. Without an open setting window, it writes the current fields. With one, it writes
	 * the typed text as is. Colours have the form "R;G;B;A", for example "255;255;255;255", and
	 * the library list is joined with ';'.
	 */
	public void saveIniFile(){

		File file = new File("etc/" + settingFileName);
		try{
			File tdir = new File("etc");
			if(tdir.exists() && tdir.isDirectory()){
				file = new File("etc/" + settingFileName);
			}else{
				file = new File(settingFileName);
			}
		}catch(Exception e){
			return;
		}
		
			
		FileOutputStream fileOutputStream=null;
		OutputStreamWriter outputStreamWriter=null;
		BufferedWriter bufferedWriter=null;
		try{
			fileOutputStream =new FileOutputStream(file.getPath());
			outputStreamWriter = new OutputStreamWriter(fileOutputStream, SETTING_FILE_ENCODING);
			bufferedWriter=new BufferedWriter(outputStreamWriter);
			if(programAtIniFile != null) bufferedWriter.write("PROGRAM=" + programAtIniFile + EOL);
			if(settingWindow == null){
				if(loadLibraryPath != null){
					bufferedWriter.write("LIBRARY=");
					String line;
					int length= loadLibraryPath.length;
					for(int i=0; i<length-1; i++){
						line= loadLibraryPath[i];
						bufferedWriter.write(line + ";");
					}
					bufferedWriter.write(loadLibraryPath[length-1] + EOL);
				}
				bufferedWriter.write("FONT_SIZE=");
				bufferedWriter.write(fontSize + EOL);
				bufferedWriter.write("FONT_COLOR=");
				bufferedWriter.write(fontColor.getRed() + ";" + fontColor.getGreen() + ";" + fontColor.getBlue() + ";" + fontColor.getAlpha() + EOL);
				bufferedWriter.write("FONT_COLOR2=");
				bufferedWriter.write(fontBootColor.getRed() + ";" + fontBootColor.getGreen() + ";" + fontBootColor.getBlue() + ";" + fontBootColor.getAlpha() + EOL);
				bufferedWriter.write("BACKGROUND_COLOR=");
				bufferedWriter.write(bgColor.getRed() + ";" + bgColor.getGreen() + ";" + bgColor.getBlue() + ";" + bgColor.getAlpha() + EOL);
				bufferedWriter.write("BACKGROUND_COLOR2=");
				bufferedWriter.write(bgBootColor.getRed() + ";" + bgBootColor.getGreen() + ";" + bgBootColor.getBlue() + ";" + bgBootColor.getAlpha() + EOL);
			}else{
				String line;
				String[] lines;
				bufferedWriter.write("LIBRARY=");
				// Each line of the library text area becomes one ';'-separated entry, so lines "a"
				// and "b" give "LIBRARY=a;b".
				lines = this.settingWindow.replaceLineFeed(this.settingWindow.libraryArea.getText()).split(EOL);
				for(int i=0; i<lines.length-1; i++){
					line = lines[i];
					bufferedWriter.write(line + ";");
				}
				if(1<=lines.length) bufferedWriter.write(lines[lines.length-1] + EOL);
				bufferedWriter.write("FONT_SIZE=");
				bufferedWriter.write(this.settingWindow.fontSizeField.getText() + EOL);
				bufferedWriter.write("FONT_COLOR=");
				bufferedWriter.write(this.settingWindow.fontRedField.getText() + ";");
				bufferedWriter.write(this.settingWindow.fontGreenField.getText() + ";");
				bufferedWriter.write(this.settingWindow.fontBlueField.getText() + ";");
				bufferedWriter.write(this.settingWindow.fontAlphaField.getText() + EOL);
				bufferedWriter.write("FONT_COLOR2=");
				bufferedWriter.write(this.settingWindow.fontRedField2.getText() + ";");
				bufferedWriter.write(this.settingWindow.fontGreenField2.getText() + ";");
				bufferedWriter.write(this.settingWindow.fontBlueField2.getText() + ";");
				bufferedWriter.write(this.settingWindow.fontAlphaField2.getText() + EOL);
				bufferedWriter.write("BACKGROUND_COLOR=");
				bufferedWriter.write(this.settingWindow.bgRedField.getText() + ";");
				bufferedWriter.write(this.settingWindow.bgGreenField.getText() + ";");
				bufferedWriter.write(this.settingWindow.bgBlueField.getText() + ";");
				bufferedWriter.write(this.settingWindow.bgAlphaField.getText() + EOL);
				bufferedWriter.write("BACKGROUND_COLOR2=");
				bufferedWriter.write(this.settingWindow.bgRedField2.getText() + ";");
				bufferedWriter.write(this.settingWindow.bgGreenField2.getText() + ";");
				bufferedWriter.write(this.settingWindow.bgBlueField2.getText() + ";");
				bufferedWriter.write(this.settingWindow.bgAlphaField2.getText() + EOL);
			}
			bufferedWriter.write("FULL_SCREEN=");
			if(this.fullScreenMenuItem.isSelected()) bufferedWriter.write("true" + EOL);
			else bufferedWriter.write("false" + EOL);
			bufferedWriter.write("STANDARD_OUTPUT=");
			if(this.standardOutputMenuItem.isSelected()) bufferedWriter.write("true" + EOL);
			else bufferedWriter.write("false" + EOL);
			bufferedWriter.write("IGNORE_COMPATIBILITY_WARNINGS=");
			if(this.ignoreWarningMenuItem.isSelected()) bufferedWriter.write("true" + EOL);
			else bufferedWriter.write("false" + EOL);
			bufferedWriter.close();
			outputStreamWriter.close();
			fileOutputStream.close();
		}catch (Exception e) {
			// On failure the trace is printed and closing is retried; streams that were never
			// opened throw NullPointerException, which is caught.
			e.printStackTrace();
			try{
				bufferedWriter.close();
				outputStreamWriter.close();
				fileOutputStream.close();
			}catch(Exception re){
				try{
					bufferedWriter.close();
					outputStreamWriter.close();
					fileOutputStream.close();
				}catch (Exception ree){
					try{
						bufferedWriter.close();
						outputStreamWriter.close();
						fileOutputStream.close();
					}catch (Exception reere){
					}
				}
			}
			return;
		}
	}
	/**
	 * Searches etc/ (only if the file exists there), then the working directory, then bin/. A line
	 * without '=' is ignored. STANDARD_OUTPUT and IGNORE_COMPATIBILITY_WARNINGS can only turn
	 * their options on, while FULL_SCREEN sets both ways. The colour and size loader runs
	 * afterwards even if this read failed.
	 */
	private void loadIniFile(){
		FileInputStream fileInputStream=null;
		InputStreamReader inputStreamReader=null;
		BufferedReader bufferedReader=null;
		try{
			File file = new File(settingFileName);
			try{
				File tdir = new File("etc");
				if(tdir.exists() && tdir.isDirectory() && new File("etc/" + settingFileName).exists()){
					file = new File("etc/" + settingFileName);
				}else{
					file = new File(settingFileName);
				}
			}catch(Exception e){
				return;
			}
			try{
				if(! file.exists()){
					file = new File("bin/" + settingFileName);
				}
			}catch(Exception e){
				return;
			}
			fileInputStream=new FileInputStream(file.getPath());
			inputStreamReader=new InputStreamReader(fileInputStream, SETTING_FILE_ENCODING);
			bufferedReader=new BufferedReader(inputStreamReader);
			String line=null;
			String[] lines;
			int i;
			while((line = bufferedReader.readLine()) != null){
				if(0<=(i=line.indexOf("="))){
					String target;
					String values;
					target=line.substring(0,i);
					// "FONT_COLOR=255;0;0;255" splits into target "FONT_COLOR" and values
					// {"255","0","0","255"}.
					values=line.substring(i+1, line.length());
					lines = values.split(";");
					if(target.equals("STANDARD_OUTPUT") && 1 <= lines.length && lines[0].equals("true")){
						try{
							this.standardOutputMenuItem.setSelected(true);
						}catch(Exception e){}
					}
					if(target.equals("FULL_SCREEN")){
						if(1 <= lines.length && lines[0].equals("true")){
							try{
								this.fullScreenMenuItem.setSelected(true);
							}catch(Exception e){}
						}else{
							try{
								this.fullScreenMenuItem.setSelected(false);
							}catch(Exception e){}
						}
					}
					if(target.equals("IGNORE_COMPATIBILITY_WARNINGS") && 1 <= lines.length && lines[0].equals("true")){
						try{
							this.ignoreWarningMenuItem.setSelected(true);
							this.compatibilityMode = true;
						}catch(Exception e){}
					}
					if(target.equals("PROGRAM")){
						this.programAtIniFile = lines[0];
					}
				}
			}
			bufferedReader.close();
			inputStreamReader.close();
			fileInputStream.close();
		}catch (Exception e) {
			try{
				bufferedReader.close();
				inputStreamReader.close();
				fileInputStream.close();
			}catch(Exception re){
				try{
					bufferedReader.close();
					inputStreamReader.close();
					fileInputStream.close();
				}catch (Exception ree){
					try{
						bufferedReader.close();
						inputStreamReader.close();
						fileInputStream.close();
					}catch (Exception reere){
					}
				}
			}
		}
		this.loadIniFileSettingWindowParameterOnly();
		return;
	}
	/**
	 * Reads font size and the four colour keys. A colour line needs exactly four parts, or it is
	 * skipped, and each part is clamped to 0..255, so "300;-5;10;255" becomes (255,0,10,255). A
	 * part that is not a number discards that whole line. The end callbacks run this just before
	 * saveIniFile, so a save without a setting window writes back the values currently in the
	 * file.
	 */
	private void loadIniFileSettingWindowParameterOnly(){
		FileInputStream fileInputStream=null;
		InputStreamReader inputStreamReader=null;
		BufferedReader bufferedReader=null;
		try{
			File file = new File(settingFileName);
			try{
				File tdir = new File("etc");
				if(tdir.exists() && tdir.isDirectory() && new File("etc/" + settingFileName).exists()){
					file = new File("etc/" + settingFileName);
				}else{
					file = new File(settingFileName);
				}
			}catch(Exception e){
				return;
			}
			try{
				if(! file.exists()){
					file = new File("bin/" + settingFileName);
				}
			}catch(Exception e){
				return;
			}
			fileInputStream=new FileInputStream(file.getPath());
			inputStreamReader=new InputStreamReader(fileInputStream, SETTING_FILE_ENCODING);
			bufferedReader=new BufferedReader(inputStreamReader);
			String line=null;
			String[] lines;
			int i;
			while((line = bufferedReader.readLine()) != null){
				if(0<=(i=line.indexOf("="))){
					String target;
					String values;
					target=line.substring(0,i);
					values=line.substring(i+1, line.length());
					lines = values.split(";");
					if(target.equals("FONT_SIZE") && 1 <= lines.length){
						try{
							fontSize = Integer.parseInt(lines[0]);
						}catch(NumberFormatException nfe){}
					}
					if(target.equals("FONT_COLOR") && 4 == lines.length){
						try{
							int red = Integer.parseInt(lines[0]);
							int green = Integer.parseInt(lines[1]);
							int blue = Integer.parseInt(lines[2]);
							int alpha = Integer.parseInt(lines[3]);
							if(red < 0) red = 0;
							if(255 < red) red = 255;
							if(green < 0) green = 0;
							if(255 < green) green = 255;
							if(blue < 0) blue = 0;
							if(255 < blue) blue = 255;
							if(alpha < 0) alpha = 0;
							if(255 < alpha) alpha = 255;
							fontColor = new Color(red, green, blue, alpha);
						}catch(NumberFormatException nfe){}
					}
					if(target.equals("FONT_COLOR2") && 4 == lines.length){
						try{
							int red = Integer.parseInt(lines[0]);
							int green = Integer.parseInt(lines[1]);
							int blue = Integer.parseInt(lines[2]);
							int alpha = Integer.parseInt(lines[3]);
							if(red < 0) red = 0;
							if(255 < red) red = 255;
							if(green < 0) green = 0;
							if(255 < green) green = 255;
							if(blue < 0) blue = 0;
							if(255 < blue) blue = 255;
							if(alpha < 0) alpha = 0;
							if(255 < alpha) alpha = 255;
							// FONT_COLOR2 sets both the error and the boot font colour, so the
							// loading screen and error screen share one colour.
							fontErrorColor = new Color(red, green, blue, alpha);
							fontBootColor = new Color(red, green, blue, alpha);
						}catch(NumberFormatException nfe){}
					}
					if(target.equals("BACKGROUND_COLOR") && 4 == lines.length){
						try{
							int red = Integer.parseInt(lines[0]);
							int green = Integer.parseInt(lines[1]);
							int blue = Integer.parseInt(lines[2]);
							int alpha = Integer.parseInt(lines[3]);
							if(red < 0) red = 0;
							if(255 < red) red = 255;
							if(green < 0) green = 0;
							if(255 < green) green = 255;
							if(blue < 0) blue = 0;
							if(255 < blue) blue = 255;
							if(alpha < 0) alpha = 0;
							if(255 < alpha) alpha = 255;
							bgColor = new Color(red, green, blue, alpha);
						}catch(NumberFormatException nfe){}
					}
					if(target.equals("BACKGROUND_COLOR2") && 4 == lines.length){
						try{
							int red = Integer.parseInt(lines[0]);
							int green = Integer.parseInt(lines[1]);
							int blue = Integer.parseInt(lines[2]);
							int alpha = Integer.parseInt(lines[3]);
							if(red < 0) red = 0;
							if(255 < red) red = 255;
							if(green < 0) green = 0;
							if(255 < green) green = 255;
							if(blue < 0) blue = 0;
							if(255 < blue) blue = 255;
							if(alpha < 0) alpha = 0;
							if(255 < alpha) alpha = 255;
							bgErrorColor = new Color(red, green, blue, alpha);
							bgBootColor = new Color(red, green, blue, alpha);
						}catch(NumberFormatException nfe){}
					}
				}
			}
			bufferedReader.close();
			inputStreamReader.close();
			fileInputStream.close();
		}catch (Exception e) {
			try{
				bufferedReader.close();
				inputStreamReader.close();
				fileInputStream.close();
			}catch(Exception re){
				try{
					bufferedReader.close();
					inputStreamReader.close();
					fileInputStream.close();
				}catch (Exception ree){
					try{
						bufferedReader.close();
						inputStreamReader.close();
						fileInputStream.close();
					}catch (Exception reere){
					}
				}
			}
			return;
		}
	}
	
	/**
	 * Starts an empty buffer with room for 50000 characters; the StringBuffer grows past that on
	 * its own.
	 */
	public void createBuffer(){
		pushBufferN=0;
		pushBufferCapacity=20;
		printBuffer = new StringBuffer(50000); 
	}
	
	
	/**
	 * After this, pushBuffer, clear and the print methods throw NullPointerException until
	 * createBuffer runs again.
	 */
	public void disposeBuffer(){
		pushBufferN=0;
		printBuffer = null;
	}
	

	
	/**
	 * Only appends to the buffer; the widgets change at the next setTextFromCurrentBuffer or
	 * flushPrintData.
	 */
	public void pushBuffer(String data){
		printBuffer.append(data);
	}

	
	/**
	 * pushBuffer("x", "y") appends "x > y".
	 */
	public void pushBuffer(String data, String error){
		printBuffer.append(data + " > " + error);
	}
	
	
	public void setTextFromCurrentBuffer(){
		
		String text = this.printBuffer.toString();
		this.setText(text);
		 
		this.setCaretPosition(text.length());//初めはカーソルは最後尾に合わせる。
	}
	
	
	
	
	
	

	/**
	 * Stops the loop and releases the frame, processor and output window. frame becomes null, so
	 * the next componentInit builds a new window. The run() thread ends after its current pass and
	 * sleep.
	 */
	public void disposeResource(){
		
		MAIN_ROOP = false;
		this.thread = null;

		if(frame != null){
			this.frame.setVisible(false);
			frame.dispose();
			this.frame = null;
		}
		
		textArea = null;
		
		if(processor != null){
			processor.disposeResource();
			processor = null;
		}
		if(this.outputListener != null){
			this.outputListener.dispose();
			this.outputListener = null;
		}
		
	}

	
	
	/**
	 * ドライブインターフェースを追加
	 */
	public void addProcessEngineDriveInterface(ProcessEngineDriveInterface pedi){
		
		// Copies into an array one slot longer: [null] plus p gives [null, p]. The same listener
		// added twice is notified twice.
		int length = this.subDriveInterface.length;
		
		ProcessEngineDriveInterface[] subDriveInterfaceBuffer = new ProcessEngineDriveInterface[length];
		
		for(int i=0; i<length; i++){
			subDriveInterfaceBuffer[i] = this.subDriveInterface[i];
		}
		
		this.subDriveInterface = new ProcessEngineDriveInterface[length+1]; //容量を増やす
		
		for(int i=0; i<length; i++){
			this.subDriveInterface[i] = subDriveInterfaceBuffer[i];
		}
		
		this.subDriveInterface[length] = pedi; //追加
		
	}
	
	
	
	public void itemStateChanged(ItemEvent i) {

		if(i.getSource() == this.fullScreenMenuItem){
			if(fullScreenMenuItem.isSelected()){
			}
		}
		
	}
	
	
	/**
	 * If the engine manager window was closed (its frame is null), the manager is disposed and
	 * rebuilt; if it is still open, nothing happens.
	 */
	public void showEngineManager(){
		if(engineManager == null){
			engineManager = new SystemScriptProcessEngineManager();
		}else if(engineManager.getFrame() == null){
			engineManager.disposeResource();
			engineManager = null;
			engineManager = new SystemScriptProcessEngineManager();
		}
	}
	
	SystemScriptProcessSettingWindow settingWindow = null;

	
	
	public void actionPerformed(ActionEvent a) {
		// Popups are hidden first, since they are heavyweight and would otherwise stay on screen.
		this.hidePopupMenu();
		Object o = a.getSource();
		if(o == this.saveasMenuItem){
			save();
		}
		if(o == this.engineMenuItem){
			showEngineManager();
		}
		if(o == this.plotGraph2DMenuItem){
			plotGraph2D();
		}
		if(o == this.plotGraph3DMenuItem){
			plotGraph3D();
		}
		if(o == this.libraryPathMenuItem){
			// The setting window is kept in settingWindow, so saveIniFile takes its values from
			// that window's fields from then on.
			this.settingWindow = new SystemScriptProcessSettingWindow(this, "Library");
		}
		if(o == this.windowMenuItem){
			this.settingWindow = new SystemScriptProcessSettingWindow(this, "Window");
		}
	}

	
	public void hidePopupMenu(){
		// Popups exist only when a frame was built, so without a frame this does nothing.
		if(WITH_FRAME){
			this.filePopupMenu.setVisible(false);
			this.optionPopupMenu.setVisible(false);
			this.securityPopupMenu.setVisible(false);
			this.settingPopupMenu.setVisible(false);
			this.infoPopupMenu.setVisible(false);
		}
	}
	
	
	
	public void menuCanceled(MenuEvent m) {
		this.filePopupMenu.setVisible(false);
		this.optionPopupMenu.setVisible(false);
		this.securityPopupMenu.setVisible(false);
		this.settingPopupMenu.setVisible(false);
		this.infoPopupMenu.setVisible(false);
		this.menuSelecting = false;
	}

	public void menuDeselected(MenuEvent m) {
	}

	/**
	 * Shows the matching popup just below the menu title, at x 0 and y equal to the menu's height,
	 * and marks a menu as open.
	 */
	public void menuSelected(MenuEvent m) {
		Object o = m.getSource();
		if( o == fileMenu || o == optionMenu || o == securityMenu || o == settingMenu || o == infoMenu || o == reloadMenu ){
			this.hidePopupMenu();
			if( o == fileMenu ){
				this.filePopupMenu.show(fileMenu, 0, fileMenu.getHeight());
			}
			if( o == optionMenu ){
				this.optionPopupMenu.show(optionMenu, 0, optionMenu.getHeight());
			}
			if( o == securityMenu ){
				this.securityPopupMenu.show(securityMenu, 0, securityMenu.getHeight());
			}
			if( o == settingMenu ){
				this.settingPopupMenu.show(settingMenu, 0, settingMenu.getHeight());
			}
			if( o == infoMenu ){
				this.infoPopupMenu.show(infoMenu, 0, infoMenu.getHeight());
			}
			this.menuSelecting = true;
		}
	}

	/**
	 * Reset fires on mouse press, not on click.
	 */
	public void mousePressed(MouseEvent m) {
		Object o = m.getSource();
		if(o == reloadMenu){
			reload();
		}
	}
	/**
	 * A click on anything other than a menu title, such as the text or a popup, closes the open
	 * popups.
	 */
	public void mouseClicked(MouseEvent m) {
		if(WITH_FRAME){
			Object o = m.getSource();
			if( o != fileMenu && o != optionMenu && o != securityMenu && o != settingMenu && o != infoMenu ){
				this.hidePopupMenu();
			}
		}
	}
	public void mouseReleased(MouseEvent m) {
	}
	public void mouseEntered(MouseEvent m) {
	}
	public void mouseExited(MouseEvent m) {
	}




	public void windowOpened(WindowEvent e) {
	}

	/**
	 * The running program is always stopped. Only DISPOSE and EXIT modes go on to shutdown; HIDE
	 * keeps the object for a later run.
	 */
	public void windowClosing(WindowEvent e) {
		this.exit();
		if(frame != null) this.frame.setVisible(false);
		if(this.closeOperation == DISPOSE_ON_CLOSE || this.closeOperation == EXIT_ON_CLOSE){
			shutdown();
		}
	}

	/**
	 * Disposes the shared VirtualizedIOServer instance, this object's resources and any engine
	 * manager. In EXIT mode System.exit runs here, so the threadManager cleanup after it happens
	 * only in the other modes.
	 */
	public void shutdown(){
		{
			VirtualizedIOServer svios = VirtualizedIOServer.getInstance();
			svios.dispose();
		}
		this.disposeResource();
		if(this.manager != null) this.manager.disposeScriptProcess(this);
		if(this.engineManager != null) this.engineManager.disposeResource();
		if(this.closeOperation == EXIT_ON_CLOSE) System.exit(0);

		if(threadManager != null) threadManager.destroy();
		threadManager = null;
		
	}
	
	
	
	public void windowClosed(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowActivated(WindowEvent e) {
	}
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Plots the text shown in the console, which can lag behind printBuffer, in a new window that
	 * is disposed when closed.
	 */
	public void plotGraph2D(){
		Graph2DWindow window =new Graph2DWindow();
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		window.plotVertexString(this.getText(), "");
	}
	public void plotGraph3D(){
		Graph3DWindow window =new Graph3DWindow();
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		window.plotVertexString_steals(this.getText());
	}


	/**
	 * Returns the whole buffer, including text not yet copied into the widget.
	 */
	public String processConsoleRequested() {
		return this.printBuffer.toString(); 
	}

	
	long lastDrive = -1;
	
	
	/**
	 * Stores the speed and passes it on to each sub-interface. The engine manager's label is
	 * updated once per array slot. The menu bar label is rebuilt only when the speed changes;
	 * lastDrive starts at -1, so the first call always updates it, and the memory figures refresh
	 * only with it.
	 */
	public void processEngineDriving(long speed) {
		this.DRIVE_SPEED = speed;
		for(int i=0; i<this.subDriveInterface.length; i++){
			if(this.engineManager != null && this.engineManager.getFrame() != null) this.engineManager.setDriveLabel(speed);
			ProcessEngineDriveInterface drive= this.subDriveInterface[i];
			if(drive != null) drive.processEngineDriving(speed);
		}
		if(this.driveLabel != null){
			if(speed != lastDrive) this.driveLabel.setText(getDriveInfoLine(speed));
			lastDrive = speed;
		}
	}
	
	public String getDriveInfoLine(long speed){
		
		String text = ""; 
		
		text += "    " + "DRIVE ";
		text += this.getDriveSpeedString(speed);

		text += "    " + "RAM ";
		text += this.getMemoryUsedString();
		text += " / ";
		text += this.getMemoryTotalString();
		
		return text;
		
	}
	
	Object mathContext = null;
	
	/**
	 * Passed to the engine in createProcessor; when it is null, MathContext(5, RoundingMode.DOWN)
	 * is used.
	 */
	public void setMathContext(Object mc){
		this.mathContext = mc;
	}

	
	/**
	 * Prepares a new run: it drops threadManager, shows the JTextArea, reloads permissions, shows
	 * the frame, disposes the old processor, and starts a fresh buffer with a banner. The banner
	 * ends with the program path and library path, shown in the boot background colour.
	 */
	public void decode(URL url){

		if(threadManager != null) threadManager.destroy();
		threadManager = null;
		
		
		this.switchToJTextArea();
		
		this.processSecurity = this.loadProcessSecurity();
		
		if(WITH_FRAME){ 
			frame.setVisible(true);
			this.frame.getContentPane().setVisible(true);
			this.frame.getContentPane().repaint();
			this.frame.repaint();
		}
		
		if(this.processor != null) {
			this.processor.disposeResource();
			this.processor = null;
		}
		
		String newLine = System.getProperty("line.separator");

		createBuffer();

		setText("");
		setBackground(this.bgBootColor);
		
		
		String infomationLine = "===================================================================================================================================================================================================================================================================================================================================================================================================================================================================================================================="
			+ System.getProperty("line.separator");
		
		pushBuffer(newLine);
		pushBuffer(infomationLine);
		pushBuffer(newLine);
		pushBuffer(" Visualization-Calculation-Simulation Script Language" + newLine);
		pushBuffer(newLine);
		pushBuffer("  - V . C . S . S . L - " + newLine);
		pushBuffer(newLine);
		if(ScriptProcessor.SCRIPT_LIMITED == null) pushBuffer(" VERSION " + ScriptProcessor.SCRIPT_VERSION + " REV " + ScriptProcessor.SCRIPT_REVISION + newLine);
		else pushBuffer(" VERSION " + ScriptProcessor.SCRIPT_VERSION + " REV " + ScriptProcessor.SCRIPT_REVISION
				+ " / " + ScriptProcessor.SCRIPT_LIMITED + newLine);
		pushBuffer(newLine);
		pushBuffer(infomationLine);
		pushBuffer(newLine);
		
		
		if(loadFile){
			pushBuffer("PROGRAM_PATH = " + url.getPath() + newLine);
		}else{
			pushBuffer("PROGRAM_PATH = " + ScriptProcessor.getUntitledProgramName() + newLine);
		}
		
		String libraryPath = "";
		this.loadLibraryPath = null;
		{
			File libraryFile;
			try{
				libraryFile = new File("etc/" + this.settingFileName);
				if(! libraryFile.exists()){
					libraryFile = new File(this.settingFileName);
				}
				if(! libraryFile.exists()){
					libraryFile = new File("bin/" + this.settingFileName);
				}
				if(! libraryFile.exists()){
					libraryFile = new File("etc/" + this.settingFileName + ".txt");
				}
				if(! libraryFile.exists()){
					libraryFile = new File(this.settingFileName + ".txt");
				}
				if(! libraryFile.exists()){
					libraryFile = new File("bin/" + this.settingFileName + ".txt");
				}
				if(libraryFile.exists()){
					ESVNamedParameterReader parameterReader = new ESVNamedParameterReader(libraryFile);
					libraryPath = parameterReader.readString("LIBRARY");
					this.loadLibraryPath = libraryPath.split(";");
					parameterReader = null;
				}
			}catch(Exception libraryPathFileError){
			}
		}
		if(libraryPath != null && libraryPath.length() != 0){
			pushBuffer("LIBRARY_PATH = ./; <RUNTIME_HOME>/lib/; ");
			for(int i=0; i<this.loadLibraryPath.length; i++){
				// Backslashes are shown as '/', so "C:\lib" prints as "C:/lib".
				pushBuffer( this.loadLibraryPath[i].replaceAll("\\\\","/") + "; " );
			}
			pushBuffer(newLine);
		}else{
			pushBuffer("LIBRARY_PATH = ./; <RUNTIME_HOME>/lib/; " + newLine);
		}
		
		pushBuffer(newLine);
		pushBuffer("NOW LOADING ... " + newLine);
		pushBuffer(newLine);
		
		setTextFromCurrentBuffer();
		


	}
	
	
	/**
	 * Needs processSecurity from decode and passes the run() thread. This object is registered
	 * both as connection interface, so the engine's console calls reach process(String, String[]),
	 * and as drive interface, for its callbacks.
	 */
	void createProcessor(){

		this.processor = new ScriptProcessor(this.thread, this.processSecurity);
		this.processor.init();	
		try{
			if(this.mathContext == null){
				this.processor.getProcessEngine().setMathContext(new MathContext(5, RoundingMode.DOWN));
			}else{
				this.processor.getProcessEngine().setMathContext(mathContext);
			}
		}catch(NoClassDefFoundError ncd){
		}catch(NoSuchMethodError nsm){}
		this.processor.getProcessEngine().fullDecode = ! fastDecodeState;
		this.processor.addProcessConnectionInterface(this);
		this.processor.setProcessEngineDriveInterface(this);
		if(this.defaultGraph2D != null){
			this.processor.getGraph2DProcessDriver().setDefaultGraph(defaultGraph2D);
		}
		if(this.defaultGraph3D != null){
			this.processor.getGraph3DProcessDriver().setDefaultGraph(defaultGraph3D);
		}
		if(ONLINE){
			this.processor.engine.setOnlineProgramDirectory(onlineProgramDirectory);
		}
	
	}

	
	/**
	 * Stops the current run without the normal-end handling, restarts the file, and posts
	 * RESET_REQUEST for the run() thread. The URL becomes a File through URI, which works only for
	 * file: URLs. The same URL and arguments are passed on to the sub-interfaces.
	 */
	public void processResetting(URL url, String[] mainArgument) {
		this.mainArgument = mainArgument;
		this.loadFile = true;
		this.exitForContinue();
		this.executeFile(new File(URI.create(url.toString())).getPath(), mainArgument);
		this.DRIVE_SPEED = 0;
		this.RESET_REQUEST = true;
		for(int i=0; i<this.subDriveInterface.length; i++){
			ProcessEngineDriveInterface drive= this.subDriveInterface[i];
			if(drive != null) drive.processResetting(url, mainArgument); 
		}
	}

	/**
	 * Moves the display to the TextArea and saves permissions and ini, reading the file back first
	 * so the stored values are written out. It then shows the frame, appends the error, passes the
	 * event on and disposes the engine manager.
	 */
	public void processErrorDetected(ProcessErrorEvent e) {

		if(usingJTextArea){
			this.switchToTextArea(); //いったん解除する
		}
		
		saveProcessSecurity();
		this.loadIniFileSettingWindowParameterOnly();
		this.saveIniFile();
		this.show();
		this.processErrorDetected(e.getErrorMessage());
		for(int i=0; i<this.subDriveInterface.length; i++){
			ProcessEngineDriveInterface drive= this.subDriveInterface[i]; 
			if(drive != null) drive.processErrorDetected(e);
		}
		if(engineManager != null) this.engineManager.disposeResource();
		this.DRIVE_SPEED = 0;
		this.textArea.requestFocusInWindow();
		
	}
	/**
	 * Appends a separator line and the message to the buffer and switches to the error colours;
	 * the text appears at the next flush.
	 */
	public void processErrorDetected(String errorMessage) {
		String newLine = System.getProperty("line.separator"); 
		pushBuffer("====================================================================================================================================================================================================================================================================================================================================================================================================================================================================================================================" + newLine);
		pushBuffer(errorMessage);
		this.setBackground(this.bgErrorColor);
		this.setForeground(this.fontErrorColor);
		error=true;
		this.DRIVE_SPEED = 0;
		this.textArea.requestFocusInWindow();
	}
	/**
	 * Each decoded name goes into the buffer as its own line; the caret moves to the end of the
	 * widget's current text, which may not yet include that line.
	 */
	public void processFunctionDecoded(String fileName) {
		pushBuffer(fileName + System.getProperty("line.separator"));
		try{
			setCaretPosition(this.getText().length());
		}catch(Exception e){}
		for(int i=0; i<this.subDriveInterface.length; i++){
			ProcessEngineDriveInterface drive= this.subDriveInterface[i]; 
			if(drive != null) drive.processFunctionDecoded(fileName);
		}
	}
	public void processPrint(String functionName) {
		pushBuffer(functionName); 
		for(int i=0; i<this.subDriveInterface.length; i++){
			ProcessEngineDriveInterface drive= this.subDriveInterface[i]; 
			if(drive != null) drive.processFunctionDecoded(functionName);
		}
	}
	public void processProgramDecoded() {
		for(int i=0; i<this.subDriveInterface.length; i++){
			ProcessEngineDriveInterface drive= this.subDriveInterface[i]; 
			if(drive != null) drive.processProgramDecoded();
		}
	}
	
	private boolean processNormallyEndedEnabled = true;

	/**
	 * Returns at once while exitForContinue is stopping a run. Otherwise it saves the settings and
	 * releases the processor. In DISPOSE and EXIT modes the window is disposed, by the manager if
	 * one is set or directly, before the sub-interfaces are notified.
	 */
	public void processNormallyEnded() {
		if(! processNormallyEndedEnabled) return;
		saveProcessSecurity();
		this.loadIniFileSettingWindowParameterOnly();
		this.saveIniFile();
		processor.disposeResource();
		
		if(this.closeOperation == this.DISPOSE_ON_CLOSE || this.closeOperation == this.EXIT_ON_CLOSE){
			if(this.manager != null) this.manager.disposeScriptProcess(this);
			else this.disposeResource();
		}
		
		
		for(int i=0; i<this.subDriveInterface.length; i++){
			ProcessEngineDriveInterface drive= this.subDriveInterface[i]; 
			if(drive != null) drive.processNormallyEnded();
		}
		
		if(engineManager != null && (this.closeOperation == this.DISPOSE_ON_CLOSE || this.closeOperation == this.EXIT_ON_CLOSE) ) this.engineManager.disposeResource();
		this.DRIVE_SPEED = 0;
	}
	
	/**
	 * Saves settings and notifies the sub-interfaces but keeps the processor and the window.
	 */
	public void processAbnormallyEnded() {
		saveProcessSecurity();
		this.loadIniFileSettingWindowParameterOnly();
		this.saveIniFile();
		for(int i=0; i<this.subDriveInterface.length; i++){
			ProcessEngineDriveInterface drive= this.subDriveInterface[i]; 
			if(drive != null) drive.processAbnormallyEnded();
		}
		if(engineManager != null && (this.closeOperation == this.DISPOSE_ON_CLOSE || this.closeOperation == this.EXIT_ON_CLOSE) ) this.engineManager.disposeResource();
		this.DRIVE_SPEED = 0;
	}


	//NEW FUNCTIONS
	public boolean isProcessable(String function){
		// Names this object handles as a connection interface; each is dispatched in
		// process(String, String[]).
		if(   function.equals("___print")
				|| function.equals("___println")
				|| function.equals("___clear")
				|| function.equals("___input")
				|| function.equals("prompt")
				|| function.equals("decide")
				|| function.equals("choice")
				|| function.equals("___select")
				|| function.equals("___alert")
				|| function.equals("___hide")
				|| function.equals("___show")
				|| function.equals("version")
				|| function.equals("revision")
				){
			return true;
		}else{
			return false;
		}
	}


	
	public String[] process(String functionName, String[] argumentCombination) {
		// Always returns a one-element array; a name that matches nothing leaves it as {null}.
		// Null or empty arguments become {""}, so handlers can read args[0] and args[length-1].
		String[] result = new String[1];
		if(argumentCombination == null || argumentCombination.length==0) argumentCombination = new String[]{""};
		if(functionName.equals("___clear")) result[0] = clear();
		if(functionName.equals("___print")) result[0] = print(argumentCombination);
		if(functionName.equals("___println")) result[0] = println(argumentCombination);
		if(functionName.equals("___input")) result[0] = input(argumentCombination);
		if(functionName.equals("prompt")) result[0] = prompt(argumentCombination);
		if(functionName.equals("___confirm") || functionName.equals("decide")) result[0] = confirm(argumentCombination);
		if(functionName.equals("choice")) result[0] = choice(argumentCombination);
		if(functionName.equals("___select")) result[0] = select(argumentCombination);
		if(functionName.equals("___alert")) result[0] = alert(argumentCombination);
		if(functionName.equals("___hide")) {hide(); result[0] = "";}
		if(functionName.equals("___show")) {show(); result[0] = "";}
		if(functionName.equals("version")) result[0] = version();
		if(functionName.equals("revision")) result[0] = revision();
		return result;
	}

	public void init() {
	}

	public void dispose() {
	}
	public void hide(){
		if(this.frame != null) this.frame.setVisible(false);
	}
	public void show(){
		if(this.frame != null) this.frame.setVisible(true);
	}

	/**
	 * Setting lastPrintDataLength to -1 makes the next flush redraw. Without it, a buffer of 10
	 * characters cleared and refilled to 10 would look unchanged.
	 */
	public String clear(){
		this.printBuffer.delete(0, printBuffer.length());
		lastPrintDataLength = -1;
		this.setText("");
		return "";
	}
	
	private int lastPrintDataLength = -1;
	
	/**
	 * Copies the buffer into the widget only when its length has changed, then puts the caret at
	 * the end. It shares this object's lock with print and println.
	 */
	public synchronized void flushPrintData(){
		if(this.lastPrintDataLength != this.printBuffer.length()){
			this.lastPrintDataLength = this.printBuffer.length();
			this.setText(printBuffer.toString());
			try{
				this.setCaretPosition(this.lastPrintDataLength); //初めはカーソルは最後尾に合わせる。
			}catch(Exception e){}
		}
	}
	
	
	/**
	 * Joins the arguments with tabs, so {"x","1"} becomes "x\t1", with no line break. The text
	 * goes only into the buffer and to System.out when that option is on. args must not be empty,
	 * which process(String, String[]) ensures.
	 */
	public synchronized String print(String[] args){
		
		String text = "";
		for(int i=0; i<args.length-1; i++){
			text += args[i] + "\t";
		}
		text += args[args.length-1];

		this.printBuffer.append(text);

		if(this.standardOutputMenuItem.isSelected()) System.out.print(text);
		
			
		return "";
	}
	public synchronized String println(String[] args){
		
		String text = "";
		for(int i=0; i<args.length-1; i++){
			text += args[i] + "\t";
		}
		text += args[args.length-1];
		
		this.printBuffer.append(text);
		this.printBuffer.append(this.EOL);

		if(this.standardOutputMenuItem.isSelected()) System.out.print(text +  this.EOL);

		return "";
	}

	/**
	 * outputListener is created in execute_INTERNAL, so this works only after a run has started.
	 */
	public void output(ProcessUnit[] args) {
		this.outputListener.output(args);
		this.outputListener.setVisible(true);
	}
	
	/**
	 * With two or more arguments, all but the last become message lines and the last is the
	 * starting value: {"Name?","Bob"} shows "Name?" with "Bob" filled in. Cancel returns null.
	 */
	public String input(String[] args){
		String input;
		if(2<=args.length){
			String returnNewLine = "";
			String newLine = System.getProperty("line.separator"); 
			for(int i=0, l=args.length; i<l-1; i++){
				returnNewLine += args[i] + newLine;
			}
			input = JOptionPane.showInputDialog(returnNewLine,args[args.length-1]);
		}else{
			input = JOptionPane.showInputDialog("",args[0]);
		}
		return input;
	}
	public String prompt(String[] args){
		String input;
		if(2<=args.length){
			String returnNewLine = "";
			String newLine = System.getProperty("line.separator"); 
			for(int i=0, l=args.length; i<l-1; i++){
				returnNewLine += args[i] + newLine;
			}
			input = JOptionPane.showInputDialog(returnNewLine,args[args.length-1]);
		}else{
			input = JOptionPane.showInputDialog("",args[0]);
		}
		return input;
	}

	/**
	 * The argument array is the dialog message, so each element is shown on its own line. Only Yes
	 * gives "true"; No or closing the dialog gives "false".
	 */
	public String confirm(String[] args){
		int returnValue = JOptionPane.showConfirmDialog(null, args, "CONFIRM", JOptionPane.YES_NO_OPTION);
		if(returnValue == JOptionPane.YES_OPTION){
			return "true";
		}else{
			return "false";
		}
	}
	/**
	 * Shows the arguments as choices with the first one selected; cancel returns "".
	 */
	public String select(String[] args){
		String select=(String)JOptionPane.showInputDialog(null, "", "SELECT",
		        JOptionPane.INFORMATION_MESSAGE, null, args, args[0]);
		if(select == null) return "";
		return select;
	}
	/**
	 * Same dialog as select, but cancel returns null.
	 */
	public String choice(String[] args){
		String select=(String)JOptionPane.showInputDialog(null, "", "SELECT",
		        JOptionPane.INFORMATION_MESSAGE, null, args, args[0]);
		return select;
	}
	/**
	 * Each argument is shown on its own line in one modal dialog; the result is always "".
	 */
	public String alert(String[] args){
		String m = "";
		String newLine = System.getProperty("line.separator"); 
		for( int i=0, l=args.length; i<l; i++){
			m += args[i] + newLine;
		}
		JOptionPane.showMessageDialog(null, m, "ALERT", JOptionPane.INFORMATION_MESSAGE);
		return "";
	}

	public String version(){
		return ScriptProcessor.SCRIPT_VERSION;
	}
	public String revision(){
		return ScriptProcessor.SCRIPT_REVISION;
	}
	
	
	
	public void save(){
		    FileDialog fileDialog;
                    if(this.frame == null){
		        fileDialog = new FileDialog((Frame)null);
                    }else{
                        fileDialog = new FileDialog(this.frame);
                    }
                    
		    fileDialog.setMode(FileDialog.SAVE);
		    fileDialog.setTitle("Choose the file to save.");
		    fileDialog.setVisible(true);

		    String directory=fileDialog.getDirectory();
		    String file = fileDialog.getFile();
		    
		    if(file==null) return; // cancel
		    
		    // A name with no dot gets ".txt": "log" becomes "log.txt", and "log.csv" stays as it
		    // is.
		    String[] extend = file.split("\\.");
		    if(extend.length == 1){
		    	file = file + ".txt";
		    }
		    
		    this.save(new File(directory, file).getPath(), false);
	}
	
	/**
	 * The path is resolved through the engine's resource lookup, so this needs a live processor.
	 */
	public String save(String path) {
		return this.save(path, true);
	}
	/**
	 * Writes the widget's current text, not printBuffer, and returns the final path.
	 */
	String save(String path, boolean resolveResource) {

		if(resolveResource){
			File file = this.processor.engine.getResourceFile(path);
			path = file.getPath();
		}
		
		TSVVertexWriter writer = new TSVVertexWriter(); 
		writer.open(path);
		writer.write(this.getText()); 
		writer.close();
		writer = null;
		
		return path;
	}
	
	
	
	/**
	 * Keeps one decimal and cuts off the rest: 1,234,567 gives "1.2 MHz". Exactly 1,000,000 is not
	 * above the limit, so it gives "1000.0 KHz".
	 */
	public static String getDriveSpeedString(long speed) {
		
		String text = "";
		
		if(speed > 1000000L){
			text += (float)(0.1 * (int)(speed / 100000L)) + " MHz";
		}else if(speed > 1000L){
			text += (float)(0.1 * (int)(speed / 100L)) + " KHz";
		}else{
			text += speed + " Hz";
		}

		return text;
	}

	
	
	public static String getMemoryUsedString() {
		
		// Heap in use is total minus free; 52,400,000 bytes gives "52.4 MB".
		long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		
		String text = "";

		if(used > 1000000000L){
			text += (float)(0.1 * (int)(used / 100000000L)) + " GB";
		}else if(used > 1000000L){
			text += (float)(0.1 * (int)(used / 100000L)) + " MB";
		}else if(used > 1000L){
			text += (float)(0.1 * (int)(used / 100L)) + " KB";
		}else{
			text += used + " B";
		}
		
		return text;
	}
	
	public static String getMemoryTotalString() {
		
		// Uses the JVM's maximum heap, with the same one-decimal units as the used-memory string.
		long max = Runtime.getRuntime().maxMemory();
		
		String text = "";
		
		if(max > 1000000000L){
			text += (float)(0.1 * (int)(max / 100000000L)) + " GB";
		}else if(max > 1000000L){
			text += (float)(0.1 * (int)(max / 100000L)) + " MB";
		}else if(max > 1000L){
			text += (float)(0.1 * (int)(max / 100L)) + " KB";
		}else{
			text += max + " B";
		}

		return text;
	}


	public void setListenerEnabled(boolean listenerEnabled) {
		this.listenerEnabled = listenerEnabled;
	}
	public void keyPressed(KeyEvent e) {
		if(! this.listenerEnabled) return;
		// F11 calls the same reload as the Reset label.
		if(e.getKeyCode() == KeyEvent.VK_F11) this.reload(); 
	}
	public void keyTyped(KeyEvent e) {
		if(! this.listenerEnabled) return;
	}
	public void keyReleased(KeyEvent e) {
		if(! this.listenerEnabled) return; 
	}
	/**
	 * All three return null, so this object never supplies replacement code when reload checks for
	 * it.
	 */
	public String processCodeUpdateRequested() {
		return null;
	}
	public String processFileNameUpdateRequested() {
		return null;
	}
	public File processCurrentDirectoryUpdateRequested() {
		return null;
	}

	
}
