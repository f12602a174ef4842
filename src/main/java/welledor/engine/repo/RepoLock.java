/*
 * Stops two users from changing one repo at once by taking an exclusive OS lock on the first 512
 * bytes of a lock file inside the .welledor directory. lock() opens the file, tries the lock
 * without waiting, then zero-fills the locked region. release() drops the lock and closes the
 * file. Both methods are synchronized over the shared lock and file fields, which are non-null
 * only while the lock is held, so a repeat lock() does nothing.
 */
package welledor.engine.repo;

import com.google.common.base.Preconditions;

import welledor.common.WelledorException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple locking mechanism for Welledor repository.
 * Essentially uses file lock and file-write combination
 * to ensure exclusive access when updating the repo.
 *
 */
class RepoLock {

	private static final Logger LOG = LoggerFactory.getLogger(RepoLock.class);
	
	private static final int BLOCK_SIZE = 512;
	
	private final File welledorDir;

	private volatile FileLock lock = null;
	
	private volatile RandomAccessFile file = null;
	
	RepoLock(File welledorDir) {
		Preconditions.checkNotNull(welledorDir, "welledorDir is null");
		this.welledorDir = welledorDir;
	}

	public synchronized void lock() {
		if(this.lock == null) {
			LOG.info("acquiring exclusive lock for modification");
			final File lockFile = new File(this.welledorDir, RepoConstants.WELLEDOR_LOCK_FILE);
			
			try {
				// Fails when the .welledor directory does not exist.
				this.file = new RandomAccessFile(lockFile, "rw");
			} catch (FileNotFoundException e) {
				throw new WelledorException("no such directory exists : " + this.welledorDir);
			}
			
			try {
				// tryLock returns null instead of blocking if another process holds the region;
				// the JVM throws OverlappingFileLockException if it already holds the region
				// itself.
				this.lock = this.file.getChannel().tryLock(0, BLOCK_SIZE, false);
				if(this.lock == null) {
					throw new WelledorException("a different welledor process has acquired the lock on same repo");
				}
			} catch (IOException e) {
				throw new WelledorException("a different welledor process has acquired the lock on same repo", e);
			} catch (OverlappingFileLockException e) {
				throw new WelledorException("a different thread has acquired the lock on same repo", e);
			} finally {
				// On any lock failure the file is closed, so a later lock() starts afresh.
				if (this.lock == null) {
					IOUtils.closeQuietly(this.file);
					this.file = null;
				}
			}
			
			try {
				this.file.write(new byte[BLOCK_SIZE]);
				this.file.seek(0);
				// This fixes the file at exactly 512 bytes, even if it was longer before.
				this.file.setLength(BLOCK_SIZE);
			} catch (IOException e) {
				release();
				throw new WelledorException("unable to write to locked file", e);
			}
		}
	}

	public synchronized void release() {
		if (this.lock == null) {
			return;
		}
		LOG.info("releasing exclusive lock");
		try {
			this.lock.release();
			this.file.close();
		} catch (IOException e) {
			return;
		} finally {
			this.lock = null;
			this.file = null;
		}
	}

}
