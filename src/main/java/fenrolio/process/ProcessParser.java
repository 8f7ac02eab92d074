/*
 * Turns one source text into syntax-tree nodes by recursive descent over the token list, with
 * position as the only cursor. parseProgram loops over top-level items: an import is handed to the
 * engine at once, which may parse the library with a nested parser before this one goes on, a
 * function definition goes into engine.functions, and anything else goes into engine.statements.
 * Expressions descend through assignment, six binary precedence levels, unary operators and
 * primaries. Every node and error carries this file's name and the line of its token.
 */
package fenrolio.process;

import java.util.ArrayList;

import fenrolio.process.ProcessTokenizer.Token;

/**
 *<p>
 * トークン列を再帰下降で構文解析し、最上位の文と関数定義をエンジンに登録します。
 *</p>
 **/
class ProcessParser {

	private static final String[] TYPES = { "int", "float", "string", "bool" };
	private static final String[] KEYWORDS = { "if", "else", "while", "for", "break", "continue", "return", "import", "void", "true", "false" };

	private ProcessEngine engine;
	private ArrayList<Token> tokens;
	private String fileName;
	private int position = 0;

	ProcessParser(ProcessEngine engine, String code, String fileName){
		this.engine = engine;
		this.fileName = fileName;
		this.tokens = ProcessTokenizer.tokenize(code, fileName);
	}

	/**
	 * プログラム全体を解析します。import 文の位置で、そのライブラリを読み込みます。
	 **/
	void parseProgram(){
		while(peek().kind != ProcessTokenizer.END){
			Token token = peek();
			// Imports are resolved during parsing, so a library's functions and top-level
			// statements are registered before whatever follows the import here.
			if(is("import")){
				next();
				String name = word("library name");
				while(is(".")){
					next();
					name += "." + word("library name");
				}
				expectAfter(";");
				engine.importLibrary(name, fileName, token.line);
			}else if((isType(token.text) || is("void")) && tokens.get(position + 1).kind == ProcessTokenizer.WORD
					&& tokens.get(position + 2).text.equals("(")){
				// A definition is recognized by looking two tokens ahead for a type or void, a
				// name, then "(": "int f(" matches, but "int x =" does not.
				ProcessNode function = node(ProcessNode.FUNCTION, token);
				function.type = next().text;
				function.name = next().text;
				// Skips the "(" already seen in the lookahead.
				next();
				ArrayList<ProcessNode> parameters = new ArrayList<ProcessNode>();
				if(! is(")")){
					do{
						ProcessNode parameter = node(ProcessNode.PARAMETER, peek());
						parameter.type = type();
						parameter.name = word("parameter name");
						// Array parameters are written as "int a[]" and carry no size.
						if(is("[")){
							next();
							expect("]");
							parameter.array = true;
						}
						parameters.add(parameter);
					}while(accept(","));
				}
				expectAfter(")");
				function.list = parameters.toArray(new ProcessNode[0]);
				function.a = block();
				// A later definition with the same name, even in another file, replaces this one.
				engine.functions.put(function.name, function);
			}else{
				engine.statements.add(statement());
			}
		}
	}

	private ProcessNode statement(){
		Token token = peek();
		if(is("{")) return block();
		if(is("if")){
			ProcessNode node = node(ProcessNode.IF, next());
			node.a = condition();
			node.b = statement();
			// The else goes to the nearest if, since the inner statement() call takes it first.
			if(accept("else")) node.c = statement();
			return node;
		}
		if(is("while")){
			ProcessNode node = node(ProcessNode.WHILE, next());
			node.a = condition();
			node.b = statement();
			return node;
		}
		if(is("for")){
			ProcessNode node = node(ProcessNode.FOR, next());
			expect("(");
			// Each part of the header may be empty, and the initializer may be a declaration.
			if(! is(";")) node.a = simpleStatement();
			expectAfter(";");
			if(! is(";")) node.b = expression();
			expectAfter(";");
			if(! is(")")) node.c = expression();
			expectAfter(")");
			node.d = statement();
			return node;
		}
		if(is("break") || is("continue")){
			ProcessNode node = node(is("break") ? ProcessNode.BREAK : ProcessNode.CONTINUE, next());
			expectAfter(";");
			return node;
		}
		if(is("return")){
			ProcessNode node = node(ProcessNode.RETURN, next());
			// A bare "return;" leaves a as null.
			if(! is(";")) node.a = expression();
			expectAfter(";");
			return node;
		}
		ProcessNode node = simpleStatement();
		expectAfter(";");
		return node;
	}

