package net.calleto.common;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the update server's answer:
 * <update><version>N</version><url>apk</url><message>text</message>
 *   <data ver="V" url="..." size="bytes"/> ...</update>
 * Each plain child goes into the returned map under its tag name; the data files go into
 * downloadMap in their order, as data1.bin, data2.bin, ..., each with ver, url and size.
 */
public class ParseXmlService {

	public HashMap<String, String> parseXml(String xml, HashMap<String, HashMap<String, String>> downloadMap) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element = (Element) node;
			if ("data".equals(element.getTagName())) {
				HashMap<String, String> file = new HashMap<String, String>();
				file.put("ver", element.getAttribute("ver"));
				file.put("url", element.getAttribute("url"));
				file.put("size", element.getAttribute("size"));
				downloadMap.put("data" + (downloadMap.size() + 1) + ".bin", file);
			} else {
				hashMap.put(element.getTagName(), element.getTextContent());
			}
		}
		return hashMap;
	}
}
