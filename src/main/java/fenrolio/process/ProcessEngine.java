/*
 * Runs a parsed script by walking its syntax tree. loadProgram and importLibrary read source text
 * and hand it to the parser, which fills statements and functions; ready() resets the global
 * scope, and run() executes the top-level statements in order and then main if it is defined.
 * Values are handled as Long, Double, String, Boolean, Object[] for arrays and null for void, and
 * they are kept in ProcessUnit objects inside a chain of scopes. Control flow moves as int status
 * codes returned by execute, while exit() or a stop request unwinds through the shared STOP
 * exception, and errors become ProcessException with the node's file and line.
 */
package fenrolio.process;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import fenrolio.process.connection.GeneralProcessConnectionInterface;
import fenrolio.process.unit.ProcessUnit;

/**
 *<p>
 * スクリプトを解釈（デコード）し、構文木をたどって実行するエンジンです。
 *</p>
 **/
public class ProcessEngine {

	/** 解釈の完全性の設定（保持のみ） */
	public boolean fullDecode = true;

	/**
	 * Extra directories searched for imports after the program directory and ./lib; null means
	 * none.
	 */
	private String[] libraryPath = null;
	private ProcessOutputListener outputListener = null;
	private boolean compatibilityMode = false;
	private Object mathContext = null;
	private String onlineProgramDirectory = null;
	private File programDirectory = new File(".");
	/**
	 * Extension appended to library names during import; loadProgram(URL) replaces it with the
	 * main file's own extension, so "demo.txt" makes libraries be looked up as "*.txt".
	 */
	private String programExtension = ".vcssl";

	/**
	 * Top-level statements of every loaded source in parse order, including those of imported
	 * libraries at the point where they are imported.
	 */
	final ArrayList<ProcessNode> statements = new ArrayList<ProcessNode>();
	/**
	 * Functions by name, filled by the parser; a later definition with the same name replaces the
	 * earlier one across all sources.
	 */
	final HashMap<String, ProcessNode> functions = new HashMap<String, ProcessNode>();
	/**
	 * Keys that mark a source as already loaded: library names as slash paths, canonical file
	 * paths and the names given to loadProgram(String[], ...), so a library imported twice or
	 * reached by two names is decoded once.
	 */
	private final HashSet<String> loadedLibraries = new HashSet<String>();

	private ScriptProcessor processor;
	/**
	 * Polled by step() before each statement; it is volatile so that a write from another thread
	 * is seen by the running loop.
	 */
	volatile boolean stopped = false;

	private static final int NORMAL = 0;
	private static final int BREAK = 1;
	private static final int CONTINUE = 2;
	private static final int RETURN = 3;

	/**
	 * プログラムの実行を打ち切るための信号です。
	 **/
	static class Stop extends RuntimeException {
		private static final long serialVersionUID = 1L;
		Stop(){
			// Has no message and no cause, with suppression and the stack trace turned off, so the
			// one shared instance is cheap to throw and carries no stale trace.
			super(null, null, false, false);
		}
	}
	private static final Stop STOP = new Stop();

	/**
	 * Variables of one block, function call or for loop, linked to the enclosing scope; find()
	 * searches from the innermost scope outward, so an inner declaration hides an outer one of the
	 * same name.
	 */
	private static class Scope {
		final Scope parent;
		final HashMap<String, ProcessUnit> units = new HashMap<String, ProcessUnit>();
		Scope(Scope parent){
			this.parent = parent;
		}
		ProcessUnit find(String name){
			for(Scope scope = this; scope != null; scope = scope.parent){
				ProcessUnit unit = scope.units.get(name);
				if(unit != null) return unit;
			}
			return null;
		}
	}

	/**
	 * Outermost scope, holding top-level variables; every function call's scope hangs directly
	 * under it.
	 */
	private Scope globals = new Scope(null);
	/**
	 * Set by a return statement and read, then cleared, by invoke() once the body has unwound.
	 */
	private Object returnValue = null;
	/**
	 * Statements counted since the last speed report, and the nanoTime at which that count
	 * started.
	 */
	private long steps = 0;
	private long driveTime = 0;

	ProcessEngine(ScriptProcessor processor){
		this.processor = processor;
	}

