package welledor.template.coffeescript;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import welledor.common.WelledorException;
import welledor.template.SourceFile;
import welledor.template.minifier.JsMinifier;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Compiles CoffeeScript with the CoffeeScript compiler run in Rhino. The compiler script is loaded
 * once, on first use, and calls are taken one at a time.
 */
@Singleton
public class CoffeeScriptCompiler {

	private static final String COFFEE_SCRIPT = "/META-INF/resources/webjars/coffee-script/1.10.0/coffee-script.min.js";

	@Inject
	private JsMinifier jsMinifier;

	private Scriptable scope;

	public synchronized String compileCoffee(SourceFile file, boolean minify) {
		Context cx = Context.enter();
		try {
			// The compiler script is too large for Rhino's bytecode compiler.
			cx.setOptimizationLevel(-1);
			if (scope == null) {
				scope = loadCompiler(cx);
			}
			ScriptableObject.putProperty(scope, "source", file.getText());
			String js = Context.toString(cx.evaluateString(scope, "CoffeeScript.compile(source)",
					file.getName(), 1, null));
			return minify ? jsMinifier.minifyJs(SourceFile.fromString(js)) : js;
		} catch (RhinoException e) {
			throw new WelledorException("unable to compile coffee script : " + file.getName(), e);
		} finally {
			Context.exit();
		}
	}

	private Scriptable loadCompiler(Context cx) {
		ScriptableObject global = cx.initStandardObjects();
		SourceFile compiler = SourceFile.fromInputStream(COFFEE_SCRIPT,
				getClass().getResourceAsStream(COFFEE_SCRIPT));
		cx.evaluateString(global, compiler.getText(), COFFEE_SCRIPT, 1, null);
		return global;
	}
}
