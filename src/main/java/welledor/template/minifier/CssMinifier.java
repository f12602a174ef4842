/*
 * Minifies CSS with the YUI compressor into a string buffer. The resource test expects 'body {\n
 * color : red;\n}' to become 'body{color:red}'.
 */
package welledor.template.minifier;

import com.google.inject.Singleton;
import com.yahoo.platform.yui.compressor.CssCompressor;

import welledor.common.WelledorException;
import welledor.template.SourceFile;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

@Singleton
public class CssMinifier {

	public String minifyCss(SourceFile file) {
		StringWriter out = new StringWriter();
		try {
			// -1 keeps the output on one line.
			new CssCompressor(new StringReader(file.getText())).compress(out, -1);
		} catch (IOException e) {
			// The compressor's IOException is rethrown with the file name.
			throw new WelledorException("unable to minify css : " + file.getName(), e);
		}
		return out.toString();
	}
}
