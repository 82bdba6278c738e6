/*
 * Turns an XML string into nested maps. parseXml reads the string with dom4j, documentToMap walks
 * the root's direct children, and elementToMap recurses into any child that has children of its
 * own. Element names become keys and leaf texts become string values. Attributes are ignored
 * except the ID attribute of a top-level leaf named Option.
 */
package app.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class XmlUtils {
    /**
     * 元素到Map中
     */
    public static Map<Object, Object> elementToMap(Element ele) {
        Map<Object, Object> infoMap = new HashMap<Object, Object>();
        // An element with no children yields a one-entry map from its own name to its text.
        List<Element> elems = ele.elements();
        if (elems.size() > 0) {
            for (int i = 0; i < elems.size(); i++) {
                Element subEle = elems.get(i);
                List<Object> objList = new ArrayList<Object>();
                if (subEle.elements().size() > 0) {
                    Map<Object, Object> subMap = XmlUtils.elementToMap(subEle);
                    // Repeated names collect into a list: the second occurrence replaces the value
                    // with an ArrayList of both, and later ones are appended, e.g. three <b>
                    // leaves holding 1, 2 and 3 give b=[1, 2, 3].
                    if (infoMap.get(subEle.getName()) != null) {
                        Object obj = infoMap.get(subEle.getName());
                        // The check compares the exact class name, so a value counts as a list
                        // only if it is an ArrayList this method built.
                        if (!obj.getClass().getName().equals("java.util.ArrayList")) {
                            objList = new ArrayList<Object>();
                            objList.add(obj);
                            objList.add(subMap);
                        }
                        if (obj.getClass().getName().equals("java.util.ArrayList")) {
                            objList = (List<Object>) obj;
                            objList.add(subMap);
                        }
                        infoMap.put(subEle.getName(), objList);
                    } else {
                        infoMap.put(subEle.getName(), subMap);
                    }
                } else {
                    if (infoMap.get(subEle.getName()) != null) {
                        Object obj = infoMap.get(subEle.getName());
                        if (!obj.getClass().getName().equals("java.util.ArrayList")) {
                            objList = new ArrayList<Object>();
                            objList.add(obj);
                            objList.add(subEle.getText());
                        }
                        if (obj.getClass().getName().equals("java.util.ArrayList")) {
                            objList = (List<Object>) obj;
                            objList.add(subEle.getText());
                        }
                        infoMap.put(subEle.getName(), objList);
                    } else {
                        infoMap.put(subEle.getName(), subEle.getText());
                    }
                }
            }
        } else {
            infoMap.put(ele.getName(), ele.getText());
        }
        return infoMap;
    }

    public static Map<String,Object> documentToMap(Document document) {
        Map<String,Object> map = new HashMap<>();
        // A null document gives an empty map, while parseXml returns null when parsing fails.
        if (document == null) {
            return map;
        }
        Element rootElement = document.getRootElement();
        Iterator<Element> it = rootElement.elementIterator();
        // Only the root's direct children are read; the root's own name and text are not kept, and
        // a repeated top-level name keeps only its last value.
        while (it.hasNext()) {
            Element element = it.next();
            // 有子节点，需要递归遍历
            if (element.elements().size() > 0) {
                Map<Object, Object> objectMap = elementToMap(element);
                map.put(element.getName(), objectMap);
            } else {//可直接取值
                map.put(element.getName(),element.getText());
                // e.g. <Option ID="3">Yes</Option> stores Option=Yes and OptionID=3.
                if ("Option".equals(element.getName()))
                    map.put(element.getName()+"ID",element.attributeValue("ID"));
            }
        }
        return map;
    }

    public static Map<String,Object> parseXml(String xml){
        try {
            SAXReader reader = new SAXReader();
            // external entities are never loaded
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document document = reader.read(new InputSource(new StringReader(xml)));
            return documentToMap(document);
        } catch (DocumentException e) {
            e.printStackTrace();
            return null;
        }
    }

}
