/*
 * Public flags, set directly by callers, for what a script process may do; a new instance allows
 * reading and writing files and denies the other five.
 */
package fenrolio.process;

/**
 *<p>
 * スクリプト・プロセスに与える権限の設定です。初期値はコンソールの「 Security 」メニューの初期状態と同じです。
 *</p>
 **/
public class ProcessSecurity {
	public boolean PERMISSION_SYSTEM_COMMAND = false;
	public boolean PERMISSION_CONNECT_PLUGIN = false;
	public boolean PERMISSION_READ_FILE = true;
	public boolean PERMISSION_WRITE_FILE = true;
	public boolean PERMISSION_OVERWRITE_FILE = false;
	public boolean PERMISSION_CHANGE_FILE = false;
	public boolean PERMISSION_DELETE_FILE = false;
}
