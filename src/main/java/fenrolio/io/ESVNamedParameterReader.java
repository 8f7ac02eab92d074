/*
 * Reads a text file once, when constructed, into a map from the text before the first '=' on each
 * line to the text after it, and answers lookups from that map. An IOException ends the reading
 * quietly and keeps the lines read before it.
 */
package fenrolio.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 *<p>
 * 「 NAME=VALUE 」形式の行が並ぶファイル（設定ファイルなど）を読み込むリーダーです。
 *</p>
 **/
public class ESVNamedParameterReader {

	/**
	 * 文字コードを指定しない場合の文字コードです（設定ファイルの文字コード）。
	 **/
	public static final String DEFAULT_ENCODING = "Shift_JIS";

	private HashMap<String, String> parameters = new HashMap<String, String>();

	public ESVNamedParameterReader(File file){
		this(file, DEFAULT_ENCODING);
	}

	public ESVNamedParameterReader(File file, String encoding){
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding))){
			String line;
			int i;
			while((line = reader.readLine()) != null){
				// Lines without '=' are skipped, and when a name repeats, the first line wins;
				// "a=b=c" gives the name "a" and the value "b=c".
				if(0 <= (i = line.indexOf("=")) && ! parameters.containsKey(line.substring(0, i))){
					parameters.put(line.substring(0, i), line.substring(i + 1));
				}
			}
		}catch(IOException e){
		}
	}

	/**
	 * 指定された名前の値を返します。その名前の行がない場合は null を返します。
	 **/
	public String readString(String name){
		return parameters.get(name);
	}
}
