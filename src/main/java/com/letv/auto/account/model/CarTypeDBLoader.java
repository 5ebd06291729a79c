/*
 * AsyncTask that runs one CarTypeDatabaseHelper query chosen by TaskType (brands, series of a
 * brand, types of a brand and series, or types with their ids) and hands the string list and the
 * task type to a listener on the main thread. Instances come only from the build* factories. For
 * the with-id query, each type/id pair in the returned map is flattened to "type_id", which
 * parseTypeWithId and parseTypesWithId turn back into pairs.
 */
package com.letv.auto.account.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarTypeDBLoader extends AsyncTask<Void, Void, Void> {

    public enum TaskType {
        TYPE_CAR_BRAND,
        TYPE_CAR_SERIES,
        TYPE_CAR_TYPE,
        TYPE_CAR_TYPE_WITH_ID,
    }

    private Context mContext;
    private TaskType mTaskType;
    private String mBrand;
    private String mSeries;
    private OnTaskListener mListener;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the main thread.
     */
    private List<String> mResults;

    private CarTypeDBLoader(Context context) {
        mContext = context;
    }

    private void setParams(TaskType taskType, String brand, String series, OnTaskListener listener) {
        mTaskType = taskType;
        mBrand = brand;
        mSeries = series;
        mListener = listener;
    }

    /**
     * Brand and series stay null because the brand query takes no arguments.
     */
    public static CarTypeDBLoader buildBrandLoader(Context context,
                                                   OnTaskListener listener) {
        CarTypeDBLoader loader = new CarTypeDBLoader(context);
        loader.setParams(TaskType.TYPE_CAR_BRAND, null, null, listener);
        return loader;
    }

    public static CarTypeDBLoader buildSeriesLoader(Context context, String brand,
                                                    OnTaskListener listener) {
        CarTypeDBLoader loader = new CarTypeDBLoader(context);
        loader.setParams(TaskType.TYPE_CAR_SERIES, brand, null, listener);
        return loader;
    }

    public static CarTypeDBLoader buildTypesLoader(Context context, String brand, String series,
                                                   OnTaskListener listener) {
        CarTypeDBLoader loader = new CarTypeDBLoader(context);
        loader.setParams(TaskType.TYPE_CAR_TYPE, brand, series, listener);
        return loader;
    }

    /**
     * Results come back as "type_id" strings; decode them with parseTypesWithId.
     */
    public static CarTypeDBLoader buildTypesWithIdLoader(Context context, String brand, String series,
                                                         OnTaskListener listener) {
        CarTypeDBLoader loader = new CarTypeDBLoader(context);
        loader.setParams(TaskType.TYPE_CAR_TYPE_WITH_ID, brand, series, listener);
        return loader;
    }

    @Override
    protected Void doInBackground(Void... params) {
        switch (mTaskType) {
            case TYPE_CAR_BRAND:
                mResults = CarTypeDatabaseHelper.getInstance(mContext).queryBrands();
                break;
            case TYPE_CAR_SERIES:
                mResults = CarTypeDatabaseHelper.getInstance(mContext).querySeries(mBrand);
                break;
            case TYPE_CAR_TYPE:
                mResults = CarTypeDatabaseHelper.getInstance(mContext).queryTypes(mBrand, mSeries);
                break;
            case TYPE_CAR_TYPE_WITH_ID:
                HashMap<String, String> result =
                        CarTypeDatabaseHelper.getInstance(mContext).queryTypesWithId(mBrand, mSeries);
                getTypesWithIdResult(result);
                break;
        }
        return null;
    }

    /**
     * Order follows HashMap key iteration, so it is not fixed; e.g. {"X1":"7"} gives ["X1_7"]. A
     * null map would throw here.
     */
    private void getTypesWithIdResult(HashMap<String, String> typesWithId) {
        mResults = new ArrayList<>();
        for (String type : typesWithId.keySet()) {
            mResults.add(buildTypeWithId(type, typesWithId.get(type)));
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // All four types fall through to the same callback, so every finished task notifies a
        // non-null listener with whatever mResults holds.
        switch (mTaskType) {
            case TYPE_CAR_BRAND:
            case TYPE_CAR_SERIES:
            case TYPE_CAR_TYPE:
            case TYPE_CAR_TYPE_WITH_ID:
                if (mListener != null) {
                    mListener.onTaskFinished(mTaskType, mResults);
                }
        }
    }

    /**
     * "Sedan","42" gives "Sedan_42"; no escaping, so underscores in the type are left to
     * parseTypeWithId.
     */
    public static String buildTypeWithId(String type, String typeId) {
        return type + "_" + typeId;
    }

    /**
     *  按照如下规则解析:
     *      1、以 "_" 为分隔符对typeWithId进行split
     *      2、如果split后的字符串有返回值且数量为2,则该values数组就是最终结果
     *      3、如果split后的字符串有返回值且数量大于2,则认为尾部是下划线分隔的typeId
     */
    public static String[] parseTypeWithId(String typeWithId) {
        // Stays null for null or empty input, or when there is no "_" (split gives one part).
        String[] result = null;
        if (!TextUtils.isEmpty(typeWithId)) {
            // split drops trailing empty strings, so "A_" gives ["A"] and the result stays null.
            String[] values = typeWithId.split("_");
            if (values.length == 2) {
                result = values;
            } else if (values.length > 2) {
                // 如果按"_"切分长度大于2,则需要按照其他方式解析
                int lastIndex = values.length-1;
                String typeId = values[lastIndex];
                // Everything before the last "_" is the type, so underscores inside a type
                // survive: "A_B_42" splits into 3 parts, typeId is "42", and substring(0, 6-1-2=3)
                // gives "A_B".
                String type = typeWithId.substring(0, typeWithId.length()-"_".length()-typeId.length());
                result = new String[]{ type, typeId };
            }
        }
        return result;
    }

    /**
     * Entries that do not parse are skipped; if two entries share a type, the later one's id wins.
     * A null list throws.
     */
    public static HashMap<String, String> parseTypesWithId(List<String> typesWithId) {
        HashMap<String, String> typesIdMap = new HashMap<>();
        for (String typeWithId : typesWithId) {
            String[] typeAndId = parseTypeWithId(typeWithId);
            if (typeAndId != null && typeAndId.length == 2) {
                typesIdMap.put(typeAndId[0], typeAndId[1]);
            }
        }
        return typesIdMap;
    }

    public interface OnTaskListener {
        void onTaskFinished(TaskType taskType, List<String> results);
    }

}
