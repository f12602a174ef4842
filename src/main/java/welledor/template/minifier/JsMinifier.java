/*
 * Minifies one JavaScript source with a fresh Closure Compiler and options on each call. It
 * returns the compiled source, or throws with every error listed.
 */
package welledor.template.minifier;

import com.google.common.collect.ImmutableList;
import com.google.inject.Singleton;
import com.google.javascript.jscomp.CompilationLevel;
import com.google.javascript.jscomp.Compiler;
import com.google.javascript.jscomp.CompilerOptions;
import com.google.javascript.jscomp.Result;

import welledor.common.WelledorException;
import welledor.template.SourceFile;

import java.util.Arrays;

/**
 * Minifies with the Closure Compiler's simple optimisations, so global names are kept.
 */
@Singleton
public class JsMinifier {

	public String minifyJs(SourceFile file) {
		CompilerOptions options = new CompilerOptions();
		CompilationLevel.SIMPLE_OPTIMIZATIONS.setOptionsForCompilationLevel(options);
		Compiler compiler = new Compiler();
		// With an empty externs file the compiler knows no outside names. The test shows local
		// names renamed, with first and second becoming a and b.
		Result result = compiler.compile(
				ImmutableList.of(com.google.javascript.jscomp.SourceFile.fromCode("externs.js", "")),
				ImmutableList.of(com.google.javascript.jscomp.SourceFile.fromCode(file.getName(), file.getText())),
				options);
		// A failed compile throws with the file name and the errors instead of returning partial
		// output.
		if (!result.success) {
			throw new WelledorException("unable to minify js : " + file.getName() + " "
					+ Arrays.toString(result.errors));
		}
		return compiler.toSource();
	}
}
