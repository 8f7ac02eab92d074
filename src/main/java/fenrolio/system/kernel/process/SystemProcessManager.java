/*
 * Tracks registered script processes and disposes each one once; with EXIT_ON_END the VM exits
 * after the last one is disposed.
 */
package fenrolio.system.kernel.process;

import java.util.ArrayList;

/**
 *<p>
 * スクリプト・プロセスを登録し、終了したプロセスを破棄するマネージャです。
 *</p>
 **/
public class SystemProcessManager {

	/** 登録されたプロセスがすべて終了した時に Java VM を終了させます。 */
	public static final int EXIT_ON_END = 3;
	/** プロセスを破棄するだけで、Java VM は終了させません。 */
	public static final int DISPOSE_ON_END = 2;

	private int processEndOperation = DISPOSE_ON_END;
	private ArrayList<SystemScriptProcess> scriptProcesses = new ArrayList<SystemScriptProcess>();

	public void setProcessEndOperation(int processEndOperation){
		this.processEndOperation = processEndOperation;
	}

	/**
	 * プロセスを登録し、プロセスにこのマネージャを渡します。
	 **/
	public synchronized void createScriptProcess(SystemScriptProcess ssp){
		scriptProcesses.add(ssp);
		ssp.manager = this;
	}

	/**
	 * 登録されたプロセスを一度だけ破棄します。EXIT_ON_END の場合、残るプロセスがなければ Java VM を終了させます。
	 **/
	public void disposeScriptProcess(SystemScriptProcess ssp){
		synchronized(this){
			// remove returns false for a process already disposed or never registered, so repeated
			// calls do nothing; disposal itself runs outside the lock.
			if(! scriptProcesses.remove(ssp)) return;
		}
		ssp.disposeResource();
		// Any end operation other than EXIT_ON_END, including the default, leaves the VM running.
		if(processEndOperation == EXIT_ON_END && scriptProcesses.isEmpty()) System.exit(0);
	}
}
