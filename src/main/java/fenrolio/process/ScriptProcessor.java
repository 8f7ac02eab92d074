/*
 * Drives one script run: init creates the engine, load decodes the program and its libraries,
 * ready prepares it, and process runs it on the caller's thread. Results go to the drive
 * interface, which load and the error handling call unconditionally, so it has to be set first.
 * Decode and runtime failures set a shared error flag that makes later process calls return at
 * once. exit and disposeResource ask a running engine to stop by setting its stopped flag, and
 * exit notifies normal end no more than once.
 */
package fenrolio.process;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import fenrolio.process.connection.GeneralProcessConnectionInterface;
import fenrolio.process.driver.Graph2DProcessDriver;
import fenrolio.process.driver.Graph3DProcessDriver;

/**
 *<p>
 * スクリプト・プログラムを読み込み（デコード）、エンジンで実行するプロセッサです。
 *</p>
 **/
public class ScriptProcessor {

	/** この実行基盤のバージョン */
	public static final String SCRIPT_VERSION = "1.0.0";
	/** この実行基盤のリビジョン */
	public static final String SCRIPT_REVISION = "1";
	/** 機能制限の表記（制限がない場合は null ） */
	public static final String SCRIPT_LIMITED = null;

	/**
	 * Null until init; load, ready and process dereference it, so init must come first.
	 */
	public ProcessEngine engine = null;

	private Thread processThread;
	private ProcessSecurity processSecurity;
	ProcessEngineDriveInterface driveInterface = null;
	final ArrayList<GeneralProcessConnectionInterface> connections = new ArrayList<GeneralProcessConnectionInterface>();
	private Graph2DProcessDriver graph2DProcessDriver = new Graph2DProcessDriver();
	private Graph3DProcessDriver graph3DProcessDriver = new Graph3DProcessDriver();
	private boolean error = false;
	/**
	 * Guards the single call to processNormallyEnded in exit.
	 */
	private boolean ended = false;

	/**
	 * コードとして渡されたプログラムの表示名を返します。
	 **/
	public static String getUntitledProgramName(){
		return "UNTITLED_PROGRAM";
	}

	public ScriptProcessor(Thread processThread, ProcessSecurity processSecurity){
		this.processThread = processThread;
		this.processSecurity = processSecurity;
	}

	public void init(){
		engine = new ProcessEngine(this);
	}

	public ProcessEngine getProcessEngine(){
		return engine;
	}

	public void addProcessConnectionInterface(GeneralProcessConnectionInterface connection){
		connections.add(connection);
	}

	public void setProcessEngineDriveInterface(ProcessEngineDriveInterface driveInterface){
		this.driveInterface = driveInterface;
	}

	public Graph2DProcessDriver getGraph2DProcessDriver(){
		return graph2DProcessDriver;
	}

	public Graph3DProcessDriver getGraph3DProcessDriver(){
		return graph3DProcessDriver;
	}

	/**
	 * ファイルのプログラムと、それが import するライブラリを解釈します。
	 **/
	public void load(URL url){
		try{
			engine.loadProgram(url);
			driveInterface.processProgramDecoded();
		}catch(ProcessException e){
			decodeError(e);
		}
	}

	/**
	 * コードとして渡されたプログラムを解釈します。
	 **/
	public void load(String code, File directory, String name){
		// A lone code is passed as a one-element array, so it is treated as the program with no
		// libraries.
		load(new String[]{ code }, directory, new String[]{ name });
	}

	/**
	 * 最後の要素をプログラム、それ以外を（ import されたものとして）ライブラリとして解釈します。
	 **/
	public void load(String[] codes, File directory, String[] names){
		try{
			engine.loadProgram(codes, directory, names);
			driveInterface.processProgramDecoded();
		}catch(ProcessException e){
			decodeError(e);
		}
	}

	private void decodeError(ProcessException e){
		error = true;
		// Only the error is reported here; unlike a runtime failure, no abnormal-end notice
		// follows.
		driveInterface.processErrorDetected(new ProcessErrorEvent(e.getErrorMessage("DECODE ERROR")));
	}

	public void ready(){
		engine.ready();
	}

	/**
	 * 呼び出したスレッドでプログラムを実行します。
	 **/
	public void process(String[] args){
		// A failed decode leaves nothing to run, so the call returns without touching the engine.
		if(error) return;
		try{
			// A null args becomes an empty array before reaching the engine; the engine's Stop
			// signal is swallowed, so a stop ends the run without any notice from here.
			engine.run(args == null ? new String[0] : args);
		}catch(ProcessEngine.Stop stop){
		}catch(ProcessException e){
			// A ProcessException raised after a stop was requested is taken as part of stopping,
			// not reported as an error.
			if(engine.stopped) return;
			error = true;
			driveInterface.processErrorDetected(new ProcessErrorEvent(e.getErrorMessage("RUNTIME ERROR")));
			driveInterface.processAbnormallyEnded();
		}
	}

	public boolean hasError(){
		return error;
	}

	/**
	 * 実行中のプログラムを次の文の前で止め、正常終了を一度だけ通知します。
	 **/
	public void exit(){
		// The stop flag is set on every call, outside the lock; only the check and update of ended
		// are atomic, so two concurrent calls still notify once.
		if(engine != null) engine.stopped = true;
		synchronized(this){
			if(ended) return;
			ended = true;
		}
		driveInterface.processNormallyEnded();
	}

	public void disposeResource(){
		// Stops the engine without any end notification and without setting ended.
		if(engine != null) engine.stopped = true;
	}
}
