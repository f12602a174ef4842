/*
 * Renders the error page: it puts the configured plugins into a TemplateData, converts that to a
 * Soy map, renders the HTML_ERROR template with the config's override template, and hands the
 * markup to the PageView under the fixed path 404.html.
 */
package welledor.engine.generate;

import com.google.template.soy.data.SoyMapData;
import com.google.template.soy.tofu.SoyTofu;

import welledor.engine.conf.WelledorConfig;
import welledor.engine.template.TemplateName;

class ErrorPresenter extends SoyPresenter {

    private final WelledorConfig config;
    private final PageView view;

    ErrorPresenter(WelledorConfig config, PageView view) {
        this.view = view;
        this.config = config;
    }

    public void display(SoyTofu tofu) {
        LOG.debug("generating error page");

        TemplateData templateData = new TemplateData();
        templateData.plugins = config.getPlugins();

        SoyMapData soyMap = convertTemplate(templateData);

        String data = generatePage(tofu, soyMap, TemplateName.HTML_ERROR,
                config.getOverrideTemplate());

        String path = "404.html";
        view.displayHtml(path, data);
    }
}
