// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves.
package com.bigkoo.pickerview.model;

/** An option a picker shows by its text. */
public interface IPickerViewData {
    String getPickerViewText();
}
