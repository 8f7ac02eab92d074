/*
 * Serves as the one syntax-tree node type for expressions, statements and function definitions:
 * kind decides which of the shared fields matter, and fileName and line are fixed at creation for
 * use in error messages.
 */
package fenrolio.process;

/**
 *<p>
 * 構文解析で作られる構文木のノードです。式・文・関数定義のいずれかを表します。
 *</p>
 **/
class ProcessNode {

	// 式
	static final int LITERAL = 1;
	static final int VARIABLE = 2;
	static final int INDEX = 3;
	static final int CALL = 4;
	static final int ASSIGN = 5;
	static final int BINARY = 6;
	static final int AND = 7;
	static final int OR = 8;
	static final int NEGATE = 9;
	static final int NOT = 10;
	static final int PREFIX = 11;
	static final int POSTFIX = 12;

	// 文
	static final int DECLARE = 20;
	/**
	 * DECLARE keeps its type in type and one DECLARATOR per variable in list; a DECLARATOR uses a
	 * for an array size or b for an initializer.
	 */
	static final int DECLARATOR = 21;
	static final int EXPRESSION = 22;
	static final int IF = 23;
	static final int WHILE = 24;
	/**
	 * FOR uses a for the initializer, b for the condition, c for the update and d for the body,
	 * and any of a, b or c may be null.
	 */
	static final int FOR = 25;
	static final int BREAK = 26;
	static final int CONTINUE = 27;
	static final int RETURN = 28;
	static final int BLOCK = 29;

	// 関数定義
	static final int FUNCTION = 30;
	/**
	 * FUNCTION keeps the return type and name, its PARAMETER nodes in list and its body block in
	 * a.
	 */
	static final int PARAMETER = 31;

	final int kind;
	final String fileName;
	final int line;

	/** 変数名・関数名・演算子 */
	String name;
	/** 宣言された型 */
	String type;
	/** 配列の宣言または引数である場合に true */
	boolean array;
	/** リテラルの値 */
	Object value;
	/** 子ノード（種類ごとに、条件・本体・初期化などに使う） */
	ProcessNode a, b, c, d;
	/** 子ノードの並び（ブロックの文、引数、宣言子など） */
	ProcessNode[] list;

	ProcessNode(int kind, String fileName, int line){
		this.kind = kind;
		this.fileName = fileName;
		this.line = line;
	}
}
