/*
 * Exercises the console window of SystemScriptProcess through Swing. The tests run code and poll
 * until text appears, click menu items and dialog buttons on the event thread, and check the
 * console state along with the setting and security files in the working directory. Before each
 * test the setting files are deleted. After each test every console created through console() is
 * shut down and every window is disposed, so tests do not see each other's files or windows. The
 * second console in several tests shows how choices saved by one console are read by the next.
 */
package fenrolio.system.kernel.process;

import static fenrolio.WindowTestHelper.answerNextDialog;
import static fenrolio.WindowTestHelper.close;
import static fenrolio.WindowTestHelper.find;
import static fenrolio.WindowTestHelper.showingWindow;
import static fenrolio.WindowTestHelper.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Graph2D.Graph2DWindow;

/**
 * The console, run as the program runs it; the working directory is a temporary folder (see pom.xml).
 */
class SystemScriptProcessTest {

	/**
	 * Both are relative paths, so they resolve against the working directory that the class
	 * comment names.
	 */
	private static final File SETTING_FILE = new File("VCSSL_Setting.ini");
	private static final File SECURITY_FILE = new File("VCSSL_Security_Setting");

	@TempDir
	Path directory;
	/**
	 * Filled by console() so that closeConsoles can shut down each console a test created.
	 */
	private List<SystemScriptProcess> consoles = new ArrayList<SystemScriptProcess>();

	@BeforeEach
	void removeSettingFiles(){
		SETTING_FILE.delete();
		SECURITY_FILE.delete();
	}

	@AfterEach
	void closeConsoles(){
		for(SystemScriptProcess ssp : consoles) ssp.shutdown();
		// This also disposes the OUTPUT, Graph2D, settings and dialog windows a test may have left
		// open.
		for(Window window : Window.getWindows()) window.dispose();
	}

	private SystemScriptProcess console(){
		SystemScriptProcess ssp = new SystemScriptProcess();
		consoles.add(ssp);
		return ssp;
	}

	/** Runs the code in the console; an earlier end wrote the security file, which is removed to keep its check silent. */
	private SystemScriptProcess run(SystemScriptProcess ssp, String code, String expectedText){
		SECURITY_FILE.delete();
		ssp.executeProgram(code, directory.toFile());
		// The text is checked by polling with waitFor rather than reading it once.
		waitFor("the console to show " + expectedText, () -> ssp.getText().contains(expectedText));
		return ssp;
	}

	private static String settings() throws Exception {
		// The setting file is read as Shift_JIS, the same encoding the setting file test writes it
		// in.
		return Files.readString(SETTING_FILE.toPath(), Charset.forName("Shift_JIS"));
	}

	@Test
	void showsTheOutputThenTheErrorsInTheErrorColours(){
		SystemScriptProcess ssp = run(console(), "println(\"before\");\nint z = 0;\nprintln(1 / z);", "Division by zero");
		assertTrue(ssp.getText().startsWith("before"), ssp.getText());
		assertTrue(ssp.getText().contains("LINE : 3"), ssp.getText());
		// This blue is the error background, and it appears again as BACKGROUND_COLOR2 in the
		// settings test.
		assertEquals(new Color(0, 0, 185), ssp.getTextArea().getBackground());

		ssp = run(console(), "int a = 1\nprintln(a);", "DECODE ERROR");
		assertTrue(ssp.getText().contains("LINE : 1") && ssp.getText().contains("';' expected"), ssp.getText());
		assertTrue(! ssp.getText().contains("\n1\n"));
	}

