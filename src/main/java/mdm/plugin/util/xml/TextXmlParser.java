/*
 * Returns the matched element's trimmed text; nextText throws if the element has child elements,
 * and the template logs that and returns null.
 */
package mdm.plugin.util.xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * 取元素的文本内容
 */
public class TextXmlParser extends XmlParserTemplate {

	@Override
	protected String getValue(XmlPullParser parser) throws Exception {
		return parser.nextText().trim();
	}
}
