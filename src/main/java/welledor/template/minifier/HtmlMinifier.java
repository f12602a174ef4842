/*
 * Compresses HTML with a default HtmlCompressor made on each call; runs of blanks become one
 * space.
 */
package welledor.template.minifier;

import com.google.inject.Singleton;
import com.googlecode.htmlcompressor.compressor.HtmlCompressor;

import welledor.template.SourceFile;

@Singleton
public class HtmlMinifier {

	public String minifyHtml(SourceFile file) {
		return new HtmlCompressor().compress(file.getText());
	}
}
