/*
 * Starts programs through RuntimeCore and checks what users see: the setting-mode banner, the
 * confirmation asked before a .txt program, a plain run in a child VM that must end with status 0,
 * and class and jar runs whose main sets a system property. Window state is found by polling with
 * WindowTestHelper, and every window is closed after each test so later searches see only new
 * ones.
 */
package Runtime;

import static fenrolio.WindowTestHelper.answerNextDialog;
import static fenrolio.WindowTestHelper.close;
import static fenrolio.WindowTestHelper.find;
import static fenrolio.WindowTestHelper.showingWindow;
import static fenrolio.WindowTestHelper.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What RuntimeCore starts. In-process starts use autoExit false (the -OPERATOR start), so that no end of a program ends the test VM.
 */
class RuntimeCoreTest {

	/**
	 * A fresh folder per test holds the written programs, compiled classes and jars.
	 */
	@TempDir
	Path directory;

	@AfterEach
	void closeWindows(){
		// Deletes the security setting file from the working directory so no test starts with one
		// left by another.
		new File("VCSSL_Security_Setting").delete();
		for(Window window : Window.getWindows()){
			// Showing frames get a closing event first so their own close handling runs, then
			// every window is disposed.
			if(window.isShowing() && window instanceof Frame) close(window);
			window.dispose();
		}
	}

	private static String consoleText(String titleStart, String expectedText){
		Window console = showingWindow(titleStart);
		// Polls until the first TextArea in the window exists and contains the text, then returns
		// its full text.
		waitFor("the console to show " + expectedText, () -> find(console, TextArea.class, null) != null
				&& find(console, TextArea.class, null).getText().contains(expectedText));
		return find(console, TextArea.class, null).getText();
	}

	@Test
	void settingModeShowsTheBanner(){
		RuntimeCore.executeNone(false);
		// The expected banner is built from ScriptProcessor's version 1.0.0 and revision 1, so
		// changing those constants changes this test.
		String text = consoleText("UNKNOWN_PROGRAM - VCSSL Console", "SETTING MODE");
		assertTrue(text.contains(" VCSSL 1.0.0 REV 1\n") && text.contains(" - SETTING MODE -\n"), text);
	}

	@Test
	void aTxtProgramRunsOnlyAfterYes() throws Exception {
		Path program = Files.writeString(directory.resolve("Hello.txt"), "println(\"hello from txt\");");
		// The answer is armed before execute, which then shows the dialog; the future yields the
		// dialog's message, checked to name the file.
		CompletableFuture<String> question = answerNextDialog("No");
		RuntimeCore.execute(program.toString(), null, false);
		assertTrue(question.get().contains("Hello.txt"));
		// After No nothing may be showing, so no console was opened.
		for(Window window : Window.getWindows()) assertTrue(! window.isShowing(), "nothing runs after No");

		answerNextDialog("Yes");
		RuntimeCore.execute(program.toString(), null, false);
		consoleText("Hello.txt - VCSSL Console", "hello from txt");
	}

	@Test
	void aPlainStartRunsTheProgramWithItsWordsAndExitEndsTheVm() throws Exception {
		Files.createDirectories(directory.resolve("lib"));
		Files.writeString(directory.resolve("VCSSL_Setting.ini"), "STANDARD_OUTPUT=true\nFULL_SCREEN=false\n");
		Files.writeString(directory.resolve("Words.vcssl"), "void main(string args[]){ println(args[0] + \"+\" + args[1]); exit(); println(\"not shown\"); }");
		// Runs in a separate VM because this start ends its VM; the child works in the temp
		// folder, which holds the setting file, an empty lib folder and the program, and gets
		// "one" and "two" as program words.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "runtime", "Words.vcssl", "one", "two")
				.directory(directory.toFile()).redirectErrorStream(true).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the VM ends");
		String output = new String(process.getInputStream().readAllBytes());
		// Exit status 0 and the joined output show that exit() ended the VM before the second
		// println.
		assertEquals(0, process.exitValue(), output);
		assertTrue(output.contains("one+two") && ! output.contains("not shown"), output);
	}

	@Test
	void aClassFileAndAJarRunTheirMainAndFailuresShowTheirCause() throws Exception {
		Files.writeString(directory.resolve("Hello.java"),
				"public class Hello { public static void main(String[] a){ System.setProperty(\"hello.words\", String.join(\" \", a)); } }");
		Files.writeString(directory.resolve("NoMain.java"), "public class NoMain { }");
		// Needs a JDK compiler; 0 means both sources compiled into the temp folder.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				directory.resolve("Hello.java").toString(), directory.resolve("NoMain.java").toString()));
		RuntimeCore.execute(directory.resolve("Hello.class").toString(), new String[]{ "a", "b" }, false);
		// Checked right after execute returns, which relies on main running on the calling thread;
		// the property is the only trace Hello leaves.
		assertEquals("a b", System.getProperty("hello.words"));

		Path jar = directory.resolve("hello.jar");
		Path noMainJar = directory.resolve("nomain.jar");
		// Both jars hold the same Hello.class, but only hello.jar names it as Main-Class.
		for(Path path : new Path[]{ jar, noMainJar }){
			Manifest manifest = new Manifest();
			manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			if(path == jar) manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "Hello");
			try(JarOutputStream out = new JarOutputStream(new FileOutputStream(path.toFile()), manifest)){
				out.putNextEntry(new JarEntry("Hello.class"));
				out.write(Files.readAllBytes(directory.resolve("Hello.class")));
			}
		}
		RuntimeCore.execute(jar.toString(), new String[]{ "c", "d" }, false);
		assertEquals("c d", System.getProperty("hello.words"));

		// Each failure opens a modal dialog, answered with OK; its message carries the exception,
		// NoSuchMethodException for the class without main and the Main-Class text for the jar
		// without one.
		CompletableFuture<String> error = answerNextDialog("OK");
		RuntimeCore.execute(directory.resolve("NoMain.class").toString(), null, false);
		assertTrue(error.get().contains("NoSuchMethodException"), error.get());
		error = answerNextDialog("OK");
		RuntimeCore.execute(noMainJar.toString(), null, false);
		assertTrue(error.get().contains("Main-Class"), error.get());
	}
}
