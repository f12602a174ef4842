package welledor.engine.repo;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import welledor.common.WelledorConstants;
import welledor.common.WelledorException;
import welledor.engine.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to initialize given directory as Welledor repository.
 * 
 */
@Singleton
public class WelledorRepoInitializer {

	private static final Logger LOG = LoggerFactory
			.getLogger(WelledorRepoInitializer.class);

	@Inject
	private WelledorRepoFactory repoFactory;

	public void init(File repoDir) throws IOException {
		Preconditions.checkNotNull(repoDir, "repoDir is null");
		LOG.info("about to initialize welledor repo in : {}", repoDir);
		if (!repoDir.exists()) {
			throw new WelledorException("no such directory exists : " + repoDir);
		}
		if (!repoDir.isDirectory()) {
			throw new WelledorException("repository isn't a directory : "
					+ repoDir);
		}

		// A .welledor found here or in any ancestor counts as an existing repo.
		File welledorDir = WelledorRepo.findWelledorDir(repoDir);
		if (welledorDir != null) {
			LOG.warn("welledor repo already exists, overwriting welledor related files and official themes");
		} else {
			welledorDir = new File(repoDir, ".welledor");
			LOG.info("initializing empty welledor repo in {}", welledorDir);
		}
		// Created before the factory lookup, which fails unless the directory exists.
		welledorDir.mkdirs();
		final WelledorRepo repo = this.repoFactory.findWelledorRepo(welledorDir);

		repo.lock();
		try {
			// Runs under the repo lock. Official themes are cleared before unpacking, so the
			// archive writes them back fresh.
			createDirs(repo);
			removeOfficialThemes(repo);
			unpackRepo(repoDir);
			moveFilesAround(repoDir);
		} finally {
			repo.release();
		}
	}

	private void removeOfficialThemes(WelledorRepo repo) {
		final File file = repo.getWelledorThemesDir();
		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		final File[] files = file.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Compared in lowercase, so "Welledor-x" also matches the prefix. Other themes are left
			// alone.
			final String name = f.getName().toLowerCase(WelledorConstants.DEFAULT_LOCALE);
			if (name.startsWith(RepoConstants.OFFICIAL_THEME_PREFIX)) {
				LOG.warn("clearing official theme '{}' from '{}'", name, f);
				FileUtils.cleanAll(f);
			}
		}
	}

	/**
	 * Puts the unpacked gitignore and sample config in place under the
	 * &lt;repo&gt;&#47; directory.
	 */
	private void moveFilesAround(File repoDir) {
		moveGitIgnore(repoDir);
		moveWelledorConfig(repoDir);
	}

	/**
	 * Copies &lt;repo&gt;&#47;.welledor&#47;sample-welledor.yml to
	 * &lt;repo&gt;&#47;welledor.yml unless the latter already exists.
	 * 
	 * @param repoDir
	 */
	private void moveWelledorConfig(File repoDir) {
		final File configFile = FileUtils.fromPath(repoDir, ".welledor",
				"sample-" + RepoConstants.WELLEDOR_CONFIG_FILE);
		final File dstFile = FileUtils.fromPath(repoDir,
				RepoConstants.WELLEDOR_CONFIG_FILE);

		// An existing welledor.yml is never overwritten. Only the sample under .welledor is refreshed on
		// each init.
		if (dstFile.exists()) {
			LOG.info("config file '{}' already exists, not creating a new one",
					dstFile);
		} else {
			try {
				Files.copy(configFile, dstFile);
			} catch (IOException e) {
				throw new WelledorException("unable to create config file : "
						+ dstFile, e);
			}
		}
	}

	/**
	 * Renames &lt;repo&gt;&#47;gitignore to &lt;repo&gt;&#47;.gitignore, or
	 * deletes it if &lt;repo&gt;&#47;.gitignore already exists.
	 * 
	 * @param repoDir
	 */
	private void moveGitIgnore(File repoDir) {
		File ignoreFile = new File(repoDir, "gitignore");
		final File dstFile = new File(repoDir, ".gitignore");

		// The boolean results of delete and renameTo are not checked.
		if (dstFile.exists()) {
			ignoreFile.delete();
		} else {
			ignoreFile.renameTo(dstFile);
		}
	}

	private void createDirs(WelledorRepo repo) {
		// currently does nothing
	}

	private void unpackRepo(File dir) throws IOException {
		LOG.info("unpacking welledor to directory : '{}'", dir);
		final InputStream is = RepoConstants.class
				.getResourceAsStream(RepoConstants.REPO_ARCHIVE);
		final ZipInputStream zin = new ZipInputStream(
				new BufferedInputStream(is));
		ZipEntry e;

		try {
			while ((e = zin.getNextEntry()) != null) {
				final File file = new File(dir, e.getName());
				if (e.isDirectory()) {
					file.mkdirs();
				} else {
					final long len = e.getSize();
					Files.createParentDirs(file);
					// Entries under .welledor are always rewritten. Other files already present are kept,
					// so user edits survive a re-init.
					if (file.exists() && !e.getName().startsWith(".welledor")) {
						LOG.info("ignoring already present file : {}", file);
						continue;
					}
					FileOutputStream fos = new FileOutputStream(file);
					try {
						writeBytes(zin, fos, len);
						fos.flush();
					} finally {
						fos.close();
					}
				}
			}
		} finally {
			zin.close();
		}
	}

	/**
	 * Copies at most len bytes in 1024-byte chunks and stops early at end of stream. For example,
	 * len 2500 gives reads of 1024, 1024 and 452.
	 */
	private void writeBytes(InputStream in, OutputStream out, long len)
			throws IOException {
		byte[] buff = new byte[1024];
		int count;
		while (len > 0 && (count = in.read(buff, 0, (int) Math.min(len,
				buff.length))) > 0) {
			out.write(buff, 0, count);
			len -= count;
			out.flush();
		}
	}

}
