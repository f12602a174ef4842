/*
 * Static helpers for the local file tree: recursive delete, recursive listing filtered by
 * extension, joining path segments, and path normalisation. fromPath and the public listAllFiles
 * both pass paths through simplifyFile, which changes only relative paths. The private
 * listAllFiles walks depth-first and adds each entry before its children, all into one list that
 * the caller owns.
 */
package welledor.engine;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.Files;

import welledor.common.WelledorConstants;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class FileUtils {
	public static void cleanAll(File file) {
		Preconditions.checkNotNull(file, "file is null");
		// Plain files are deleted at once; a directory is emptied first, because File.delete
		// refuses a non-empty directory.
		if (!file.isDirectory()) {
			file.delete();
			return;
		}
		File[] files = file.listFiles();
		// listFiles returns null on an I/O error, so the directory itself is still attempted.
		if (files != null) {
			for (File f : files) {
				cleanAll(f);
			}
		}
		file.delete();
	}

	/**
	 * Cuts off the parent's absolute path as a prefix and keeps the leading separator, e.g. parent
	 * /a and file /a/b/c give /b/c.
	 */
	public static String getRelativePath(File parent, File file) {
		String parentPath = parent.getAbsolutePath();
		String childPath = file.getAbsolutePath();
		return childPath.substring(parentPath.length());
	}

	public static File fromPath(File file, String... path) {
		for (String p : path) {
			file = new File(file, p);
		}
		file = simplifyFile(file);
		return file;
	}

	/**
	 * Extensions are matched case-insensitively and without the dot. With no extensions, every
	 * entry is returned, including the root and all directories.
	 */
	public static List<File> listAllFiles(File file, String... extensions) {
		Preconditions.checkNotNull(file, "file is null");
		file = simplifyFile(file);
		if (!file.exists()) {
			return Collections.emptyList();
		}
		Set<String> includes = Sets.newLinkedHashSet();
		for (String e : extensions) {
			includes.add(e.trim().toLowerCase(WelledorConstants.DEFAULT_LOCALE));
		}
		List<File> files = Lists.newArrayList();
		listAllFiles(file, includes, files);
		if (files.isEmpty()) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(files);
	}

	private static void listAllFiles(File file, Set<String> includes,
			List<File> files) {
		if (includes.isEmpty()) {
			files.add(file);
		} else {
			String ext =  Files.getFileExtension(file.getName())
					.toLowerCase(WelledorConstants.DEFAULT_LOCALE);
			if (includes.contains(ext)) {
				files.add(file);
			}
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File f : children) {
					listAllFiles(f, includes, files);
				}
			}
		}
	}

	/**
	 * Absolute paths come back unchanged. Relative ones switch to '/' so that Guava simplifyPath
	 * can fold '.' and 'x/..', then switch back, e.g. a/./b/../c becomes a/c.
	 */
	public static File simplifyFile(File file) {
		if (file.isAbsolute()) {
			return file;
		}
		String path = file.getPath();
		path = path.replace(File.separator, "/");
		path = Files.simplifyPath(path);
		path = path.replace("/", File.separator);
		file = new File(path);
		return file;
	}
}
