/*
 * Runs a compiled class by loading it from the folder that holds its file and invoking its static
 * main on the calling thread. Any failure, from a missing file to an exception thrown by main
 * itself, is printed and shown in a modal error dialog instead of being thrown to the caller.
 */
package fenrolio.system.kernel.process;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JOptionPane;

/**
 *<p>
 * コンパイル済みのクラス・ファイルを読み込み、その main メソッドを呼び出したスレッドで実行するプロセスです。
 *</p>
 **/
public class SystemClassProcess {

	public void execute(String path){
		execute(path, new String[0]);
	}

	public void execute(String path, String[] args){
		File file = new File(path);
		String className = file.getName();
		// The class name is the file name up to its last dot: "Hello.class" gives "Hello", looked
		// up in the file's own folder.
		if(className.contains(".")) className = className.substring(0, className.lastIndexOf('.'));
		try{
			if(! file.isFile()) throw new FileNotFoundException(path);
			executeMain(file.getAbsoluteFile().getParentFile(), className, args);
		}catch(Throwable e){
			showError(path, e);
		}
	}

	/**
	 * クラス・パスからクラスを読み込み、その public static void main(String[]) を呼び出します。
	 **/
	void executeMain(File classPath, String className, String[] args) throws Throwable {
		URLClassLoader loader = new URLClassLoader(new URL[]{ classPath.toURI().toURL() }, getClass().getClassLoader());
		Method main = loader.loadClass(className).getMethod("main", String[].class);
		try{
			// The cast passes args as the single String[] parameter rather than spreading it as
			// varargs.
			main.invoke(null, (Object)args);
		}catch(InvocationTargetException ite){
			// Unwrapping means the dialog shows the exception main threw, not the reflection
			// wrapper.
			throw ite.getCause();
		}
	}

	void showError(String path, Throwable e){
		e.printStackTrace();
		String message = "The program \"" + path + "\" could not be run." + System.getProperty("line.separator") + e;
		JOptionPane.showMessageDialog(null, message, "ERROR", JOptionPane.ERROR_MESSAGE);
	}
}