	@Test
	void settingWindowsWriteTheSettingFileThatTheNextConsoleUses() throws Exception {
		Path first = Files.createDirectories(directory.resolve("first"));
		Path second = Files.createDirectories(directory.resolve("second"));
		Files.writeString(second.resolve("Far.vcssl"), "string far(){ return \"from the second folder\"; }");
		// The PROGRAM line written here is expected to survive both settings windows writing the
		// file.
		Files.writeString(SETTING_FILE.toPath(), "PROGRAM=Keep.vcssl\n");
		SystemScriptProcess ssp = run(console(), "println(\"ready\");", "ready");

		// invokeAndWait returns only after the click handler has finished on the event thread, so
		// the file can be read right after.
		SwingUtilities.invokeAndWait(ssp.libraryPathMenuItem::doClick);
		Window window = showingWindow("Library Settings");
		find(window, JTextArea.class, null).setText(first + "\n" + second + "\n");
		SwingUtilities.invokeAndWait(find(window, JButton.class, "OK")::doClick);
		assertTrue(settings().contains("LIBRARY=" + first + ";" + second + System.lineSeparator()), settings());

		SwingUtilities.invokeAndWait(ssp.windowMenuItem::doClick);
		window = showingWindow("Window Settings");
		List<JTextField> fields = new ArrayList<JTextField>();
		// collect visits the fields depth-first in component order. The assertions expect field 0
		// to be the font size, fields 1 to 3 to give FONT_COLOR=0;0;0;255, and fields 9 to 11 to
		// give BACKGROUND_COLOR=255;255;255;255, with the fourth part left untouched.
		collect(window, fields);
		fields.get(0).setText("30");
		for(int i=1; i<4; i++) fields.get(i).setText("0");
		for(int i=9; i<12; i++) fields.get(i).setText("255");
		SwingUtilities.invokeAndWait(find(window, JButton.class, "OK")::doClick);
		String settings = settings();
		for(String line : new String[]{ "PROGRAM=Keep.vcssl", "LIBRARY=" + first + ";" + second, "FONT_SIZE=30", "FONT_COLOR=0;0;0;255", "FONT_COLOR2=255;255;255;255",
				"BACKGROUND_COLOR=255;255;255;255", "BACKGROUND_COLOR2=0;0;185;255" }){
			assertTrue(settings.contains(line + System.lineSeparator()), settings);
		}

		// The new console is expected to apply the saved settings. Far exists only in the second
		// folder of LIBRARY, and the font is expected at size 30, black on white.
		SystemScriptProcess next = run(console(), "import Far;\nprintln(far());", "from the second folder");
		assertEquals(2, next.loadLibraryPath.length);
		assertEquals(30, next.getTextArea().getFont().getSize());
		assertEquals(Color.WHITE, next.getTextArea().getBackground());
		assertEquals(Color.BLACK, next.getTextArea().getForeground());
	}

	/**
	 * The method recurses into nested containers, so fields inside panels are found in the same
	 * depth-first order each time.
	 */
	private static void collect(Container container, List<JTextField> fields){
		for(java.awt.Component component : container.getComponents()){
			if(component instanceof JTextField) fields.add((JTextField)component);
			else if(component instanceof Container) collect((Container)component, fields);
		}
	}

	@Test
	void engineInformationFollowsTheDriveAndOpensAgainAfterClosing() throws Exception {
		SystemScriptProcess ssp = console();
		// No text is awaited here because the loop prints nothing; the engine window is opened
		// while the loop runs.
		ssp.executeProgram("int i = 0; while(true){ i++; }", directory.toFile());
		SwingUtilities.invokeAndWait(ssp.engineMenuItem::doClick);
		Window window = showingWindow("Engine Information");
		// Component 2 of the content pane is taken to be the DRIVE label, and the wait ends once
		// it leaves its starting text " DRIVE 0 Hz".
		JLabel drive = (JLabel)((JFrame)window).getContentPane().getComponent(2);
		waitFor("the DRIVE figure", () -> ! drive.getText().equals(" DRIVE 0 Hz") && 0 < ssp.getDriveSpeed());
		assertTrue(ssp.getDriveLabel().getText().contains("DRIVE"));
		close(window);
		waitFor("the window to close", () -> ! window.isShowing());
		SwingUtilities.invokeAndWait(ssp.engineMenuItem::doClick);
		// After the window is closed, a second click is expected to open a new window rather than
		// show the old one again.
		assertTrue(showingWindow("Engine Information") != window);
		ssp.exit();
	}

	@Test
	void outputShowsTheValuesInTheOutputWindow(){
		// Each output argument is expected as a "name : type : value" line in the OUTPUT window.
		run(console(), "int n = 3; string s = \"abc\"; output(n, s); println(\"done\");", "done");
		String text = find(showingWindow("OUTPUT"), JTextArea.class, null).getText();
		assertTrue(text.contains("n : int : 3") && text.contains("s : string : abc"), text);
	}

