/*
 * Acts as the host side of the script engine in tests. It builds a ScriptProcessor wired to itself
 * as connection, drive interface and output listener, then records each callback in
 * package-visible fields that tests read after a run. It answers only the calls ___print,
 * ___println and nothing, and it builds printed text from their arguments.
 */
package fenrolio.process;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import fenrolio.process.connection.GeneralProcessConnectionInterface;
import fenrolio.process.unit.ProcessUnit;

/**
 * A console for the engine tests: it records what the engine reports and answers print / println.
 */
class RecordingConsole implements ProcessEngineDriveInterface, GeneralProcessConnectionInterface, ProcessOutputListener {

	/**
	 * Receives the arguments of each print call joined by tabs, plus a newline for ___println
	 * only.
	 */
	final StringBuilder printed = new StringBuilder();
	/**
	 * Holds the names passed to processFunctionDecoded, in the order the engine reports them.
	 */
	final List<String> decoded = new ArrayList<String>();
	final List<String> errors = new ArrayList<String>();
	final List<ProcessUnit> outputs = new ArrayList<ProcessUnit>();
	/**
	 * Written by whichever thread runs the engine and read by the test thread, as in the exit test
	 * that runs process on a thread of its own.
	 */
	volatile long lastSpeed = 0;
	int normallyEnded = 0;
	int abnormallyEnded = 0;
	boolean programDecoded = false;

	/** Loads the code as a program named "Test" in the folder and runs it with the arguments. */
	static RecordingConsole run(String code, File directory, String... args){
		// The steps run in the order load, ready, process. Tests read the fields as soon as this
		// returns, so they rely on process having finished by then.
		RecordingConsole console = new RecordingConsole();
		ScriptProcessor processor = console.processor();
		processor.load(code, directory, "Test");
		processor.ready();
		processor.process(args);
		return console;
	}

	static RecordingConsole run(String code){
		return run(code, new File("."));
	}

	ScriptProcessor processor(){
		ScriptProcessor processor = new ScriptProcessor(Thread.currentThread(), new ProcessSecurity());
		processor.init();
		// The console is registered three ways, so host calls, drive and lifecycle events, and
		// output units all land in this one object.
		processor.addProcessConnectionInterface(this);
		processor.setProcessEngineDriveInterface(this);
		processor.getProcessEngine().setProcessOutputListener(this);
		return processor;
	}

	public boolean isProcessable(String name){
		return name.equals("___print") || name.equals("___println") || name.equals("nothing");
	}

	public String[] process(String name, String[] args){
		// The one-element array holds a single null. The output test shows this value becoming
		// empty when it is concatenated: s + "!" gives "!".
		if(name.equals("nothing")) return new String[1];
		// For example, println(1, 2) arrives as ___println with args ["1", "2"] and appends
		// "1\t2\n"; print appends the same text without the newline.
		printed.append(String.join("\t", args)).append(name.equals("___println") ? "\n" : "");
		return new String[]{ "" };
	}

	public void processEngineDriving(long speed){ lastSpeed = speed; }
	public void processResetting(URL url, String[] mainArgument){}
	public void processErrorDetected(ProcessErrorEvent e){ errors.add(e.getErrorMessage()); }
	public void processFunctionDecoded(String fileName){ decoded.add(fileName); }
	public void processProgramDecoded(){ programDecoded = true; }
	public void processNormallyEnded(){ normallyEnded++; }
	public void processAbnormallyEnded(){ abnormallyEnded++; }
	public String processCodeUpdateRequested(){ return null; }
	public String processFileNameUpdateRequested(){ return null; }
	public File processCurrentDirectoryUpdateRequested(){ return null; }
	/**
	 * Units are appended in the order they arrive, so tests can index them by the position of each
	 * argument in output(...).
	 */
	public void output(ProcessUnit[] units){ for(ProcessUnit unit : units) outputs.add(unit); }
	public void setVisible(boolean visible){}
	public void dispose(){}
}
