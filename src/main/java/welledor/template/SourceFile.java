/*
 * Holds a name and the whole text of a source, read as UTF-8 from a file or a stream, or taken
 * from a string. Compilers and minifiers put the name in their error messages.
 */
package welledor.template;

import com.google.common.io.CharStreams;
import com.google.common.io.Files;

import welledor.common.WelledorConstants;
import welledor.common.WelledorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The text of a source file, read whole, with the name it is reported under.
 */
public final class SourceFile {

	private final String name;
	private final String text;

	private SourceFile(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public static SourceFile fromFile(File file) {
		try {
			// The name is the path as given. An IOException becomes a WelledorException that
			// carries it.
			return new SourceFile(file.getPath(), Files.toString(file, WelledorConstants.DEFAULT_CHARSET));
		} catch (IOException e) {
			throw new WelledorException("unable to read file : " + file, e);
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static SourceFile fromInputStream(String name, InputStream in) {
		// try-with-resources closes the reader, and with it the stream, even when reading fails.
		try (InputStreamReader reader = new InputStreamReader(in, WelledorConstants.DEFAULT_CHARSET)) {
			return new SourceFile(name, CharStreams.toString(reader));
		} catch (IOException e) {
			throw new WelledorException("unable to read : " + name, e);
		}
	}

	public static SourceFile fromString(String text) {
		// Every text from a string gets the same name, so errors cannot tell such sources apart.
		return new SourceFile("string", text);
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}
}