	/**
	 * 変数宣言または式の文を、末尾の「 ; 」の手前まで解析します。
	 **/
	private ProcessNode simpleStatement(){
		Token token = peek();
		// Two words in a row mark a declaration, as in "int x"; the first word is then checked as
		// a type, so "foo x" fails with Unknown type.
		if(token.kind == ProcessTokenizer.WORD && ! isKeyword(token.text) && tokens.get(position + 1).kind == ProcessTokenizer.WORD){
			ProcessNode node = node(ProcessNode.DECLARE, token);
			node.type = type();
			ArrayList<ProcessNode> declarators = new ArrayList<ProcessNode>();
			do{
				ProcessNode declarator = node(ProcessNode.DECLARATOR, peek());
				declarator.name = word("variable name");
				// An array declarator takes a size in brackets and cannot also have an
				// initializer: "int a[3]" is accepted, but "int a[3] = ..." is not.
				if(accept("[")){
					declarator.array = true;
					declarator.a = expression();
					expectAfter("]");
				}else if(accept("=")){
					declarator.b = expression();
				}
				declarators.add(declarator);
			}while(accept(","));
			node.list = declarators.toArray(new ProcessNode[0]);
			return node;
		}
		ProcessNode node = node(ProcessNode.EXPRESSION, token);
		node.a = expression();
		return node;
	}

	private ProcessNode block(){
		ProcessNode node = node(ProcessNode.BLOCK, peek());
		expect("{");
		ArrayList<ProcessNode> statements = new ArrayList<ProcessNode>();
		while(! accept("}")){
			// Reaching END inside a block reports the line of the last token read.
			if(peek().kind == ProcessTokenizer.END) throw error(previous(), "Unbalanced braces: '}' expected");
			statements.add(statement());
		}
		node.list = statements.toArray(new ProcessNode[0]);
		return node;
	}

	private ProcessNode condition(){
		expect("(");
		ProcessNode node = expression();
		expectAfter(")");
		return node;
	}

	private ProcessNode expression(){
		ProcessNode left = binary(0);
		Token token = peek();
		// The assignment operators are "=" and two-character forms with one of + - * / % before
		// "=", so "==" and "<=" are left to the binary levels.
		if(token.kind == ProcessTokenizer.SYMBOL && (token.text.equals("=") || (token.text.length() == 2 && token.text.endsWith("=")
				&& "+-*/%".indexOf(token.text.charAt(0)) >= 0))){
			if(left.kind != ProcessNode.VARIABLE && left.kind != ProcessNode.INDEX) throw error(token, "Invalid assignment to a value");
			next();
			ProcessNode node = node(ProcessNode.ASSIGN, token);
			// Stores the operator without its "=": "+" for "+=", and an empty string for "=".
			node.name = token.text.substring(0, token.text.length() - 1);
			node.a = left;
			// The right side recurses into expression, which makes assignment right-associative: a
			// = b = 3 sets b, and then a, to 3.
			node.b = expression();
			return node;
		}
		return left;
	}

	/**
	 * Precedence levels from loosest to tightest; binary(level) parses each operand at the next
	 * level, so 1 + 2 * 3 groups as 1 + (2 * 3).
	 */
	private static final String[][] LEVELS = { { "||" }, { "&&" }, { "==", "!=" }, { "<", "<=", ">", ">=" }, { "+", "-" }, { "*", "/", "%" } };

	private ProcessNode binary(int level){
		if(level == LEVELS.length) return unary();
		ProcessNode left = binary(level + 1);
		// Looping instead of recursing on the left makes the operators of one level
		// left-associative: 8 - 3 - 2 is (8 - 3) - 2 = 3.
		while(true){
			Token token = peek();
			String operator = null;
			for(String candidate : LEVELS[level]){
				if(token.kind == ProcessTokenizer.SYMBOL && token.text.equals(candidate)) operator = candidate;
			}
			if(operator == null) return left;
			next();
			// || and && get their own kinds so the engine can short-circuit them.
			int kind = operator.equals("||") ? ProcessNode.OR : operator.equals("&&") ? ProcessNode.AND : ProcessNode.BINARY;
			ProcessNode node = node(kind, token);
			node.name = operator;
			node.a = left;
			node.b = binary(level + 1);
			left = node;
		}
	}

