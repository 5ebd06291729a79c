/*
 * Car model for account cars: each CarInfo holds a CarBean with the stored fields, a CarType with
 * brand, series and type, and a CarExtraInfo of specification strings. Static state keeps one
 * current car and one list of account cars, both created lazily and shared process-wide with no
 * synchronization; setCurrentCar updates the selected flag across that list by web id. Cars arrive
 * as JSON through addAccountCar and extractCarModel, and type strings are stored as brand, series
 * and type joined by TYPE_SEPARATOR and split back by CarType.parseType.
 */
package com.letv.auto.account.model;

import android.text.TextUtils;

import com.letv.auto.userinfo.beans.CarBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarInfo {

    /**
     * parseType splits on this, so a brand, series or type containing "_" gives more than three
     * parts and the stored string is ignored.
     */
    public static final String TYPE_SEPARATOR = "_";

    /**
     * Created empty by getCurrentCar on first use and replaced by setCurrentCar.
     */
    private static CarInfo sCurrentCar = null;
    private static List<CarInfo> sAccountCars = null;

    /**
     * The three parts are never null and are reset in place by clear.
     */
    private CarBean mMainInfo = new CarBean();
    private CarType mTypeInfo = new CarType();
    private CarExtraInfo mExtraInfo = new CarExtraInfo();

    private CarInfo() {

    }

    /**
     * Returns an empty car rather than null when none was set; its CarType fields start null, so
     * isInvalid is true.
     */
    public static CarInfo getCurrentCar() {
        if (sCurrentCar == null) {
            sCurrentCar = new CarInfo();
        }
        return sCurrentCar;
    }

    /**
     * Marks "true" on each listed car whose web id equals the given car's and "false" on the rest;
     * the given car need not be in the list. Example: listed ids "1","2" and car id "2" give
     * "false","true". The given car and each listed web id must be non-null.
     */
    public static void setCurrentCar(CarInfo car) {
        sCurrentCar = car;
        List<CarInfo> cars = getAccountCars();
        for (CarInfo c : cars) {
            if (c.mMainInfo.getmWebId().equals(car.mMainInfo.getmWebId())) {
                c.mMainInfo.setmSelected("true");
            } else {
                c.mMainInfo.setmSelected("false");
            }
        }
    }

    public static List<CarInfo> getAccountCars() {
        if (sAccountCars == null) {
            sAccountCars = new ArrayList<>();
        }
        return sAccountCars;
    }

    /**
     * Appends the new car whatever extractCarModel returns, so on bad JSON the car keeps CarBean
     * defaults plus the account; the account is set after parsing because clear empties it. No
     * check for an existing car with the same id.
     */
    public static void addAccountCar(String carInfo, String account) {
        CarInfo carInCloud = new CarInfo();
        carInCloud.extractCarModel(carInfo);
        carInCloud.getBean().setmAccount(account);
        getAccountCars().add(carInCloud);
    }

    public CarBean getBean() {
        return mMainInfo;
    }

    public CarType getCarType() {
        return mTypeInfo;
    }

    public CarExtraInfo getExtraInfo() {
        return mExtraInfo;
    }

    /**
     * Sets id to -1 and every other field to "", which makes getCarType().isInvalid() true.
     */
    public void clear() {
        mMainInfo.setId(-1);
        mMainInfo.setmAccount("");
        mMainInfo.setmCarNum("");
        mMainInfo.setmFrameNum("");
        mMainInfo.setmModelName("");
        mMainInfo.setmMotorNum("");
        mMainInfo.setmWebId("");
        mMainInfo.setmSelected("");

        mTypeInfo.clear();
        mExtraInfo.clear();
    }

    /**
     * All five keys must be present: getString throws on a missing key, the catch leaves
     * hasCarInfo false and the car is left unchanged. Note the "car_type" value goes into the
     * model-name field, not into CarType.
     */
    public boolean extractCarModel(String carModel) {
        boolean hasCarInfo = false;
        String settingsCarId = "";
        String settingsCarNumber = "";
        String settingsCarEngineNumber = "";
        String settingsFrameNumber = "";
        String settingsCarModel = "";
        try {
            JSONObject jsonObject = new JSONObject(carModel);
            if (jsonObject != null) {
                settingsCarId = jsonObject.getString("car_id");
                settingsCarNumber = jsonObject.getString("car_number");
                settingsCarEngineNumber = jsonObject.getString("car_engine_number");
                settingsFrameNumber = jsonObject.getString("car_frame_number");
                settingsCarModel = jsonObject.getString("car_type");
                hasCarInfo = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasCarInfo) {
            // clear runs before the assignments, so fields not in the JSON (id, account, selected
            // flag, CarType, extra info) end up reset.
            clear();
            mMainInfo.setmWebId(settingsCarId);
            mMainInfo.setmModelName(settingsCarModel);
            mMainInfo.setmMotorNum(settingsCarEngineNumber);
            mMainInfo.setmFrameNum(settingsFrameNumber);
            mMainInfo.setmCarNum(settingsCarNumber);
        }

        return hasCarInfo;
    }

    /**
     * Tags which car field a CarInfoItem holds.
     */
    public enum InfoType {
        TYPE_CAR_TYPE,
        TYPE_CAR_NUMBER,
        TYPE_CAR_ENGINE,
        TYPE_CAR_FRAME,
    }

    /**
     * Non-static inner class, so each CarType belongs to a CarInfo instance.
     */
    public class CarType {
        private String mBrand;
        private String mSeries;
        private String mType;

        public String getBrand() {
            return mBrand;
        }

        public String getSeries() {
            return mSeries;
        }

        public String getType() {
            return mType;
        }

        /**
         * True if any of the three parts is null or empty; both a fresh CarType (null fields) and
         * a cleared one are invalid.
         */
        public boolean isInvalid() {
            return TextUtils.isEmpty(mBrand) || TextUtils.isEmpty(mSeries) || TextUtils.isEmpty(mType);
        }

        public void setBrand(String brand) {
            mBrand = brand;
        }

        public void setSeries(String series) {
            mSeries = series;
        }

        public void setType(String type) {
            mType = type;
        }

        /**
         * No validity check: "A","B","C" gives "A_B_C", and null parts give "null_null_null".
         */
        public String getFormatType() {
            return buildType(mBrand, mSeries, mType, CarInfo.TYPE_SEPARATOR);
        }

        /**
         * "" when invalid, otherwise the parts joined by spaces, e.g. "A B C".
         */
        public String getTypeText() {
            return isInvalid() ? "" : buildType(mBrand, mSeries, mType, " ");
        }

        /**
         * "A_B_C" sets all three; "A_B" or "A_B_C_D" changes nothing and keeps the old values.
         * String.split drops trailing empty strings, so "A_B_" splits into two parts and is also
         * ignored.
         */
        public void parseType(String info) {
            if (info == null) {
                return;
            }

            String[] split = info.split(CarInfo.TYPE_SEPARATOR);
            if (split == null || split.length != 3) {
                return;
            }

            mBrand = split[0];
            mSeries = split[1];
            mType = split[2];
        }

        /**
         * Empty strings, not null; isInvalid is still true afterwards.
         */
        public void clear() {
            mBrand = "";
            mSeries = "";
            mType = "";
        }
    }

    /**
     * Free-form specification strings with no parsing; all null until set or cleared.
     */
    public class CarExtraInfo {
        private String mEngineType; //引擎类型
        private String mDisplacement; //排量
        private String mPower; //功率
        private String mTorque; //扭矩
        private String mDriveMode; //驱动方式
        private String mGearbox; //变速箱
        private String mSuspensionFront; //前悬
        private String mSuspensionBack; //后悬
        private String mEffluentStandard; //排放标准
        private String mOilWear; //百公里油耗
        private String mMaxSpeed; //最大车速
        private String mAccelerateTime; //百公里加速时间
        private String mWeight; //重量
        private String mLength; //长度
        private String mWidth; //宽度
        private String mHeight; //高度
        private String mWheelbase; //轴距
        private String mFuelTankage; //油箱

        public String getEngineType() {
            return mEngineType;
        }

        public String getDisplacement() {
            return mDisplacement;
        }

        public String getPower() {
            return mPower;
        }

        public String getTorque() {
            return mTorque;
        }

        public String getDriveMode() {
            return mDriveMode;
        }

        public String getGearbox() {
            return mGearbox;
        }

        public String getSuspensionFront() {
            return mSuspensionFront;
        }

        public String getSuspensionBack() {
            return mSuspensionBack;
        }

        public String getEffluentStandard() {
            return mEffluentStandard;
        }

        public String getOilWear() {
            return mOilWear;
        }

        public String getMaxSpeed() {
            return mMaxSpeed;
        }

        public String getAccelerateTime() {
            return mAccelerateTime;
        }

        public String getWeight() {
            return mWeight;
        }

        public String getLength() {
            return mLength;
        }

        public String getWidth() {
            return mWidth;
        }

        public String getHeight() {
            return mHeight;
        }

        public String getWheelbase() {
            return mWheelbase;
        }

        public String getFuelTankage() {
            return mFuelTankage;
        }

        public void setEngineType(String engineType) {
            mEngineType = engineType;
        }

        public void setDisplacement(String displacement) {
            mDisplacement = displacement;
        }

        public void setPower(String power) {
            mPower = power;
        }

        public void setTorque(String torque) {
            mTorque = torque;
        }

        public void setDriveMode(String driveMode) {
            mDriveMode = driveMode;
        }

        public void setGearbox(String gearbox) {
            mGearbox = gearbox;
        }

        public void setSuspensionFront(String suspensionFront) {
            mSuspensionFront = suspensionFront;
        }

        public void setSuspensionBack(String suspensionBack) {
            mSuspensionBack = suspensionBack;
        }

        public void setEffluentStandard(String effluentStandard) {
            mEffluentStandard = effluentStandard;
        }

        public void setOilWear(String oilWear) {
            mOilWear = oilWear;
        }

        public void setMaxSpeed(String maxSpeed) {
            mMaxSpeed = maxSpeed;
        }

        public void setAccelerateTime(String accelerateTime) {
            mAccelerateTime = accelerateTime;
        }

        public void setWeight(String weight) {
            mWeight = weight;
        }

        public void setLength(String length) {
            mLength = length;
        }

        public void setWidth(String width) {
            mWidth = width;
        }

        public void setHeight(String height) {
            mHeight = height;
        }

        public void setWheelbase(String wheelbase) {
            mWheelbase = wheelbase;
        }

        public void setFuelTankage(String fuelTankage) {
            mFuelTankage = fuelTankage;
        }

        /**
         * Empties every field, matching CarType.clear.
         */
        public void clear() {
            mEngineType = "";
            mDisplacement = "";
            mPower = "";
            mTorque = "";
            mDriveMode = "";
            mGearbox = "";
            mSuspensionFront = "";
            mSuspensionBack = "";
            mEffluentStandard = "";
            mOilWear = "";
            mMaxSpeed = "";
            mAccelerateTime = "";
            mWeight = "";
            mLength = "";
            mWidth = "";
            mHeight = "";
            mWheelbase = "";
            mFuelTankage = "";
        }
    }

    /**
     * No null handling: a null part is appended as "null"; "A","B","C" with "_" gives "A_B_C".
     */
    public static String buildType(String brand, String series, String type, String separator) {
        return brand + separator + series + separator + type;
    }

    /**
     * Replaces every "_" with a space, so "A_B_C" gives "A B C"; unlike CarType.getTypeText it
     * does not require exactly three parts.
     */
    public static String getTypeText(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        } else {
            return type.replace(TYPE_SEPARATOR, " ");
        }
    }

}
