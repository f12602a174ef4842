/*
 * Turns one resource file into output according to its kind. CSS, JS and HTML resources are
 * minified, and only the minified text is written, under the target path. CoffeeScript and LESS
 * resources go to the inherited displayFile first and are then compiled. Their output is written
 * under the target path with the extension swapped to .js or .css. Any other resource goes to the
 * inherited displayFile alone. The compilers and minifiers are @Inject fields, so the presenter
 * must be member-injected, as PresenterFactory does, before use.
 */
package welledor.engine.generate;

import com.google.inject.Inject;

import welledor.common.WelledorConstants;
import welledor.engine.FileUtils;
import welledor.engine.conf.WelledorConfig;
import welledor.template.Resource;
import welledor.template.SourceFile;
import welledor.template.coffeescript.CoffeeScriptCompiler;
import welledor.template.less.LessCompiler;
import welledor.template.minifier.CssMinifier;
import welledor.template.minifier.HtmlMinifier;
import welledor.template.minifier.JsMinifier;

import java.io.ByteArrayInputStream;
import java.io.File;

class ResourcePresenter extends FileObjectPresenter<Resource> {

    @Inject
    private CoffeeScriptCompiler coffeeScriptCompiler;

    @Inject
    private LessCompiler lessCompiler;

    @Inject
    private JsMinifier jsMinifier;

    @Inject
    private CssMinifier cssMinifier;

    @Inject
    private HtmlMinifier htmlMinifier;

    ResourcePresenter(WelledorConfig config, FileObjectView view, File sourceDir) {
        super(config, view, sourceDir);
    }

    @Override
    public void displayFile(Resource res) {

        // The resource's source path is resolved against the presenter's source directory before
        // it is read.
        File file = FileUtils.fromPath(sourceDir, res.getSource());
        LOG.debug("processing resource : '{}'", file);

        SourceFile srcFile = SourceFile.fromFile(file);
        if (res.isCss() || res.isJs() || res.isHtml()) {
            String data = null;
            if (res.isCss()) {
                data = cssMinifier.minifyCss(srcFile);
            } else if (res.isJs()) {
                data = jsMinifier.minifyJs(srcFile);
            } else if (res.isHtml()) {
                data = htmlMinifier.minifyHtml(srcFile);
            }
            // A null result writes nothing for this resource; otherwise the text is encoded with
            // the project's default charset and streamed to the view.
            if (data != null) {
                view.displayFile(res.getTarget(), new ByteArrayInputStream(data.getBytes(WelledorConstants.DEFAULT_CHARSET)));
            }
        } else if (res.isCoffee() || res.isLess()) {
            // Runs before compilation, so the inherited handling of the original file happens
            // whether or not compilation yields output.
            super.displayFile(res);

            String path = res.getTarget();
            String data = null;
            if (res.isCoffee()) {
                // Cuts the last seven characters by length: target "js/app.coffee" becomes
                // "js/app.js".
                path = path.substring(0, path.length() - ".coffee".length()) + ".js";
                data = coffeeScriptCompiler.compileCoffee(srcFile, true);
            } else if (res.isLess()) {
                // Cuts the last five characters by length: target "css/site.less" becomes
                // "css/site.css".
                path = path.substring(0, path.length() - ".less".length()) + ".css";
                data = lessCompiler.compileLess(srcFile, true);
            }
            if (data != null) {
                view.displayFile(path, new ByteArrayInputStream(data.getBytes(WelledorConstants.DEFAULT_CHARSET)));
            }
        } else {
            super.displayFile(res);
        }
    }

}
