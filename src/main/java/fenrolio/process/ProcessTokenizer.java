/*
 * Splits script source into a list of tokens in one left-to-right pass, classing each as a number,
 * quoted string, word or symbol and recording the line it starts on. Whitespace and both comment
 * styles are dropped, and newlines only advance the line counter. A successful run ends the list
 * with one END token. Any character that fits no class, an unclosed comment or string, or a number
 * too large for a long raises a ProcessException naming the file and line.
 */
package fenrolio.process;

import java.util.ArrayList;

/**
 *<p>
 * スクリプトのコードを字句（トークン）に分割します。
 *</p>
 **/
class ProcessTokenizer {

	static final int END = 0;
	static final int NUMBER = 1;
	static final int TEXT = 2;
	static final int WORD = 3;
	static final int SYMBOL = 4;

	/**
	 * Two-character operators are tried before SINGLE_SYMBOLS, so "<=" becomes one token rather
	 * than "<" followed by "=".
	 */
	private static final String[] DOUBLE_SYMBOLS = { "==", "!=", "<=", ">=", "&&", "||", "++", "--", "+=", "-=", "*=", "/=", "%=" };
	private static final String SINGLE_SYMBOLS = "+-*/%<>=!(){}[];,.";

	static class Token {
		/**
		 * value holds the parsed Long or Double for NUMBER, the unescaped content for TEXT and
		 * null for WORD, SYMBOL and END; text keeps the source form, with the quotes for TEXT.
		 */
		int kind;
		String text;
		Object value;
		int line;

		Token(int kind, String text, Object value, int line){
			this.kind = kind;
			this.text = text;
			this.value = value;
			this.line = line;
		}
	}

	static ArrayList<Token> tokenize(String code, String fileName){
		ArrayList<Token> tokens = new ArrayList<Token>();
		int line = 1;
		int i = 0;
		int length = code.length();
		while(i < length){
			char c = code.charAt(i);
			// A newline is tested before the general whitespace case because it is the only
			// character that advances the line count; a carriage return is plain whitespace, so
			// CRLF counts once.
			if(c == '\n'){
				line++;
				i++;
			}else if(Character.isWhitespace(c)){
				i++;
			}else if(code.startsWith("//", i)){
				while(i < length && code.charAt(i) != '\n') i++;
			}else if(code.startsWith("/*", i)){
				int end = code.indexOf("*/", i + 2);
				if(end < 0) throw new ProcessException(fileName, line, "Unclosed comment: \"*/\" expected");
				for(; i < end + 2; i++) if(code.charAt(i) == '\n') line++;
			}else if(Character.isDigit(c)){
				int start = i;
				while(i < length && Character.isDigit(code.charAt(i))) i++;
				// A dot belongs to the number only when a digit follows it: "3.5" gives Double
				// 3.5, while "3." gives Long 3 and then a "." symbol.
				boolean isFloat = i + 1 < length && code.charAt(i) == '.' && Character.isDigit(code.charAt(i + 1));
				if(isFloat){
					i++;
					while(i < length && Character.isDigit(code.charAt(i))) i++;
				}
				String text = code.substring(start, i);
				try{
					// Digits without a dot become a Long, so a value above Long.MAX_VALUE, such as
					// twenty nines, fails here and is reported as an invalid number.
					Object value = isFloat ? (Object)Double.valueOf(text) : (Object)Long.valueOf(text);
					tokens.add(new Token(NUMBER, text, value, line));
				}catch(NumberFormatException nfe){
					throw new ProcessException(fileName, line, "Invalid number: " + text);
				}
			}else if(c == '"'){
				// The string is reported at the line of its opening quote, even when it spans
				// several lines.
				int startLine = line;
				StringBuilder text = new StringBuilder();
				i++;
				while(true){
					if(length <= i) throw new ProcessException(fileName, startLine, "Unclosed string: '\"' expected");
					char s = code.charAt(i++);
					if(s == '"') break;
					if(s == '\n') line++;
					// Only \n, \t, \" and \\ are escapes; for any other character i steps back, so
					// the backslash is kept and the next character is read as ordinary text, e.g.
					// "a\qb" keeps all four characters.
					if(s == '\\' && i < length){
						char e = code.charAt(i++);
						if(e == 'n') s = '\n';
						else if(e == 't') s = '\t';
						else if(e == '"' || e == '\\') s = e;
						else i--;
					}
					text.append(s);
				}
				tokens.add(new Token(TEXT, "\"" + text + "\"", text.toString(), startLine));
			}else if(Character.isLetter(c) || c == '_'){
				int start = i;
				while(i < length && (Character.isLetterOrDigit(code.charAt(i)) || code.charAt(i) == '_')) i++;
				tokens.add(new Token(WORD, code.substring(start, i), null, line));
			}else{
				String symbol = null;
				// At most one entry can match at a position, since no two entries share both
				// characters.
				for(String doubleSymbol : DOUBLE_SYMBOLS){
					if(code.startsWith(doubleSymbol, i)) symbol = doubleSymbol;
				}
				if(symbol == null && 0 <= SINGLE_SYMBOLS.indexOf(c)) symbol = String.valueOf(c);
				// A lone '&' or '|' is rejected here, as only their doubled forms are listed.
				if(symbol == null) throw new ProcessException(fileName, line, "Invalid character: '" + c + "'");
				tokens.add(new Token(SYMBOL, symbol, null, line));
				i += symbol.length();
			}
		}
		// The END token carries the last line reached, so errors at end of input point there.
		tokens.add(new Token(END, "end of file", null, line));
		return tokens;
	}
}
