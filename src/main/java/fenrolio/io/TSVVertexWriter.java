/*
 * Writes text to a file through one Writer: open() creates it, using UTF-8 when only a path is
 * given, write() appends text, and close() releases it. Failures print a stack trace, and a failed
 * open leaves the writer null, so later write() and close() calls do nothing.
 */
package fenrolio.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 *<p>
 * テキストをファイルに書き出すライターです。
 *</p>
 **/
public class TSVVertexWriter {

	/**
	 * 文字コードを指定せずに開く場合の文字コードです。
	 **/
	public static final String DEFAULT_ENCODING = "UTF-8";

	private Writer writer = null;

	public void open(File file, String encoding){
		try{
			writer = new OutputStreamWriter(new FileOutputStream(file), encoding);
		}catch(IOException e){
			e.printStackTrace();
			writer = null;
		}
	}

	public void open(String path){
		open(new File(path), DEFAULT_ENCODING);
	}

	public void write(String text){
		try{
			if(writer != null) writer.write(text);
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	public void close(){
		try{
			if(writer != null) writer.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		writer = null;
	}
}
