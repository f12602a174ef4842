package welledor.engine.repo;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import welledor.common.WelledorException;

import java.io.File;
import java.util.concurrent.ConcurrentMap;

/**
 * Factory to look up Welledor repositories.
 * 
 * 
 * 
 */
@Singleton
public class WelledorRepoFactory {

	/**
	 * Keyed by the simplified absolute path of the .welledor dir, so each repo has one instance and
	 * therefore one RepoLock.
	 */
	private final ConcurrentMap<String, WelledorRepo> repoMap = Maps
			.newConcurrentMap();

	@Inject
	private Injector injector;

	/**
	 * Searches for WelledorRepo starting from given dir, and looking up in
	 * upwards-tree of parent directories. If no WelledorRepo is found for input
	 * directory, a {@link WelledorException} is thrown.
	 * 
	 * @param dir
	 * @return
	 */
	public WelledorRepo findWelledorRepo(File dir) {
		Preconditions.checkNotNull(dir, "dir is null");
		dir = WelledorRepo.findWelledorDir(dir);
		if (dir == null) {
			throw new WelledorException("no welledor repo found");
		}
		String key = dir.getAbsolutePath();
		key = Files.simplifyPath(key);
		// Holding the map's monitor makes lookup and creation one step, so members are injected
		// once per key and putIfAbsent always inserts.
		synchronized (this.repoMap) {
			WelledorRepo repo = this.repoMap.get(key);
			if (repo != null) {
				return repo;
			}

			repo = WelledorRepo.findRepo(dir);
			// findRepo leaves fields uninjected; this must happen before the repo is shared.
			injector.injectMembers(repo);
			this.repoMap.putIfAbsent(key, repo);
			return repo;
		}
	}

}