	public void setLibraryPath(String[] libraryPath){
		this.libraryPath = libraryPath;
	}

	public void setProcessOutputListener(ProcessOutputListener outputListener){
		this.outputListener = outputListener;
	}

	public void setCompatibilityMode(boolean compatibilityMode){
		this.compatibilityMode = compatibilityMode;
	}

	public void setMathContext(Object mathContext){
		this.mathContext = mathContext;
	}

	public void setOnlineProgramDirectory(String directory){
		this.onlineProgramDirectory = directory;
	}

	/**
	 * 相対パスを、オンライン・プログラムのディレクトリ（設定されている場合）またはプログラムのディレクトリを基準に解決します。
	 **/
	public File getResourceFile(String path){
		File file = new File(path);
		if(file.isAbsolute()) return file;
		if(onlineProgramDirectory != null) return new File(onlineProgramDirectory, path);
		return new File(programDirectory, path);
	}

	// ========== 解釈 ==========

	void loadProgram(URL url){
		// The URI conversion decodes escapes such as %20 that getPath keeps; if it fails, the raw
		// path from getPath stays in use.
		File file = new File(url.getPath());
		try{
			file = new File(url.toURI());
		}catch(Exception e){
		}
		// Later imports are resolved against this directory.
		programDirectory = file.getAbsoluteFile().getParentFile();
		String name = file.getName();
		if(0 <= name.lastIndexOf('.')) programExtension = name.substring(name.lastIndexOf('.'));
		String code;
		try(InputStream stream = url.openStream()){
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			stream.transferTo(bytes);
			// The program is always decoded as UTF-8, whatever the platform default is.
			code = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}catch(IOException e){
			throw new ProcessException(file.getPath(), 0, "The program could not be read: " + e.getMessage());
		}
		// Recording the canonical path stops an import that points back at this file from decoding
		// it a second time.
		loadedLibraries.add(canonicalPath(file));
		decode(code, file.getPath());
	}

	/**
	 * codes and names are read by the same index, so names needs at least as many entries as
	 * codes; each name serves both as the loaded key and as the file name in errors.
	 */
	void loadProgram(String[] codes, File directory, String[] names){
		programDirectory = directory;
		for(int i=0; i<codes.length; i++){
			loadedLibraries.add(names[i]);
			decode(codes[i], names[i]);
		}
	}

	private void decode(String code, String fileName){
		processor.driveInterface.processFunctionDecoded(fileName);
		// Parsing registers statements and functions straight into this engine and may recurse
		// into importLibrary for each import.
		new ProcessParser(this, code, fileName).parseProgram();
	}

