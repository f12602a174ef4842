/*
 * Tests that the resource presenter writes each kind of view resource to the target. CSS, JS and
 * HTML come out minified, LESS and CoffeeScript are copied and also compiled to a .css or .js file
 * beside the copy, and a binary PNG is copied byte for byte.
 */
package welledor.engine.generate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static welledor.engine.generate.WelledorGeneratorTest.read;
import static welledor.engine.generate.WelledorGeneratorTest.write;

import com.google.common.io.Files;
import com.google.inject.Guice;

import welledor.engine.WelledorEngineModule;
import welledor.engine.conf.WelledorConfig;
import welledor.template.Resource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourcePresenterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesMinifiedCompiledAndCopiedResources() throws IOException {
		File source = tmp.newFolder("source");
		File target = tmp.newFolder("target");
		write(new File(source, "a.css"), "body {\n  color : red;\n}\n");
		write(new File(source, "b.js"), "function add(first, second) {\n  return first + second;\n}\n");
		write(new File(source, "c.html"), "<p>\n   hello    world\n</p>\n");
		write(new File(source, "d.less"), "@c: #ff0000;\np { color: @c; }\n");
		write(new File(source, "e.coffee"), "window.square = (x) -> x * x\n");
		// The PNG bytes include 0x89 and 0xff, which are not valid UTF-8 alone, so any text round
		// trip would change them; the byte comparison checks for a raw copy.
		byte[] png = new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff };
		Files.write(png, new File(source, "f.png"));

		ResourcePresenter presenter = Guice.createInjector(new WelledorEngineModule())
				.getInstance(PresenterFactory.class)
				.newResourcePresenter(new WelledorConfig(), new FsFileObjectView(target), source);
		// Sources start with '/' and are relative to the source folder given to the presenter;
		// targets are relative to the view's target folder.
		presenter.display(Arrays.asList(new Resource("/a.css", "resources/a.css"),
				new Resource("/b.js", "resources/b.js"), new Resource("/c.html", "resources/c.html"),
				new Resource("/d.less", "resources/d.less"), new Resource("/e.coffee", "resources/e.coffee"),
				new Resource("/f.png", "resources/f.png")));

		File out = new File(target, "resources");
		assertEquals("body{color:red}", read(new File(out, "a.css")));
		// Closure's simple optimisations rename the parameters but keep the global function name
		// add.
		assertEquals("function add(a,b){return a+b};", read(new File(out, "b.js")));
		assertEquals("<p> hello world </p>", read(new File(out, "c.html")));
		assertEquals(read(new File(source, "d.less")), read(new File(out, "d.less")));
		// trim allows trailing whitespace in the compiled LESS, and #ff0000 is expected to be
		// shortened to #f00.
		assertEquals("p{color:#f00}", read(new File(out, "d.css")).trim());
		assertEquals(read(new File(source, "e.coffee")), read(new File(out, "e.coffee")));
		String js = read(new File(out, "e.js"));
		// Only a fragment is checked, because the CoffeeScript compiler wraps its output. The lack
		// of a newline followed by two blanks shows the output was minified.
		assertTrue(js, js.contains("window.square=function(a){return a*a}") && !js.contains("\n  "));
		assertArrayEquals(png, Files.toByteArray(new File(out, "f.png")));
	}
}
