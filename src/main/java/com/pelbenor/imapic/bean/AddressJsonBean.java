package com.pelbenor.imapic.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * One province of the bundled province.json ({"name", "city": [{"name", "area": [...]}]}), shown
 * in the region picker by its name.
 */
public class AddressJsonBean implements IPickerViewData {

    public String name;
    public List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {

        public String name;
        public List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
