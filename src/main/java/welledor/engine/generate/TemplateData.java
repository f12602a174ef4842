/*
 * Page-level values passed to every template; the timestamp is fixed when an instance is created.
 */
package welledor.engine.generate;

import welledor.engine.conf.PluginsConfig;

class TemplateData {

    String url;

    String path;

    String title;

    String timestamp = Long.toString(System.currentTimeMillis());

    BlogData blog;

    PageData page;

    PluginsConfig plugins;

}
