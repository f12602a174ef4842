package welledor.template.less;

import com.google.inject.Singleton;

import welledor.common.WelledorException;
import welledor.template.SourceFile;

import org.lesscss.LessException;

/**
 * Compiles LESS with less.js in Rhino. One compiler is kept, and calls are taken one at a time.
 */
@Singleton
public class LessCompiler {

	private final org.lesscss.LessCompiler compiler = new org.lesscss.LessCompiler();

	public synchronized String compileLess(SourceFile file, boolean minify) {
		compiler.setCompress(minify);
		try {
			return compiler.compile(file.getText(), file.getName());
		} catch (LessException e) {
			throw new WelledorException("unable to compile less : " + file.getName(), e);
		}
	}
}
