package fenrolio.process;

import fenrolio.process.unit.ProcessUnit;

/**
 *<p>
 * スクリプト関数 output(...) の出力先です。
 *</p>
 **/
public interface ProcessOutputListener {
	public void output(ProcessUnit[] units);
	public void setVisible(boolean visible);
	public void dispose();
}
