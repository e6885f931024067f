// Stand-in for CityPicker (com.zaaach.citypicker), which no registry here serves in an android.support build:
// the city the device is in, shown above the list.
package com.zaaach.citypicker.model;

public class LocatedCity extends City {
    public LocatedCity(String name, String province, String code) {
        super(name, province, "", code);
    }
}
