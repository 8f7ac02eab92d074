/*
 * Drives the script engine end to end through RecordingConsole. Each test loads source text, runs
 * it, and compares the printed text, the reported errors and the end counters with exact expected
 * values. The tests cover arithmetic and conversion rules, main arguments and import lookup,
 * decode and runtime error reports, exit called from another thread, and the forwarding of host
 * calls and output().
 */
package fenrolio.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptProcessorTest {

	@Test
	void runsAProgramWithFunctionsLoopsArraysAndArithmetic(){
		// square and fact are called before they are defined. The continue skips i == 1, so
		// squares[1] stays 0 and total is 0 + 0 + 4 + 9 + 16 = 29.
		RecordingConsole console = RecordingConsole.run("""
				int total = 0; // a global
				/* the function is defined below its caller */
				int squares[5];
				for(int i=0; i<length(squares); i++){
					if(i == 1) continue;
					squares[i] = square(i);
				}
				int i = 0;
				while(true){
					if(4 < i) break;
					total += squares[i];
					i++;
				}
				println("total=" + total, fact(5), 7 / 2, 7 % 3, 7 / 2.0, 1 + 0.5 * 2);
				if(total < 0) println("negative"); else println("sum of squares " + (total == 29));
				int square(int n){ return n * n; }
				int fact(int n){ if(n <= 1) return 1; return n * fact(n - 1); }
				""");
		// The worked values are fact(5) = 120, integer 7 / 2 = 3, 7 % 3 = 1, 7 / 2.0 = 3.5, and 1
		// + 0.5 * 2 = 2.0 as a float.
		assertEquals("total=29\t120\t3\t1\t3.5\t2.0\nsum of squares true\n", console.printed.toString());
		assertTrue(console.errors.isEmpty());
	}

	@Test
	void followsTheConversionAndOperatorRules(){
		RecordingConsole console = RecordingConsole.run("""
				int a = 7.9; float f = 2; string s = 42; bool b = "true"; int p = "12"; float q = "2.5";
				println(a, f, s + 1, b, p + q, -a, !b);
				string t = "ab"; string u = "a" + "b";
				println(t == u, t != u, 1 == 1.0, 1 < 2 == false || true, true && "false");
				int c = 5; c -= 2; c *= 4; c /= 5; c %= 2; float g = 1; g /= 4;
				int d = 1; int e = d++ + ++d; int arr[2]; arr[1]++; --arr[0];
				println(c, g, d, e, arr[0], arr[1], 1 - 2 - 3, 2 + 3 * 4);
				if("true") println("string condition");
				""");
		// On line one, 7.9 truncates to 7, "42" + 1 gives "421", and 12 + 2.5 gives 14.5. On line
		// two, strings compare by value, so "ab" == "a" + "b" is true. On line three, c goes 3,
		// 12, 2, 0; d++ yields 1 and ++d yields 3, so e = 4 and d = 3; subtraction groups to the
		// left, giving -4.
		assertEquals("7\t2.0\t421\ttrue\t14.5\t-7\tfalse\n"
				+ "true\tfalse\ttrue\ttrue\tfalse\n"
				+ "0\t0.25\t3\t4\t-1\t1\t-4\t14\nstring condition\n", console.printed.toString());
	}

	@Test
	void mainGetsTheArgumentsAndImportFindsLibrariesBesideTheProgramInLibAndOnTheLibraryPath(@TempDir Path directory) throws Exception {
		// The lib folder is created under the working directory, not the temporary one, so the
		// dotted name Tools.Twice is expected to resolve to lib/Tools/Twice.vcssl.
		Path lib = Path.of("lib", "Tools");
		Files.createDirectories(lib);
		Files.writeString(lib.resolve("Twice.vcssl"), "int twice(int x){ return 2 * x; }");
		Files.writeString(directory.resolve("Near.vcssl"), "string prefix = \"near:\";");
		Path extra = Files.createDirectories(directory.resolve("extra"));
		Files.writeString(extra.resolve("Far.vcssl"), "int far(){ return 5; }");
		Path program = directory.resolve("Main.vcssl");
		Files.writeString(program, "import Near;\nimport Tools.Twice;\nimport Far;\n"
				+ "void main(string args[]){ println(prefix + args[1], twice(length(args)), far()); }");
		RecordingConsole console = new RecordingConsole();
		ScriptProcessor processor = console.processor();
		// Far.vcssl lies only in the extra folder, so the import of Far can succeed only through
		// this library path.
		processor.getProcessEngine().setLibraryPath(new String[]{ extra.toString() });
		processor.load(program.toUri().toURL());
		processor.ready();
		processor.process(new String[]{ "a", "b" });
		// With args ["a", "b"], args[1] is "b", length(args) is 2, so twice gives 4, and far()
		// gives 5.
		assertEquals("near:b\t4\t5\n", console.printed.toString());
		// Four decoded files are expected, with Near and Tools.Twice at positions 1 and 2,
		// following their import order.
		assertEquals(4, console.decoded.size());
		assertTrue(console.decoded.get(1).endsWith("Near.vcssl") && console.decoded.get(2).endsWith("Twice.vcssl"), console.decoded.toString());
		assertTrue(console.programDecoded);
		// Resource names resolve against the program's folder until an online program directory is
		// set; after that they resolve against that directory instead.
		assertEquals(directory.resolve("out.txt").toFile(), processor.getProcessEngine().getResourceFile("out.txt"));
		processor.getProcessEngine().setOnlineProgramDirectory("online");
		assertEquals(new File("online", "out.txt"), processor.getProcessEngine().getResourceFile("out.txt"));
	}

	@Test
	void codeLibrariesComeBeforeTheProgram(){
		RecordingConsole console = new RecordingConsole();
		ScriptProcessor processor = console.processor();
		// Each source is paired by position with the name at the same index, so "import Lib" finds
		// the first source, and the decode order is expected to match the array order.
		processor.load(new String[]{ "int one(){ return 1; }", "import Lib; println(one());" }, new File("."), new String[]{ "Lib", "Prog" });
		processor.ready();
		// The script has no main, and a null argument array is accepted.
		processor.process(null);
		assertEquals("1\n", console.printed.toString());
		assertEquals(java.util.List.of("Lib", "Prog"), console.decoded);
	}

	@Test
	void decodeErrorsNameTheLineAndNothingRuns(){
		// Each row holds the source, the expected line tag, and a fragment of the expected
		// message. The first row shows that the reported line is the one missing the ';', not the
		// following line.
		String[][] cases = {
				{ "println(1);\nint a = 1\nprintln(a);", "LINE : 2", "';' expected" },
				{ "println((1);", "LINE : 1", "')' expected" },
				{ "if(true){\nprintln(1);\n", "LINE : 2", "Unbalanced braces" },
				{ "println(1);\n}", "LINE : 2", "Unbalanced braces" },
				{ "double d = 1;", "LINE : 1", "Unknown type: double" },
				{ "int a = 1 @ 2;", "LINE : 1", "Invalid character: '@'" },
				{ "\nimport Missing;", "LINE : 2", "Library not found: Missing" },
		};
		for(String[] c : cases){
			RecordingConsole console = RecordingConsole.run(c[0]);
			assertEquals(1, console.errors.size(), c[0]);
			String error = console.errors.get(0);
			assertTrue(error.contains("DECODE ERROR") && error.contains("FILE : Test") && error.contains(c[1]) && error.contains(c[2]), error);
			// Even println(1) on the first line of the first case prints nothing, so a decode
			// error stops the whole program before any statement runs.
			assertEquals("", console.printed.toString());
			assertTrue(! console.programDecoded);
		}
	}

	@Test
	void runtimeErrorsStopTheProgramAfterItsOutputWithTheirLine(){
		// Each case prints "before" first, so the assertions show that the statements ahead of the
		// failing line ran and that nothing after it did.
		String[][] cases = {
				{ "println(\"before\");\nint z = 0;\nprintln(1 / z);\nprintln(\"after\");", "LINE : 3", "Division by zero" },
				{ "println(\"before\");\nprintln(5 % 0);", "LINE : 2", "Division by zero" },
				{ "println(\"before\");\nprintln(y);", "LINE : 2", "Undeclared variable: y" },
				{ "println(\"before\");\nf(1, 2);\nvoid f(int a){}", "LINE : 2", "Wrong number of arguments" },
				{ "println(\"before\");\nint a[3];\na[3] = 1;", "LINE : 3", "Index out of range" },
				{ "println(\"before\");\nint n = \"x1\";", "LINE : 2", "\"x1\" cannot be converted to int" },
				{ "println(\"before\");\nwhile(1){}", "LINE : 2", "A condition must be bool" },
				{ "println(\"before\");\nundefined();", "LINE : 2", "Unknown function: undefined" },
		};
		for(String[] c : cases){
			RecordingConsole console = RecordingConsole.run(c[0]);
			assertEquals("before\n", console.printed.toString(), c[0]);
			assertEquals(1, console.errors.size(), c[0]);
			String error = console.errors.get(0);
			assertTrue(error.contains("RUNTIME ERROR") && error.contains(c[1]) && error.contains(c[2]), error);
			assertEquals(1, console.abnormallyEnded);
			assertEquals(0, console.normallyEnded);
		}
	}

	@Test
	void exitStopsTheProgramAndEndsItOnce() throws Exception {
		// exit() ends the run as a normal end, so println(2) never runs and normallyEnded is 1.
		RecordingConsole console = RecordingConsole.run("println(1); exit(); println(2);");
		assertEquals("1\n", console.printed.toString());
		assertEquals(1, console.normallyEnded);

		RecordingConsole looping = new RecordingConsole();
		ScriptProcessor processor = looping.processor();
		processor.load("int i = 0; while(true){ i++; }", new File("."), "Loop");
		processor.ready();
		// The endless loop runs on its own thread so this thread can call exit. The 1500 ms sleep
		// gives the engine time to report a drive speed above zero.
		Thread thread = new Thread(() -> processor.process(new String[0]));
		thread.start();
		Thread.sleep(1500);
		assertTrue(0 < looping.lastSpeed, "the drive speed is reported while the loop runs");
		processor.exit();
		// The second exit is expected to add neither another normal end nor an error.
		processor.exit();
		thread.join(2000);
		assertTrue(! thread.isAlive());
		assertEquals(1, looping.normallyEnded);
		assertTrue(looping.errors.isEmpty());
	}

	@Test
	void otherCallsGoToTheConnectionAndOutputToTheListener(){
		// nothing() returns a null element, and s + "!" is expected to print as "!". The output
		// units are named after a plain variable ("n"), while the expression gets the name null.
		RecordingConsole console = RecordingConsole.run("int n = 3; string s = nothing(); output(n, s + \"!\");");
		assertTrue(console.errors.isEmpty(), console.errors.toString());
		assertEquals(2, console.outputs.size());
		assertEquals("n int 3", console.outputs.get(0).getName() + " " + console.outputs.get(0).getType() + " " + console.outputs.get(0).getValueString());
		assertEquals("null string !", console.outputs.get(1).getName() + " " + console.outputs.get(1).getType() + " " + console.outputs.get(1).getValueString());
	}
}
