/*
 * Pulls one value out of an XML string: the base class scans for the first start tag with the
 * given name and hands the positioned parser to a subclass hook.
 */
package mdm.plugin.util.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

import mdm.plugin.util.common.LogUtil;

/**
 * 解析XML文本：找到第一个名为tag的元素，由子类从中取值
 */
public abstract class XmlParserTemplate {
	private static final String TAG = "XmlParserTemplate";

	/**
	 * @return 第一个tag元素的值，没有或解析出错时返回null
	 */
	public String getXMLValue(String xml, String tag) {
		try {
			// A new parser is made per call; namespace processing is off by default, so tag is
			// compared with the raw element name, prefix included.
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			// Stops at the first match in document order; for tag "name" in
			// <a><name>x</name><name>y</name></a>, only x is read.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
					return getValue(parser);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "解析XML异常", e);
		}
		return null;
	}

	/**
	 * @param parser 停在目标元素开始标记处的解析器
	 */
	protected abstract String getValue(XmlPullParser parser) throws Exception;
}
