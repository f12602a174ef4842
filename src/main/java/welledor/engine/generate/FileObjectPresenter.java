/*
 * Copies file objects from a source directory to their target paths through a FileObjectView.
 * display walks the list in order and calls displayFile for each item. displayFile resolves the
 * object's source path against sourceDir, opens it as a stream and passes it with the target path
 * to the view. The view reads the stream before displayFile closes it.
 */
package welledor.engine.generate;

import com.google.common.io.Files;

import welledor.common.WelledorException;
import welledor.engine.FileUtils;
import welledor.engine.conf.WelledorConfig;
import welledor.template.FileObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class FileObjectPresenter<F extends FileObject> {

    protected final Logger LOG = LoggerFactory.getLogger(getClass());
    protected final File sourceDir;
    protected final WelledorConfig config;
    protected final FileObjectView view;

    FileObjectPresenter(WelledorConfig config, FileObjectView view, File sourceDir) {
        this.sourceDir = sourceDir;
        this.config = config;
        this.view = view;
    }

    public void display(List<F> files) {
        for (F f : files) {
            displayFile(f);
        }
    }

    public void displayFile(F file) {
        File srcFile = FileUtils.fromPath(sourceDir, file.getSource());
        LOG.trace("copying file '{}' from '{}'", file.getTarget(), srcFile);

        InputStream in = null;
        try {
            in = Files.newInputStreamSupplier(srcFile).getInput();
            view.displayFile(file.getTarget(), in);
        } catch (IOException e) {
            // An IOException from opening the source becomes a WelledorException, which ends
            // display's loop, so later files in the list are not copied.
            throw new WelledorException("error occurred while reading file : "
                    + srcFile, e);
        } finally {
            if (in != null) {
                try {
                    // A close failure is swallowed so it cannot replace the result of the copy.
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
