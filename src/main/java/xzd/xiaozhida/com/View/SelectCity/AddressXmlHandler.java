/*
 * Builds the province, city and district tree while a SAX parser walks the address XML.
 * startElement adds each element to its current parent and endElement clears that parent. So a
 * city outside a province, or a district outside a city, is skipped. Read the tree with
 * getProvinceList after parsing; the list is never cleared, so one handler per parse.
 */
package xzd.xiaozhida.com.View.SelectCity;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for the address asset, laid out as
 * &lt;province name&gt;&lt;city name&gt;&lt;district name zipcode/&gt;&lt;/city&gt;&lt;/province&gt;.
 * It builds the Province / City / District tree in document order.
 */
public class AddressXmlHandler extends DefaultHandler {

    private final List<Province> provinceList = new ArrayList<>();
    private Province province;
    private City city;

    public List<Province> getProvinceList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Uses qName, falling back to localName when qName is null or empty.
        String tag = qName != null && !qName.isEmpty() ? qName : localName;
        if ("province".equals(tag)) {
            province = new Province();
            province.setName(attributes.getValue("name"));
            province.setCities(new ArrayList<>());
            provinceList.add(province);
        } else if ("city".equals(tag) && province != null) {
            city = new City();
            city.setName(attributes.getValue("name"));
            city.setDistricts(new ArrayList<>());
            province.getCities().add(city);
        } else if ("district".equals(tag) && city != null) {
            // Each district keeps its name and zipcode attributes; a missing attribute gives null.
            city.getDistricts().add(new District(attributes.getValue("name"), attributes.getValue("zipcode")));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = qName != null && !qName.isEmpty() ? qName : localName;
        if ("city".equals(tag)) {
            city = null;
        } else if ("province".equals(tag)) {
            province = null;
        }
    }
}
