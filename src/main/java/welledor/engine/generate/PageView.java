/*
 * Receives each rendered page as HTML text with its output path.
 */
package welledor.engine.generate;

interface PageView {

    void displayHtml(String path, String data);
}
