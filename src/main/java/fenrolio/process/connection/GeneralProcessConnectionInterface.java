package fenrolio.process.connection;

/**
 *<p>
 * スクリプト内で定義されていない関数の呼び出しを受け持つ接続インターフェースです。
 *</p>
 **/
public interface GeneralProcessConnectionInterface {

	/**
	 * 指定された名前の関数を処理できる場合に true を返します。
	 **/
	public boolean isProcessable(String functionName);

	/**
	 * 関数を処理し、戻り値を要素 [0] に格納した配列を返します。
	 **/
	public String[] process(String functionName, String[] arguments);
}
