/*
 * Sink that receives a file's bytes as a stream under a target path.
 */
package welledor.engine.generate;

import java.io.InputStream;

interface FileObjectView {

    void displayFile(String path, InputStream in);
}
