/*
 * Adds each source to one SoyFileSet under its name, sets the globals and compiles the set into a
 * single SoyTofu. The single-file overload wraps the file in a one-element list.
 */
package welledor.template.soy;

import com.google.common.collect.ImmutableList;
import com.google.inject.Singleton;
import com.google.template.soy.SoyFileSet;
import com.google.template.soy.tofu.SoyTofu;

import welledor.template.SourceFile;

import java.util.List;
import java.util.Map;

/**
 * Compiles Soy files into one SoyTofu, with the given map as compile-time globals.
 */
@Singleton
public class SoyCompiler {

	public SoyTofu compileSoy(List<SourceFile> files, Map<String, Object> globals) {
		SoyFileSet.Builder builder = new SoyFileSet.Builder();
		for (SourceFile f : files) {
			builder.add(f.getText(), f.getName());
		}
		// These globals are fixed into the compiled templates, so new globals need a new
		// compileSoy call.
		builder.setCompileTimeGlobals(globals);
		return builder.build().compileToTofu();
	}

	public SoyTofu compileSoy(SourceFile file, Map<String, Object> globals) {
		return compileSoy(ImmutableList.of(file), globals);
	}
}
