/*
 * Shared base for presenters that build HTML from Soy templates. generatePage renders a fixed
 * sequence with the same data: begin, header, the given body, footer and end. It then joins the
 * parts and minifies the whole document. renderTemplate turns an "undefined template" failure for
 * the requested name into null, so that part is skipped, while any other failure propagates.
 * convertTemplate turns a TemplateData into the Soy map that subclasses then extend with their own
 * entries.
 */
package welledor.engine.generate;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.template.soy.data.SoyMapData;
import com.google.template.soy.tofu.SoyTofu;
import com.google.template.soy.tofu.SoyTofuException;

import welledor.engine.template.TemplateName;
import welledor.template.SourceFile;
import welledor.template.minifier.HtmlMinifier;
import welledor.template.soy.SoyDataConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class SoyPresenter {

    /**
     * Created with getClass(), so log lines carry the concrete subclass name, e.g. PagePresenter.
     */
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    @Inject
    private HtmlMinifier htmlMinifier;

    @Inject
    protected SoyDataConverter soyConverter;

    String generatePage(SoyTofu tofu, SoyMapData soyMap, TemplateName body, String overrideTemplate) {
        StringBuilder html = new StringBuilder();

        TemplateName[] templates = new TemplateName[]{TemplateName.HTML_BEGIN, TemplateName.HTML_HEADER,
                body, TemplateName.HTML_FOOTER, TemplateName.HTML_END};
        for (TemplateName t : templates) {
            String data = renderTemplate(tofu, soyMap, t, overrideTemplate);
            // Null means the template is not defined; the page is still built from the remaining
            // parts, in the same order.
            if (data == null) {
                LOG.info("no such template defined '{}', ignoring", t);
            } else {
                html.append(data);
            }
        }

        // Minification runs once on the joined document, not on each part.
        return htmlMinifier.minifyHtml(SourceFile.fromString(html.toString()));
    }

    String renderTemplate(SoyTofu tofu, SoyMapData soyMap, TemplateName templateName, String overrideTemplateName) {
        String name = templateName.getCanonicalName();
        try {

            SoyTofu.Renderer renderer = tofu.newRenderer(name);
            // With an override name, only delegate templates in that package are active for this
            // render; without one, no delegate package is set.
            if(overrideTemplateName != null) {
                renderer.setActiveDelegatePackageNames(ImmutableSet.of(overrideTemplateName));
            }
            // The map is passed as injected data, so templates read it as ij values rather than as
            // parameters.
            renderer.setIjData(soyMap);
            return renderer.render();
        } catch (SoyTofuException e) {
            String msg = e.getMessage();
            // Missing-template detection relies on the message text: it must contain both
            // "undefined template " and this template's canonical name, or the exception is
            // rethrown.
            if (msg.contains("undefined template ") && msg.contains(name)) {
                return null;
            } else {
                throw e;
            }
        }
    }

    SoyMapData convertTemplate(TemplateData templateData) {
        // The cast assumes the converter yields a map for an object such as TemplateData; any
        // other result throws ClassCastException.
        return (SoyMapData) soyConverter.convert(templateData);
    }


}