	private ProcessNode unary(){
		Token token = peek();
		if(is("-") || is("!")){
			next();
			ProcessNode node = node(token.text.equals("-") ? ProcessNode.NEGATE : ProcessNode.NOT, token);
			// Recursing into unary lets these operators stack, each one applying to the result of
			// the one after it.
			node.a = unary();
			return node;
		}
		if(is("++") || is("--")){
			next();
			ProcessNode node = node(ProcessNode.PREFIX, token);
			node.name = token.text;
			node.a = target(unary(), token.line);
			return node;
		}
		ProcessNode node = primary();
		// A second postfix operator in a row fails, because its target is itself a POSTFIX node.
		while(is("++") || is("--")){
			ProcessNode postfix = node(ProcessNode.POSTFIX, peek());
			postfix.name = next().text;
			postfix.a = target(node, postfix.line);
			node = postfix;
		}
		return node;
	}

	private ProcessNode primary(){
		Token token = next();
		if(token.kind == ProcessTokenizer.NUMBER || token.kind == ProcessTokenizer.TEXT || token.text.equals("true") || token.text.equals("false")){
			ProcessNode node = node(ProcessNode.LITERAL, token);
			// The literal true or false, when it comes as a WORD token, becomes a Boolean; other
			// literals take the value the tokenizer computed.
			node.value = token.kind == ProcessTokenizer.WORD ? (Object)Boolean.valueOf(token.text) : token.value;
			return node;
		}
		if(token.kind == ProcessTokenizer.SYMBOL && token.text.equals("(")){
			ProcessNode node = expression();
			expectAfter(")");
			return node;
		}
		// A name followed by "(" is a call; otherwise it is a variable, or an indexed element when
		// "[" follows.
		if(token.kind == ProcessTokenizer.WORD && ! isKeyword(token.text) && ! isType(token.text)){
			if(accept("(")){
				ProcessNode node = node(ProcessNode.CALL, token);
				node.name = token.text;
				ArrayList<ProcessNode> arguments = new ArrayList<ProcessNode>();
				if(! is(")")){
					do{
						arguments.add(expression());
					}while(accept(","));
				}
				expectAfter(")");
				node.list = arguments.toArray(new ProcessNode[0]);
				return node;
			}
			ProcessNode node = node(ProcessNode.VARIABLE, token);
			node.name = token.text;
			if(accept("[")){
				node = node(ProcessNode.INDEX, token);
				node.name = token.text;
				node.a = expression();
				expectAfter("]");
			}
			return node;
		}
		if(token.text.equals("}")) throw error(token, "Unbalanced braces: unexpected '}'");
		throw error(token, "Unexpected " + token.text);
	}

	private ProcessNode target(ProcessNode node, int line){
		if(node.kind != ProcessNode.VARIABLE && node.kind != ProcessNode.INDEX){
			throw new ProcessException(fileName, line, "++ and -- need a variable or an array element");
		}
		return node;
	}

	private String type(){
		Token token = next();
		if(! isType(token.text)) throw error(token, "Unknown type: " + token.text);
		return token.text;
	}

	private String word(String what){
		Token token = next();
		// Keywords and type names are rejected as names.
		if(token.kind != ProcessTokenizer.WORD || isKeyword(token.text) || isType(token.text)) throw error(token, what + " expected, found " + token.text);
		return token.text;
	}

	private static boolean isType(String text){
		for(String type : TYPES) if(type.equals(text)) return true;
		return false;
	}

	private static boolean isKeyword(String text){
		for(String keyword : KEYWORDS) if(keyword.equals(text)) return true;
		return false;
	}

	private Token peek(){
		return tokens.get(position);
	}

	private Token previous(){
		return tokens.get(Math.max(0, position - 1));
	}

	private Token next(){
		Token token = tokens.get(position);
		// The cursor stays on END, so repeated reads at the end of input keep seeing END instead
		// of running past the list.
		if(token.kind != ProcessTokenizer.END) position++;
		return token;
	}

	private boolean is(String text){
		Token token = peek();
		// Tokens of any other kind, such as NUMBER, TEXT or END, never match, even when their text
		// does.
		return (token.kind == ProcessTokenizer.SYMBOL || token.kind == ProcessTokenizer.WORD) && token.text.equals(text);
	}

	private boolean accept(String text){
		if(! is(text)) return false;
		next();
		return true;
	}

	private void expect(String text){
		if(! accept(text)) throw error(peek(), "'" + text + "' expected, found " + peek().text);
	}

	/**
	 * 直前の字句の後に続くべき記号を要求します。エラーの行は直前の字句の行です。
	 **/
	private void expectAfter(String text){
		if(! accept(text)) throw error(previous(), "'" + text + "' expected");
	}

	private ProcessNode node(int kind, Token token){
		return new ProcessNode(kind, fileName, token.line);
	}

	private ProcessException error(Token token, String message){
		return new ProcessException(fileName, token.line, message);
	}
}
