/*
 * Renders each published page to HTML and hands it to a view with an output path. display drops
 * unpublished pages and builds one Soy map holding the configured plugins. For each page it
 * replaces the map's "page" entry with that page's converted fields. It then renders the shared
 * begin, header, body, footer and end sequence from SoyPresenter and changes a ".md" path ending
 * to ".html". The inherited soyConverter is an injected field, so members must be injected before
 * display runs, as PresenterFactory does.
 */
package welledor.engine.generate;

import com.google.common.collect.Lists;
import com.google.template.soy.data.SoyData;
import com.google.template.soy.data.SoyMapData;
import com.google.template.soy.tofu.SoyTofu;

import welledor.common.WelledorConstants;
import welledor.engine.conf.WelledorConfig;
import welledor.engine.template.TemplateName;
import welledor.template.Page;

import java.util.List;

class PagePresenter extends SoyPresenter {

    private final WelledorConfig config;
    private final PageView view;

    PagePresenter(WelledorConfig config, PageView view) {
        this.view = view;
        this.config = config;
    }

    public void display(List<Page> pages, SoyTofu tofu) {
        pages = filterPages(pages);
        LOG.debug("generating {} page(s), after filtering", pages.size());

        TemplateData templateData = new TemplateData();
        templateData.plugins = config.getPlugins();
        SoyMapData soyMap = convertTemplate(templateData);

        for (Page p : pages) {
            PageData pageData = toPageData(p);
            SoyData soyPage = soyConverter.convert(pageData);
            // The same map serves every page, and put replaces the previous entry, so the
            // templates only ever see the current page.
            soyMap.put("page", soyPage);

            String data = generatePage(tofu, soyMap, TemplateName.HTML_PAGE,
                    config.getOverrideTemplate());
            String path = p.getPath();
            // The check ignores case: "docs/About.MD" becomes "docs/About.html" because the last
            // three characters are cut by length. Any other ending is kept as it is.
            if (path.toLowerCase(WelledorConstants.DEFAULT_LOCALE).endsWith(".md")) {
                path = path.substring(0, path.length() - ".md".length()) + ".html";
            }
            view.displayHtml(path, data);
        }
    }

    /**
     * Builds a new list and leaves the caller's list untouched; an empty input gives an empty
     * list.
     */
    private List<Page> filterPages(List<Page> pages) {
        List<Page> list = Lists.newArrayList();
        for (Page p : pages) {
            if (!p.isPublish()) continue;
            list.add(p);
        }
        return list;
    }

    private PageData toPageData(Page page) {
        PageData pageData = new PageData();
        pageData.title = page.getTitle();
        pageData.authorName = page.getAuthorName();
        // The creation time becomes its decimal text, e.g. 1500000000000 becomes "1500000000000".
        pageData.createdAt = Long.toString(page.getCreatedAt());
        pageData.firstPage = page.getFirstPage();
        pageData.fullPage = page.getFullPage();
        pageData.pages = page.getPages();
        return pageData;
    }
}