	@Test
	void settingAndSecurityChoicesAreSavedAtTheEndAndReadAtTheNextStart() throws Exception {
		SystemScriptProcess ssp = run(console(), "println(\"ready\");", "ready");
		// The menu items are set directly, and windowClosing on the event thread is what writes
		// them to the two files.
		ssp.standardOutputMenuItem.setSelected(true);
		ssp.fullScreenMenuItem.setSelected(false);
		ssp.securityMenuItem_SYSTEM_COMMAND.setSelected(true);
		SwingUtilities.invokeAndWait(() -> ssp.windowClosing(null));
		assertTrue(settings().contains("STANDARD_OUTPUT=true") && settings().contains("FULL_SCREEN=false"), settings());
		String security = Files.readString(SECURITY_FILE.toPath());
		assertTrue(security.contains("PERMISSION_SYSTEM_COMMAND=ENABLED") && security.contains("ID="), security);

		SystemScriptProcess next = console();
		assertTrue(next.standardOutputMenuItem.isSelected() && ! next.fullScreenMenuItem.isSelected());
		// The security file left by the earlier end is not removed here, so the run shows a
		// message dialog. answerNextDialog presses OK and hands back the dialog's text.
		CompletableFuture<String> licenseMessage = answerNextDialog("OK");
		next.executeProgram("println(\"again\");", directory.toFile());
		waitFor("the second run", () -> next.getText().contains("again"));
		assertTrue(licenseMessage.get().contains("\"License\" directory does not exist"), licenseMessage.get());
		// The saved file had PERMISSION_SYSTEM_COMMAND=ENABLED, yet after that message the test
		// expects system commands off and file reading on.
		assertTrue(! next.checkPermission_SYSTEM_COMMAND() && next.checkPermission_READ_FILE());
	}

	@Test
	void resetRunsTheProgramFileAgainAndSaveWritesTheConsole() throws Exception {
		Path program = directory.resolve("My Points.vcssl");
		Files.writeString(program, "int a = 42; output(a); output(a + 1);\nfor(int x=0; x<=10; x++){ println(x + \"\\t\" + x * x); }");
		SystemScriptProcess ssp = console();
		ssp.execute(program.toString());
		waitFor("the output", () -> ssp.getText().contains("10\t100"));
		ssp.clear();
		// clear empties the text first, so the wait below can only succeed on output from the
		// rerun of the program file.
		ssp.reload();
		waitFor("the output of the second run", () -> ssp.getText().contains("10\t100"));
		String newLine = System.lineSeparator();
		// The OUTPUT window is expected to hold just two lines after two runs: "a : int : 42", and
		// the unnamed a + 1 as "int : 43".
		assertEquals("a : int : 42" + newLine + "int : 43" + newLine, find(showingWindow("OUTPUT"), JTextArea.class, null).getText());

		// The relative name resolves against the program's folder; the full path is returned, and
		// the file holds the console text.
		String saved = ssp.save("saved.txt");
		assertEquals(directory.resolve("saved.txt").toString(), saved);
		assertEquals(ssp.getText(), Files.readString(Path.of(saved)));
		// invokeLater is used because a modal FileDialog would keep invokeAndWait from returning
		// until the dialog closed.
		SwingUtilities.invokeLater(ssp.saveasMenuItem::doClick);
		FileDialog[] dialog = new FileDialog[1];
		waitFor("the save dialog", () -> {
			for(Window window : Window.getWindows()) if(window instanceof FileDialog && window.isShowing()) dialog[0] = (FileDialog)window;
			return dialog[0] != null;
		});
		assertEquals(FileDialog.SAVE, dialog[0].getMode());
		dialog[0].dispose();

		assertNotNull(ssp.plotGraph2DMenuItem);
		ssp.plotGraph2D();
		assertTrue(showingWindow("Graph2D") instanceof Graph2DWindow);

		// reload is also expected to rerun a console started from code text rather than from a
		// file.
		SystemScriptProcess code = run(console(), "println(\"from code\");", "from code");
		code.clear();
		SECURITY_FILE.delete();
		code.reload();
		waitFor("the code to run again", () -> code.getText().contains("from code"));
	}

	@Test
	void theManagerDisposesItsProcessOnceAndKeepsTheVmWithDisposeOnEnd(){
		SystemScriptProcess ssp = run(console(), "println(\"ready\");", "ready");
		SystemProcessManager manager = new SystemProcessManager();
		manager.createScriptProcess(ssp);
		manager.setProcessEndOperation(SystemProcessManager.DISPOSE_ON_END);
		// createScriptProcess is expected to set the console's manager field to this manager.
		assertEquals(manager, ssp.manager);
		manager.disposeScriptProcess(ssp);
		assertNull(ssp.getProcessor());
		assertTrue(! ssp.MAIN_ROOP);
		manager.disposeScriptProcess(ssp);
	}
}