	/**
	 * import されたライブラリを、プログラムのディレクトリ、作業ディレクトリの lib 、ライブラリ・パスの順に探して読み込みます。
	 **/
	void importLibrary(String name, String fileName, int line){
		// For example, "util.text" becomes "util/text" and is looked up as that path plus
		// programExtension in each candidate directory.
		String relativePath = name.replace('.', '/');
		// The slash path is marked as loaded before the search, so a repeated import returns here
		// at once, even while the first one is still being decoded.
		if(! loadedLibraries.add(relativePath)) return;
		ArrayList<File> candidates = new ArrayList<File>();
		candidates.add(new File(programDirectory, relativePath + programExtension));
		candidates.add(new File("lib", relativePath + programExtension));
		if(libraryPath != null){
			for(String path : libraryPath) candidates.add(new File(path, relativePath + programExtension));
		}
		for(File file : candidates){
			if(file.isFile()){
				// A second check by canonical path skips a file already loaded under another name,
				// such as the main program itself.
				if(! loadedLibraries.add(canonicalPath(file))) return;
				try{
					decode(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), file.getPath());
				}catch(IOException e){
					throw new ProcessException(fileName, line, "The library could not be read: " + file.getPath());
				}
				return;
			}
		}
		throw new ProcessException(fileName, line, "Library not found: " + name);
	}

	private static String canonicalPath(File file){
		try{
			return file.getCanonicalPath();
		}catch(IOException e){
			return file.getAbsolutePath();
		}
	}

	// ========== 実行 ==========

	void ready(){
		// A fresh global scope keeps a new run from seeing the variables of an earlier one; the
		// parsed statements and functions are kept.
		globals = new Scope(null);
	}

	void run(String[] args){
		driveTime = System.nanoTime();
		for(ProcessNode statement : statements){
			// A top-level return ends the run and skips main; a break or continue at top level is
			// ignored here.
			if(execute(statement, globals) == RETURN) return;
		}
		ProcessNode main = functions.get("main");
		if(main != null){
			// A main that declares parameters gets the command-line strings as one array argument,
			// a new Object[] copy, and otherwise gets none; invoke() then checks the count, so a
			// main with two parameters fails.
			Object[] arguments = main.list.length == 0 ? new Object[0] : new Object[]{ Arrays.copyOf(args, args.length, Object[].class) };
			invoke(main, arguments, main);
		}
	}

	/**
	 * 文を 1 つ実行するごとに呼ばれ、終了要求を確かめ、約 1 秒ごとに動作速度を通知します。
	 **/
	private void step(){
		// Throwing here lets a stop request leave any depth of nested execution at once.
		if(stopped) throw STOP;
		// Masking with 0x3FF checks the clock only once every 1024 statements; the rate sent is
		// statements per second, so 3,000,000 steps over 1.5 s gives 2,000,000.
		if((++steps & 0x3FF) == 0){
			long now = System.nanoTime();
			if(1000000000L <= now - driveTime){
				processor.driveInterface.processEngineDriving(steps * 1000000000L / (now - driveTime));
				steps = 0;
				driveTime = now;
			}
		}
	}

	private int execute(ProcessNode node, Scope scope){
		step();
		switch(node.kind){
		case ProcessNode.DECLARE:
			for(ProcessNode declarator : node.list){
				if(declarator.array){
					// The size is converted to int first, so a float 2.9 gives 2 elements and the
					// string "3" gives 3; each element starts at the type's default value.
					long size = (Long)convert(evaluate(declarator.a, scope), "int", declarator);
					if(size < 0) throw error(declarator, "Invalid array size: " + size);
					Object[] elements = new Object[(int)size];
					for(int i=0; i<elements.length; i++) elements[i] = initialValue(node.type);
					// The unit's type gets a "[]" suffix, which store() strips again to convert
					// element assignments.
					scope.units.put(declarator.name, new ProcessUnit(declarator.name, node.type + "[]", elements));
				}else{
					// Without an initializer the variable gets its type's default; declaring the
					// same name again in one scope replaces the earlier unit.
					Object value = declarator.b == null ? initialValue(node.type) : convert(evaluate(declarator.b, scope), node.type, declarator);
					scope.units.put(declarator.name, new ProcessUnit(declarator.name, node.type, value));
				}
			}
			return NORMAL;
		case ProcessNode.EXPRESSION:
			evaluate(node.a, scope);
			return NORMAL;
		case ProcessNode.IF:
			// if and while make no scope of their own; only a block body does.
			if(condition(node.a, scope)) return execute(node.b, scope);
			return node.c == null ? NORMAL : execute(node.c, scope);
		case ProcessNode.WHILE:
			// CONTINUE needs no test here: it only ends this pass of the body, and the condition
			// is checked again.
			while(condition(node.a, scope)){
				int status = execute(node.b, scope);
				if(status == BREAK) break;
				if(status == RETURN) return RETURN;
			}
			return NORMAL;
		case ProcessNode.FOR:
			// The loop's own scope keeps a variable declared in the initializer visible to the
			// condition, the update and the body, but not after the loop.
			Scope loopScope = new Scope(scope);
			if(node.a != null) execute(node.a, loopScope);
			// A missing condition means the loop runs until break, return or a stop; continue
			// still runs the update.
			while(node.b == null || condition(node.b, loopScope)){
				int status = execute(node.d, loopScope);
				if(status == BREAK) break;
				if(status == RETURN) return RETURN;
				if(node.c != null) evaluate(node.c, loopScope);
			}
			return NORMAL;
		case ProcessNode.BREAK:
			return BREAK;
		case ProcessNode.CONTINUE:
			return CONTINUE;
		case ProcessNode.RETURN:
			// The value travels out through returnValue while RETURN unwinds the nested blocks and
			// loops.
			returnValue = node.a == null ? null : evaluate(node.a, scope);
			return RETURN;
		default: // BLOCK
			Scope blockScope = new Scope(scope);
			for(ProcessNode statement : node.list){
				int status = execute(statement, blockScope);
				// A break, continue or return ends the block and passes its status on to the
				// enclosing loop or function.
				if(status != NORMAL) return status;
			}
			return NORMAL;
		}
	}

	private Object evaluate(ProcessNode node, Scope scope){
		switch(node.kind){
		case ProcessNode.LITERAL:
			return node.value;
		case ProcessNode.VARIABLE:
			return unit(node, scope).getValue();
		case ProcessNode.INDEX:
			Object[] elements = array(node, scope);
			return elements[index(node, scope, elements)];
		case ProcessNode.CALL:
			return call(node, scope);
		case ProcessNode.ASSIGN:
			Object value = evaluate(node.b, scope);
			// For a compound assignment, name holds the operator without '=': with x = 10, x -= 2
			// computes binary("-", 10, 2) = 8, while a plain = has an empty name. The right side
			// is evaluated before the target is read.
			if(node.name.length() != 0) value = binary(node.name, evaluate(node.a, scope), value, node);
			return store(node.a, value, scope);
		case ProcessNode.AND:
			// Java's && and || short-circuit, so the right operand runs only when it is needed.
			return condition(node.a, scope) && condition(node.b, scope);
		case ProcessNode.OR:
			return condition(node.a, scope) || condition(node.b, scope);
		case ProcessNode.NOT:
			return ! condition(node.a, scope);
		case ProcessNode.NEGATE:
			Object operand = evaluate(node.a, scope);
			if(operand instanceof Long) return - (Long)operand;
			if(operand instanceof Double) return - (Double)operand;
			throw error(node, "Invalid operand for -: " + typeName(operand));
		case ProcessNode.PREFIX:
		case ProcessNode.POSTFIX:
			Object old = evaluate(node.a, scope);
			if(! (old instanceof Long || old instanceof Double)) throw error(node, "Invalid operand for " + node.name + ": " + typeName(old));
			// The operator name without its first character gives "+" or "-", applied with 1L;
			// with x = 5, ++x stores and returns 6, while x++ stores 6 but returns 5.
			Object stored = store(node.a, binary(node.name.substring(1), old, 1L, node), scope);
			return node.kind == ProcessNode.PREFIX ? stored : old;
		default: // BINARY
			return binary(node.name, evaluate(node.a, scope), evaluate(node.b, scope), node);
		}
	}

	private ProcessUnit unit(ProcessNode node, Scope scope){
		ProcessUnit unit = scope.find(node.name);
		if(unit == null) throw error(node, "Undeclared variable: " + node.name);
		return unit;
	}

	private Object[] array(ProcessNode node, Scope scope){
		Object value = unit(node, scope).getValue();
		if(! (value instanceof Object[])) throw error(node, "Not an array: " + node.name);
		return (Object[])value;
	}

	private int index(ProcessNode node, Scope scope, Object[] elements){
		long index = (Long)convert(evaluate(node.a, scope), "int", node);
		// Valid indexes run from 0 to length - 1; the index converts to int in the same way as an
		// array size.
		if(index < 0 || elements.length <= index){
			throw error(node, "Index out of range: " + node.name + "[" + index + "] (length " + elements.length + ")");
		}
		return (int)index;
	}

	private Object store(ProcessNode target, Object value, Scope scope){
		ProcessUnit unit = unit(target, scope);
		String type = unit.getType();
		if(target.kind == ProcessNode.INDEX){
			Object[] elements = array(target, scope);
			int index = index(target, scope, elements);
			// An element is converted to the array's element type, "int[]" giving "int", so
			// assigning 2.7 to an int element stores 2.
			return elements[index] = convert(value, type.substring(0, type.length() - 2), target);
		}
		// A whole array variable cannot be reassigned; only its elements can.
		if(type.endsWith("[]")) throw error(target, "An array cannot be assigned: " + target.name);
		Object converted = convert(value, type, target);
		unit.setValue(converted);
		return converted;
	}

	private boolean condition(ProcessNode node, Scope scope){
		Object value = evaluate(node, scope);
		if(value instanceof Boolean) return (Boolean)value;
		// The strings "true" and "false" also count, which lets the results of external functions,
		// always strings, serve as conditions.
		if("true".equals(value)) return true;
		if("false".equals(value)) return false;
		throw error(node, "A condition must be bool: " + typeName(value));
	}

	private Object binary(String operator, Object left, Object right, ProcessNode node){
		// Concatenation wins over arithmetic when either side of + is a String, so "n=" + 3 gives
		// "n=3".
		if(operator.equals("+") && (left instanceof String || right instanceof String)) return text(left, node) + text(right, node);
		if(operator.equals("==")) return equal(left, right, node);
		if(operator.equals("!=")) return ! equal(left, right, node);
		// Two Longs use integer arithmetic that wraps around like Java long, and / truncates
		// toward zero: 7 / 2 is 3 and -7 / 2 is -3.
		if(left instanceof Long && right instanceof Long){
			long x = (Long)left;
			long y = (Long)right;
			switch(operator){
			case "+": return x + y;
			case "-": return x - y;
			case "*": return x * y;
			case "/": if(y == 0) throw error(node, "Division by zero"); return x / y;
			case "%": if(y == 0) throw error(node, "Division by zero"); return x % y;
			case "<": return x < y;
			case "<=": return x <= y;
			case ">": return x > y;
			default: return x >= y;
			}
		}
		// Any Double makes both sides double, so 7 / 2.0 is 3.5; division by 0.0 is not checked
		// and follows IEEE rules, giving Infinity or NaN.
		if(isNumber(left) && isNumber(right)){
			double x = ((Number)left).doubleValue();
			double y = ((Number)right).doubleValue();
			switch(operator){
			case "+": return x + y;
			case "-": return x - y;
			case "*": return x * y;
			case "/": return x / y;
			case "%": return x % y;
			case "<": return x < y;
			case "<=": return x <= y;
			case ">": return x > y;
			default: return x >= y;
			}
		}
		throw error(node, "Invalid operands for " + operator + ": " + typeName(left) + " and " + typeName(right));
	}

	private boolean equal(Object left, Object right, ProcessNode node){
		// Mixed numbers compare as doubles, so 3 == 3.0 is true; anything else compares by text,
		// so 1 == "1" and true == "true" are both true.
		if(left instanceof Long && right instanceof Long) return ((Long)left).longValue() == (Long)right;
		if(isNumber(left) && isNumber(right)) return ((Number)left).doubleValue() == ((Number)right).doubleValue();
		return text(left, node).equals(text(right, node));
	}

	private static boolean isNumber(Object value){
		return value instanceof Long || value instanceof Double;
	}

	private String text(Object value, ProcessNode node){
		// null, as from a void call, and arrays have no text form, so they raise an error instead.
		if(value == null || value instanceof Object[]) throw error(node, "Not a value: " + typeName(value));
		return value.toString();
	}

	private static String typeName(Object value){
		if(value instanceof Long) return "int";
		if(value instanceof Double) return "float";
		if(value instanceof String) return "string";
		if(value instanceof Boolean) return "bool";
		if(value instanceof Object[]) return "array";
		return "void";
	}

	private static Object initialValue(String type){
		switch(type){
		case "int": return 0L;
		case "float": return 0.0;
		case "string": return "";
		// Every other type name, bool included, defaults to false.
		default: return false;
		}
	}

	/**
	 * 値を宣言された型に変換します。
	 **/
	private Object convert(Object value, String type, ProcessNode node){
		if(type.equals("string")) return text(value, node);
		try{
			switch(type){
			case "int":
				if(value instanceof Long) return value;
				// Double to int truncates toward zero, so -3.9 becomes -3; a String must parse as
				// a whole number, so "1.5" to int fails.
				if(value instanceof Double) return (long)(double)(Double)value;
				if(value instanceof String) return Long.parseLong((String)value);
				break;
			case "float":
				if(value instanceof Double) return value;
				if(value instanceof Long) return (double)(Long)value;
				if(value instanceof String) return Double.parseDouble((String)value);
				break;
			default:
				// Any type other than int, float and string is treated as bool, which accepts a
				// Boolean or the exact strings "true" and "false".
				if(value instanceof Boolean) return value;
				if("true".equals(value) || "false".equals(value)) return Boolean.valueOf((String)value);
			}
		}catch(NumberFormatException nfe){
		}
		if(value instanceof String) throw error(node, "\"" + value + "\" cannot be converted to " + type);
		throw error(node, typeName(value) + " cannot be converted to " + type);
	}

	private Object call(ProcessNode node, Scope scope){
		ProcessNode[] argumentNodes = node.list;
		// User-defined functions are looked up first, so one named exit, length or output hides
		// the built-in one.
		ProcessNode function = functions.get(node.name);
		if(function != null){
			Object[] arguments = new Object[argumentNodes.length];
			for(int i=0; i<arguments.length; i++) arguments[i] = evaluate(argumentNodes[i], scope);
			return invoke(function, arguments, node);
		}
		if(node.name.equals("exit")){
			processor.exit();
			// STOP unwinds the whole execution once the processor has been told to exit.
			throw STOP;
		}
		if(node.name.equals("length")){
			if(argumentNodes.length != 1) throw error(node, "Wrong number of arguments for length: " + argumentNodes.length);
			Object value = evaluate(argumentNodes[0], scope);
			if(! (value instanceof Object[])) throw error(node, "length needs an array: " + typeName(value));
			return (long)((Object[])value).length;
		}
		if(node.name.equals("output")){
			ProcessUnit[] units = new ProcessUnit[argumentNodes.length];
			for(int i=0; i<units.length; i++){
				// A plain variable is passed as its own unit object; any other argument is wrapped
				// in an unnamed unit typed from its value.
				if(argumentNodes[i].kind == ProcessNode.VARIABLE){
					units[i] = unit(argumentNodes[i], scope);
				}else{
					Object value = evaluate(argumentNodes[i], scope);
					units[i] = new ProcessUnit(null, typeName(value), value);
				}
			}
			if(outputListener != null){
				outputListener.output(units);
				outputListener.setVisible(true);
			}
			return null;
		}
		// External functions get every argument as text and are offered to each connection in
		// turn; a connection that does not know the name is asked again with a "___" prefix, and
		// the first one that accepts it handles the call.
		String[] arguments = new String[argumentNodes.length];
		for(int i=0; i<arguments.length; i++) arguments[i] = text(evaluate(argumentNodes[i], scope), argumentNodes[i]);
		for(GeneralProcessConnectionInterface connection : processor.connections){
			String name = node.name;
			if(! connection.isProcessable(name)) name = "___" + name;
			if(! connection.isProcessable(name)) continue;
			String[] result = connection.process(name, arguments);
			// The result is the first returned string, or an empty string when there is none, so
			// an external call always yields a String.
			return result == null || result[0] == null ? "" : result[0];
		}
		throw error(node, "Unknown function: " + node.name);
	}

	private Object invoke(ProcessNode function, Object[] arguments, ProcessNode caller){
		ProcessNode[] parameters = function.list;
		if(arguments.length != parameters.length){
			throw error(caller, "Wrong number of arguments for " + function.name + ": " + arguments.length + " given, " + parameters.length + " expected");
		}
		// The call scope sits under the globals, not under the caller's scope, so a function sees
		// only global variables and its own parameters.
		Scope scope = new Scope(globals);
		for(int i=0; i<parameters.length; i++){
			ProcessNode parameter = parameters[i];
			if(parameter.array){
				// An array parameter only checks that an array was passed; the element type is not
				// compared with the declared one.
				if(! (arguments[i] instanceof Object[])) throw error(caller, "An array is expected for " + parameter.name);
				scope.units.put(parameter.name, new ProcessUnit(parameter.name, parameter.type + "[]", arguments[i]));
			}else{
				scope.units.put(parameter.name, new ProcessUnit(parameter.name, parameter.type, convert(arguments[i], parameter.type, caller)));
			}
		}
		// returnValue is read right after the body and then cleared, so a later call without a
		// return does not pick up a stale value.
		Object result = execute(function.a, scope) == RETURN ? returnValue : null;
		returnValue = null;
		if(function.type.equals("void")) return null;
		// A non-void function that ends without returning a value yields its type's default, such
		// as 0 for int.
		if(result == null) return initialValue(function.type);
		return convert(result, function.type, caller);
	}

	private ProcessException error(ProcessNode node, String message){
		return new ProcessException(node.fileName, node.line, message);
	}
}
