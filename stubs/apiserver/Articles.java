/*
 * Stand-in: the article reader of the app's text host (the "article view" the app requests for a
 * saved item). Used by ApiServer. It loads the page a url serves and makes its readable article
 * with jsoup: the main content block, cleaned to plain article markup with absolute links.
 */
package apiserver;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

import java.io.IOException;

final class Articles {

	static final int TIMEOUT_MS = 5000;

	static class Page {
		String url, title, excerpt, html, topImage;
		int wordCount;
		boolean isArticle;
	}

	private Articles() {}

	/** Loads a page and reads its article; throws when the page can't be had. */
	static Page load(String url) throws IOException {
		Connection.Response r = Jsoup.connect(url).timeout(TIMEOUT_MS).followRedirects(true)
				.ignoreContentType(false).maxBodySize(4 << 20).execute();
		return read(r.parse(), r.url().toString());
	}

	/** Like load, but gives null for a page that can't be loaded. */
	static Page tryLoad(String url) {
		try {
			return load(url);
		} catch (Exception e) {
			return null;
		}
	}

	static Page read(Document doc, String url) {
		Page p = new Page();
		p.url = url;
		String og = doc.select("meta[property=og:title]").attr("content");
		p.title = !og.isEmpty() ? og : !doc.title().isEmpty() ? doc.title() : doc.select("h1").text();
		String img = doc.select("meta[property=og:image]").attr("abs:content");
		doc.select("script, style, noscript, iframe, form, nav, header, footer, aside").remove();
		Element content = mainContent(doc);
		if (img.isEmpty()) img = content.select("img[src]").attr("abs:src");
		p.topImage = img.isEmpty() ? null : img;
		String text = content.text().trim();
		p.wordCount = text.isEmpty() ? 0 : text.split("\\s+").length;
		String first = content.select("p").isEmpty() ? text : content.select("p").first().text();
		p.excerpt = first.length() > 200 ? first.substring(0, 200) : first;
		p.isArticle = content.select("p").size() >= 1 && p.wordCount >= 20;
		p.html = Jsoup.clean(content.html(), url, Whitelist.relaxed());
		return p;
	}

	/** An article element, the main element, else the block with the most paragraph text. */
	private static Element mainContent(Document doc) {
		Element e = doc.selectFirst("article");
		if (e == null) e = doc.selectFirst("main, [role=main]");
		if (e != null) return e;
		Element best = doc.body() != null ? doc.body() : doc;
		int bestScore = 0;
		for (Element block : doc.select("div, section, td, body")) {
			int score = 0;
			for (Element child : block.children()) {
				if (child.tagName().equals("p")) score += child.text().length();
			}
			if (score > bestScore) {
				bestScore = score;
				best = block;
			}
		}
		return best;
	}
}
