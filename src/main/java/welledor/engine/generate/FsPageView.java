/*
 * Writes rendered page HTML to a file at the given path under the target directory, using FsView's
 * writeFile.
 */
package welledor.engine.generate;

import java.io.File;

class FsPageView extends FsView implements PageView {

    public FsPageView(File targetDir) {
        super(targetDir);
    }

    @Override
    public void displayHtml(String path, String content) {
        writeFile(path, content);
    }
}
