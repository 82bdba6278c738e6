package cn.talnono.util;

import java.util.Map;

import app.util.XmlUtils;

/** Another name the screens use for {@link XmlUtils}. */
public class XmlUtil extends XmlUtils {

    public static Map<String, Object> xml2Map(String xml) {
        return parseXml(xml);
    }
}
