/*
 * Checks the file readers and writers against files in a JUnit temporary folder. One test writes a
 * setting file in Shift_JIS and reads named values from it. The other writes the same text with an
 * explicit encoding and with the default one, and expects each file to load back unchanged.
 */
package fenrolio.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingFileIOTest {

	@TempDir
	Path directory;

	@Test
	void readsNamedValuesInTheSettingFileEncoding() throws Exception {
		File file = directory.resolve("setting.ini").toFile();
		// The content mixes CRLF and LF endings, has a value that itself holds '=', repeats ID and
		// has a line with no '='. The assertions expect the text after the first '=' ("1=2"), the
		// first ID to win over the later "ID=3", and no effect from the stray line.
		Files.writeString(file.toPath(), "PROGRAM=プログラム/a.vcssl\r\nID=1=2\nID=3\nnot a parameter\n", Charset.forName("Shift_JIS"));
		ESVNamedParameterReader reader = new ESVNamedParameterReader(file);
		assertEquals("プログラム/a.vcssl", reader.readString("PROGRAM"));
		assertEquals("1=2", reader.readString("ID"));
		// A name that is absent from the file is expected to give null, not an empty string.
		assertNull(reader.readString("LIBRARY"));
	}

	@Test
	void aWrittenFileReadsBackEqual(){
		// The text holds a tab, CRLF, LF, an empty line and no final newline, so equality shows
		// that each of these survives the round trip.
		String text = "x\ty\r\n日本語\n\nlast";
		TSVVertexWriter writer = new TSVVertexWriter();
		writer.open(directory.resolve("a.txt").toFile(), "Shift_JIS");
		writer.write(text);
		writer.close();
		writer.open(directory.resolve("b.txt").toString());
		writer.write(text);
		writer.close();
		TSVVertexReader reader = new TSVVertexReader();
		reader.open(directory.resolve("a.txt").toFile(), "Shift_JIS");
		assertEquals(text, reader.load());
		reader.close();
		reader.open(directory.resolve("b.txt").toFile(), TSVVertexWriter.DEFAULT_ENCODING);
		assertEquals(text, reader.load());
		reader.close();
	}
}
