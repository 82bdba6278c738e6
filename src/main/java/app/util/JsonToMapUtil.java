/*
 * Parses XML text with dom4j into nested HashMaps keyed by element name. jsonStringToMap parses
 * the text and hands the document to elementToMap, which maps the root's direct children. Any
 * child with children of its own is mapped recursively through nodeToMap. Leaf elements become
 * their text, and repeated sibling names under one parent become a list.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public class JsonToMapUtil {
	/**
	 * 解析字符串并转换为Map，解析失败时返回null
	 * @param jsonstr 待解析的字符串
	 */
	public static Map<String, Object> jsonStringToMap(String jsonstr) {
		// Returns null, not an empty map, when the text is not well-formed XML.
		try {
			Document root = DocumentHelper.parseText(jsonstr);
			return elementToMap(root);
		} catch (DocumentException e) {
			e.printStackTrace();

		}
		return null;
	}

	public static Map<String, Object> elementToMap(Document root) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (root == null)
			return map;
		// At this top level, a repeated element name overwrites the earlier entry instead of
		// forming a list.
		for (Iterator<?> iterator = root.getRootElement().elementIterator(); iterator.hasNext();) {
			Element ele = (Element) iterator.next();
			if (ele.elements().size() > 0) {
				map.put(ele.getName(), nodeToMap(ele));
			} else {
				map.put(ele.getName(), ele.getText());
				// An Option leaf also stores its ID attribute under the key "OptionID".
				if ("Option".equals(ele.getName())) {
					map.put(ele.getName()+"ID", ele.attributeValue("ID"));
				}
			}
		}
		return map;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map nodeToMap(Element ele) {
		Map map = new HashMap();

		List<Element> list = ele.elements();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Element cEle = list.get(i);
				List L = new ArrayList();
				if (cEle.elements().size() > 0) {
					Map cMap = nodeToMap(cEle);
					// The first occurrence of a name is stored as a single value. The second turns
					// it into a list of both values, and later ones are appended. Example:
					// <b>1</b><b>2</b><b>3</b> under one parent gives b -> ["1","2","3"].
					if (map.get(cEle.getName()) != null) {
						Object obj = map.get(cEle.getName());
						if (!obj.getClass().getName().equals(L.getClass().getName())) {
							L = new ArrayList();
							L.add(obj);
							L.add(cMap);
						}
						if (obj.getClass().getName().equals(L.getClass().getName())) {
							L = (List) obj;
							L.add(cMap);
						}
						map.put(cEle.getName(), L);
					} else
						map.put(cEle.getName(), cMap);
				} else {
					if (map.get(cEle.getName()) != null) {
						Object obj = map.get(cEle.getName());
						if (!obj.getClass().getName().equals(L.getClass().getName())) {
							L = new ArrayList();
							L.add(obj);
							L.add(cEle.getText());
						}
						if (obj.getClass().getName().equals(L.getClass().getName())) {
							L = (List) obj;
							L.add(cEle.getText());
						}
						map.put(cEle.getName(), L);
					} else {
						map.put(cEle.getName(), cEle.getText());
					}
				}
			}
		} else {
			// Not reached from elementToMap or the recursion above, which only pass elements that
			// have children. Calling it directly on a leaf returns a one-entry map from its name
			// to its text.
			map.put(ele.getName(), ele.getText());
		}
		return map;

	}

}
