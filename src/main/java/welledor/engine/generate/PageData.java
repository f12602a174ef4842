/*
 * Holds one page's fields for conversion into Soy data for the page templates.
 */
package welledor.engine.generate;

import java.util.List;

class PageData {

    String title;

    String authorName;

    String createdAt;

    String updatedAt;

    String fullPage;

    String firstPage;

    List<String> pages;

}
