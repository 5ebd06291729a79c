/*
 * Lists music sorts on the left and the chosen sort's albums on the right. The four local sorts
 * come first and are read from the database at once. Server sorts arrive later through
 * DataUtil.getSortList and are appended, ids to sortIds and names to sortAdapter in the same
 * order, so a list position is an index into sortIds. Server albums load through
 * DataUtil.getAlbumList. They are shown only if still for the selected sort. Choosing an album
 * stores the sort and position in EnvStatus and finishes with RESULT_OK.
 */
package com.ralterel.leting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.letv.ralterel.cheji.R;
import com.ralterel.leting.net.DataUtil;
import com.ralterel.leting.net.LeAlbumInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses the album the player shows: the sorts (recent, favourites, downloads, local and the
 * server's) on the left, the chosen sort's albums on the right. A choice is stored in EnvStatus
 * and returned as RESULT_OK; leaving with nothing to play (extra IsFirstForNull) returns 444,
 * which closes the player too.
 */
public class AlbumListActivity extends BaseActivity {
    public static final String SORT_NET = "SORT_NET";
    /**
     * The first entries of sortIds; they line up by position with the names from
     * R.array.music_local_sorts.
     */
    private static final List<String> LOCAL_SORTS = Arrays.asList("SORT_RECENT", "SORT_FAVOR", "SORT_DOWNLOAD", "SORT_LOCAL");

    private final ArrayList<String> sortIds = new ArrayList<>(LOCAL_SORTS);
    private ArrayAdapter<String> sortAdapter, albumAdapter;
    /**
     * sortIndex is the sort shown now; wantedSort is the saved EnvStatus.Sort_Index, which may
     * name a server sort not yet loaded.
     */
    private int sortIndex, wantedSort;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DataUtil.MSG_SORTS) {
                for (String[] sort : (List<String[]>) msg.obj) {
                    sortIds.add(sort[0]);
                    sortAdapter.add(sort[1]);
                }
                // Restores a saved server sort once its entry exists; e.g. a saved index 5 needs
                // six entries, the four local ones plus two from the server.
                if (wantedSort >= LOCAL_SORTS.size() && wantedSort < sortIds.size()) {
                    showSort(wantedSort);
                }
            } else if (msg.what == DataUtil.MSG_ALBUMS && msg.obj == DataUtil.getCacheAlbum(sortIds.get(sortIndex))) {
                showAlbums((List<LeAlbumInfo>) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_album_list);
        sortAdapter = new ArrayAdapter<>(this, R.layout.music_list_item, R.id.music_item_name,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.music_local_sorts))));
        albumAdapter = new ArrayAdapter<>(this, R.layout.music_list_item, R.id.music_item_name, new ArrayList<String>());
        ListView sortList = (ListView) findViewById(R.id.music_sort_lv);
        ListView albumList = (ListView) findViewById(R.id.music_album_lv);
        sortList.setAdapter(sortAdapter);
        albumList.setAdapter(albumAdapter);
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSort(position);
            }
        });
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String sort = sortIds.get(sortIndex);
                // Any sort outside the local ones is stored as SORT_NET, its server id kept in
                // Sort_Id.
                EnvStatus.Sort_Type = LOCAL_SORTS.contains(sort) ? sort : SORT_NET;
                EnvStatus.Sort_Id = sort;
                EnvStatus.Sort_Index = sortIndex;
                EnvStatus.Album_Index = position;
                setResult(RESULT_OK);
                finish();
            }
        });
        wantedSort = EnvStatus.Sort_Index;
        DataUtil.getSortList(handler);
        // A saved local sort shows at once; a saved server sort waits for the sort list while the
        // first sort is shown.
        showSort(wantedSort < LOCAL_SORTS.size() ? wantedSort : 0);
    }

    private void showSort(int index) {
        sortIndex = index;
        String sort = sortIds.get(index);
        if ("SORT_FAVOR".equals(sort)) {
            showAlbums(DataUtil.getCacheAlbumFavorRefresh());
        } else if (LOCAL_SORTS.contains(sort)) {
            showAlbums(LeApplication.LeGlob.getMediaOperation().getAlbumList(sort));
        } else {
            // Empties the album list while the server's albums load.
            showAlbums(new ArrayList<LeAlbumInfo>());
            DataUtil.getAlbumList(handler, sort);
        }
    }

    private void showAlbums(List<LeAlbumInfo> list) {
        albumAdapter.clear();
        for (LeAlbumInfo album : list) {
            albumAdapter.add(album.NAME);
        }
    }

    @Override
    public void onBackPressed() {
        // 444 tells the caller there is nothing to play; otherwise the result is RESULT_CANCELED.
        setResult(getIntent().getBooleanExtra("IsFirstForNull", false) ? 444 : RESULT_CANCELED);
        finish();
    }
}
