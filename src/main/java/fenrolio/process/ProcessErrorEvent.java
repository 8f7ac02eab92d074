/*
 * Holds one error message string, set at construction and read back by getErrorMessage.
 */
package fenrolio.process;

/**
 *<p>
 * スクリプトの解釈中・実行中に発生したエラーを伝えるイベントです。
 *</p>
 **/
public class ProcessErrorEvent {

	private String errorMessage;

	public ProcessErrorEvent(String errorMessage){
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage(){
		return errorMessage;
	}
}
