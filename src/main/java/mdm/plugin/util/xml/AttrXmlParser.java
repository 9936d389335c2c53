/*
 * Returns the named attribute of the matched element without regard to namespace, or null when the
 * element lacks that attribute.
 */
package mdm.plugin.util.xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * 取元素的某个属性值
 */
public class AttrXmlParser extends XmlParserTemplate {
	private final String attrName;

	public AttrXmlParser(String attrName) {
		this.attrName = attrName;
	}

	@Override
	protected String getValue(XmlPullParser parser) {
		return parser.getAttributeValue(null, attrName);
	}
}
