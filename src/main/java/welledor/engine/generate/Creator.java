/*
 * Base for generators that lazily compile one classpath Soy resource into a shared SoyTofu.
 * soyCompiler is field-injected, so createSoyTofu works only after injection. The volatile field
 * makes the compiled result visible to other threads.
 */
package welledor.engine.generate;

import com.google.inject.Inject;
import com.google.template.soy.tofu.SoyTofu;

import welledor.engine.repo.WelledorRepo;
import welledor.template.SourceFile;
import welledor.template.soy.SoyCompiler;

import java.io.InputStream;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Creator {
	protected final Logger LOG = LoggerFactory.getLogger(getClass());
	protected final WelledorRepo repo;
	@Inject
	private SoyCompiler soyCompiler;
	protected volatile SoyTofu soyTofu;

	private final String resourceName;

	Creator(WelledorRepo repo, String resourceName) {
		this.repo = repo;
		this.resourceName = resourceName;
	}

	void createSoyTofu() {
		if (soyTofu == null) {
			// double-checked locking so the templates are compiled only once
			synchronized (this) {
				if (soyTofu == null) {
					// getClass() is the runtime subclass, so a name without a leading '/' resolves
					// in that subclass's package.
					InputStream in = getClass().getResourceAsStream(resourceName);
					SourceFile src = SourceFile.fromInputStream(resourceName, in);
					SoyTofu tofu = soyCompiler.compileSoy(src, Collections.emptyMap());
					soyTofu = tofu;
				}
			}
		}
	}

}
