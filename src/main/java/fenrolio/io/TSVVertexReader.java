/*
 * Reads a whole text file into a String: open() sets up a decoding reader, load() drains it in
 * 4096-char chunks, and close() releases it and sets it back to null. A failed open leaves the
 * reader null, so load() then returns an empty string.
 */
package fenrolio.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 *<p>
 * テキストファイルの内容を読み込むリーダーです。
 *</p>
 **/
public class TSVVertexReader {

	private Reader reader = null;

	public void open(File file, String encoding){
		try{
			reader = new InputStreamReader(new FileInputStream(file), encoding);
		}catch(IOException e){
			reader = null;
		}
	}

	/**
	 * ファイルの内容全体を返します。開けなかった場合は空文字列を返します。
	 **/
	public String load(){
		StringBuilder text = new StringBuilder();
		if(reader == null) return "";
		char[] buffer = new char[4096];
		int length;
		try{
			while((length = reader.read(buffer)) != -1) text.append(buffer, 0, length);
		}catch(IOException e){
		}
		return text.toString();
	}

	public void close(){
		try{
			if(reader != null) reader.close();
		}catch(IOException e){
		}
		reader = null;
	}
}
