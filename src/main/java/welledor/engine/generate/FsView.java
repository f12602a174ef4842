/*
 * Base for the file-system views: writes string content as a file under a fixed target directory.
 */
package welledor.engine.generate;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;

import welledor.common.WelledorConstants;
import welledor.common.WelledorException;
import welledor.engine.FileUtils;

import java.io.File;
import java.io.IOException;

class FsView {

    private final File targetDir;

    public FsView(File targetDir) {
        // A null directory fails here at construction instead of on the first write.
        Preconditions.checkNotNull(targetDir, "targetDir is null");
        this.targetDir = targetDir;
    }

    protected void writeFile(String path, String content) {
        File file = FileUtils.fromPath(targetDir, path);
        try {
            // Parent directories are created first so nested paths can be written; an existing
            // file is overwritten with the content in the default charset.
            Files.createParentDirs(file);
            Files.write(content, file, WelledorConstants.DEFAULT_CHARSET);
        } catch (IOException e) {
            throw new WelledorException("error occured while writing file : "
                    + file, e);
        }
    }
}
