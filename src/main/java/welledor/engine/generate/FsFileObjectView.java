/*
 * Writes streamed file contents to a path resolved under the target directory, creating any
 * missing parent directories first.
 */
package welledor.engine.generate;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import welledor.common.WelledorException;
import welledor.engine.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FsFileObjectView implements FileObjectView {

    private final File targetDir;

    public FsFileObjectView(File targetDir) {
        this.targetDir = targetDir;
    }

    @Override
    public void displayFile(String path, InputStream in) {
        File file = FileUtils.fromPath(targetDir, path);
        OutputStream out = null;
        try {
            Files.createParentDirs(file);
            // A new FileOutputStream replaces whatever the file held before.
            out = new FileOutputStream(file);
            // ByteStreams.copy reads until end of stream and closes neither stream; the caller
            // still owns and closes the input.
            ByteStreams.copy(in, out);
        } catch (IOException e) {
            throw new WelledorException("unable to write to file : " + file, e);
        } finally {
            // The output is flushed and closed even after a failed copy. Errors from flushing or
            // closing are swallowed, so only failures from creating directories or copying are
            // reported.
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    // ignore
                }
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
