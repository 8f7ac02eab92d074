/*
 * Unchecked exception for parse and runtime errors that records the source file name and line with
 * the message, and formats all three as a multi-line console block headed by a label the caller
 * supplies.
 */
package fenrolio.process;

/**
 *<p>
 * スクリプトの解釈中・実行中のエラーです。発生したファイル名と行番号を保持します。
 *</p>
 **/
class ProcessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private int line;

	ProcessException(String fileName, int line, String message){
		super(message);
		this.fileName = fileName;
		this.line = line;
	}

	/**
	 * コンソールに表示するエラーメッセージを返します。
	 * 
	 * @param kind
	 *            「 DECODE ERROR 」または「 RUNTIME ERROR 」
	 **/
	String getErrorMessage(String kind){
		// The platform line separator makes the block print with native line breaks.
		String newLine = System.getProperty("line.separator");
		return newLine + " " + kind + newLine + newLine + " FILE : " + fileName + newLine + " LINE : " + line + newLine
				+ newLine + " " + getMessage() + newLine;
	}
}
