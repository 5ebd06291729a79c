/*
 * An adapter for a sticky-header list of car brand names, grouped by a header letter taken from
 * the pinyin of each name. Brands are wrapped as BrandItem with their letter when loaded and kept
 * in the given order, never sorted, so groups are contiguous only if the caller passes names
 * already ordered by letter. getCount rebuilds the section start positions and letters, and
 * getSections, getPositionForSection and getSectionForPosition read them for the fast-scroll
 * index.
 */
package com.letv.auto.account.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.Space;
import android.widget.TextView;

import com.letv.auto.account.R;
import com.letv.auto.res.library.StickyListHeadersAdapter;
import com.letv.auto.res.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;

public class CarBrandsAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private Context mContext;

    private static final char EMPTYCHAR = ' ';

    private class ViewHolder {
        TextView mTextView;
    }

    private class HeaderViewHolder {
        TextView mTextView;
        Space mDivider;
    }

    public class BrandItem {
        public String mBrand;
        public char mHeaderLetter;

        public BrandItem(String brand, char headerLetter) {
            mBrand = brand;
            mHeaderLetter = headerLetter;
        }
    }

    private List<BrandItem> mBrands = new ArrayList<>();

    public CarBrandsAdapter(Context context, List<String> brands) {
        mContext = context;
        initBrands(brands);
    }

    public void loadBrands(List<String> brands) {
        initBrands(brands);
        notifyDataSetChanged();
    }

    private void initBrands(List<String> brands) {
        // A null or empty list is ignored and the previous brands stay in place; any other list
        // replaces the old items entirely.
        if (brands == null || brands.size() <= 0) {
            return;
        }

        mBrands.clear();
        for (String brand : brands) {
            mBrands.add(new BrandItem(brand, getHeaderLetter(brand)));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = null;
        ViewHolder vh;
        if (convertView != null) {
            resultView = convertView;
            vh = (ViewHolder) convertView.getTag();
        } else {
            resultView = LayoutInflater.from(mContext).inflate(R.layout.carinfo_type_item, parent, false);
            vh = new ViewHolder();
            vh.mTextView = (TextView) resultView.findViewById(R.id.name);
            resultView.setTag(vh);
        }

        String brandName = mBrands.get(position).mBrand;
        vh.mTextView.setText(brandName);
        return resultView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the letter's char code, e.g. 'C' gives 67, so rows that share a letter
        // share one header. It is -1 only when there are no brands.
        return (mBrands.size() == 0) ? -1 : mBrands.get(position).mHeaderLetter;
    }

    @Override
    public int getCount() {
        // The section arrays are rebuilt on every count query, which keeps them in step with
        // mBrands after initBrands. With no brands they keep their earlier values, or stay null if
        // they were never built.
        if (mBrands.size() > 0) {
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }
        return mBrands.size();
    }

    @Override
    public int getPositionForSection(int section) {
        // The section is clamped first to the brand range, then to the number of sections.
        // Example: with starts [0, 3, 7] and ten brands, section 5 becomes 2 and returns position
        // 7.
        if (section >= mBrands.size()) {
            section = mBrands.size() - 1;
        } else if (section < 0) {
            section = 0;
        }
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section before the first start greater than the position. Example: with
        // starts [0, 3, 7], position 4 fails 4 < 0 and 4 < 3, then 4 < 7 gives section 1; position
        // 9 matches none and gets the last section, 2.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View resultView;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            resultView = LayoutInflater.from(mContext).inflate(R.layout.type_header, parent, false);
            holder.mTextView = (TextView) resultView.findViewById(R.id.text1);
            holder.mDivider = (Space) resultView.findViewById(R.id.divider);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (HeaderViewHolder) convertView.getTag();
        }

        char headerChar = mBrands.get(position).mHeaderLetter;
        // The divider is hidden and the text shown on every bind, so a reused header shows only
        // its letter.
        holder.mDivider.setVisibility(View.GONE);
        holder.mTextView.setVisibility(View.VISIBLE);
        holder.mTextView.setText(String.valueOf(headerChar));
        return resultView;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mBrands.get(position);
    }

    /************** SectionIndexer ************************
     * It is used to present the alphabet index fastscroller
     */

    private int[] mSectionIndices;
    /**
     * Both arrays are set only from getCount and line up by index: mSectionLetters[i] is the
     * header letter of the brand at position mSectionIndices[i].
     */
    private Character[] mSectionLetters;

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    /**
     * Walks the brands once and records position 0 plus each position whose letter differs from
     * the row before. Example: letters A, A, B, B, B, C give [0, 2, 5]. It needs at least one
     * brand because it reads index 0.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        char lastFirstChar = mBrands.get(0).mHeaderLetter;
        sectionIndices.add(0);
        for (int i = 0; i < mBrands.size(); i++) {
            if (mBrands.get(i).mHeaderLetter != lastFirstChar) {
                lastFirstChar = mBrands.get(i).mHeaderLetter;
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    private Character[] getSectionLetters() {
        // Reads mSectionIndices, so it must run after getSectionIndices, the order getCount uses.
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = mBrands.get(mSectionIndices[i]).mHeaderLetter;
        }
        return letters;
    }

    /*********** Token to Pinyin Helper ***********************/

    /**
     * Returns the header letter of a brand name: the uppercase first letter of the pinyin of its
     * first token, '#' for a leading digit, and a blank for anything else. Names starting with
     * "\u957f" are always put under 'C'.
     */

    private char getHeaderLetter(String input) {
        // The starting '#' is never returned as is: with no tokens it is neither a letter nor a
        // digit, so it becomes the blank.
        char pinyin = '#';
        if (!TextUtils.isEmpty(input) && input.startsWith("\u957f")) {
            pinyin = 'C';
        } else {
            HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
            ArrayList<HanziToPinyin.Token> tokens = hanziToPinyin.get(input);
            for (HanziToPinyin.Token token : tokens) {
                // Only the first token counts; its target is uppercased and its first char taken,
                // e.g. a target starting with 'b' gives 'B'.
                pinyin = token.target.toUpperCase().charAt(0);
                break;
            }
            if (!isPinYin(pinyin)) {
                if (isNumber(pinyin)) {
                    pinyin = '#';
                } else {
                    pinyin = EMPTYCHAR;
                }
            }
        }
        return pinyin;
    }

    private boolean isPinYin(char c) {
        return c >= 'A' && c <= 'Z';
    }

    private boolean isNumber(char c) {
        return c >= '0' && c <= '9';
    }
}
