/*
 * Mutable pair of a CarInfo.InfoType tag and its string value, with public fields.
 */
package com.letv.auto.account.model;

public class CarInfoItem {

    public CarInfo.InfoType mItemType;
    public String mItemValue;

    public CarInfoItem(CarInfo.InfoType type, String value) {
        mItemType = type;
        mItemValue = value;
    }

}
