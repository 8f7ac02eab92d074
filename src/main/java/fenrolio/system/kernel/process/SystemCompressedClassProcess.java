/*
 * Runs a jar by reading Main-Class from its manifest, closing the jar, then loading that class
 * with the jar itself as class path; a missing manifest or Main-Class is shown as an error dialog.
 */
package fenrolio.system.kernel.process;

import java.io.File;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 *<p>
 * Jar ファイルのマニフェストの Main-Class を読み込み、その main メソッドを呼び出したスレッドで実行するプロセスです。
 *</p>
 **/
public class SystemCompressedClassProcess extends SystemClassProcess {

	public void execute(String path, String[] args){
		try{
			String mainClass = null;
			try(JarFile jar = new JarFile(path)){
				Manifest manifest = jar.getManifest();
				if(manifest != null) mainClass = manifest.getMainAttributes().getValue("Main-Class");
			}
			if(mainClass == null) throw new IllegalArgumentException("The jar has no Main-Class in its manifest.");
			executeMain(new File(path).getAbsoluteFile(), mainClass, args);
		}catch(Throwable e){
			showError(path, e);
		}
	}
}
