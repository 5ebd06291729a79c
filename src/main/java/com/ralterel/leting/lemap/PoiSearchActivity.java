/*
 * Every edit of the search box starts its own asynchronous AMap place search, and each reply that
 * arrives is turned into a new SearchPoi list that replaces the rows shown. addrKey is fixed once
 * in onCreate from the MSG_ADDR extra and decides which preference a tap writes. mPoiList is both
 * what the adapter displays and what a tap indexes by position, so onPoiSearched hands each new
 * list to the adapter before notifying it.
 */
package com.ralterel.leting.lemap;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ralterel.leting.common.Constant;
import com.ralterel.leting.lemap.adapter.SearchPoiAdapter;
import com.ralterel.leting.lemap.entity.SearchPoi;
import com.ralterel.leting.lemap.utils.SpUtils;
import com.ralterel.leting.lemap.utils.ToastUtil;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.LeApplication;
import com.letv.ralterel.cheji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the home or work address (extra MSG_ADDR "home" or "work"): the typed text searches
 * places, and the one tapped is stored as "name,lat,lng".
 */
public class PoiSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    private String addrKey;
    private List<SearchPoi> mPoiList = new ArrayList<SearchPoi>();
    private SearchPoiAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search);
        // Any extra other than exactly "work", a missing one included, selects the home address.
        boolean isWork = "work".equals(getIntent().getStringExtra(Constant.MsgConstant.MSG_ADDR));
        addrKey = isWork ? Constant.SpConstant.WORK_ADDR : Constant.SpConstant.HOME_ADDR;

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(isWork ? R.string.map_set_work : R.string.map_set_home);
        tvTitle.setTypeface(LeApplication.typeFace);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        EditText etSearch = (EditText) findViewById(R.id.et_poi_search);
        etSearch.setTypeface(LeApplication.typeFace);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text starts no search, so the list keeps the rows of
                // the last reply.
                if (s.toString().trim().length() > 0) {
                    // A fresh PoiSearch per edit with empty category and city; several may be in
                    // flight at once, and whichever reply arrives last sets the list.
                    PoiSearch poiSearch = new PoiSearch(PoiSearchActivity.this,
                            new PoiSearch.Query(s.toString().trim(), "", ""));
                    poiSearch.setOnPoiSearchListener(PoiSearchActivity.this);
                    poiSearch.searchPOIAsyn();
                }
            }
        });

        ListView lvResult = (ListView) findViewById(R.id.lv_poi_result);
        mAdapter = new SearchPoiAdapter(mPoiList, this, true);
        lvResult.setAdapter(mAdapter);
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mPoiList, the same list last handed to the adapter, so the row
                // tapped and the item saved are the same place.
                SearchPoi poi = mPoiList.get(position);
                // The stored form is split on ASCII commas, so a name must not hold one.
                SpUtils.getInstance(PoiSearchActivity.this).putString(addrKey,
                        poi.getAddrname().replace(",", "，") + "," + poi.getLatitude() + "," + poi.getLongitude());
                // RESULT_OK tells the caller that a new address has been stored.
                setResult(RESULT_OK);
                finish();
            }
        });
        keyType = 3;
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only code 0 with a result fills the list; code 27 shows the network-error toast, and any
        // other code leaves the old rows on screen.
        if (rCode == 0 && result != null) {
            // A new list instead of clearing the old one, so the rows and the click handler switch
            // over together once setmList runs below.
            mPoiList = new ArrayList<SearchPoi>();
            for (PoiItem item : result.getPois()) {
                SearchPoi poi = new SearchPoi();
                poi.setAddrname(item.getTitle());
                // The coordinate is turned into text by concatenation, e.g. 39.9 becomes "39.9",
                // which is the form later written into the saved value.
                poi.setLatitude(item.getLatLonPoint().getLatitude() + "");
                poi.setLongitude(item.getLatLonPoint().getLongitude() + "");
                mPoiList.add(poi);
            }
            mAdapter.setmList(mPoiList);
            mAdapter.notifyDataSetChanged();
        } else if (rCode == 27) {
            ToastUtil.show(this, R.string.error_network);
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
    }
}
