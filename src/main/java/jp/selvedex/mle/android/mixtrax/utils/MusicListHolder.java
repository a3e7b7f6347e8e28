/*
 * Collects the results of a list lookup for one SearchCategory in four separate raw ArrayLists,
 * two holding Integer IDs and two holding name Strings. The adders append in call order and keep
 * duplicates and nulls. The getters return the live lists, so a caller's edits change the holder.
 * Nothing keeps the lists the same length, and getPrimaryIdCount counts only the primary IDs.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import java.io.Serializable;
import java.util.ArrayList;

/*! 曲リスト保持を行うためのクラス */
public class MusicListHolder implements Serializable {
    private SearchCategory source;
    private ArrayList primaryIds;
    private ArrayList secondaryIds;
    private ArrayList primaryNames;
    private ArrayList secondaryNames;

    /** @param source SearchCategoryオブジェクト */
    public MusicListHolder(SearchCategory source) {
        this.source = source;
        this.primaryIds = new ArrayList();
        this.secondaryIds = new ArrayList();
        this.primaryNames = new ArrayList();
        this.secondaryNames = new ArrayList();
    }

    // 楽曲リストにID追加
    public void addPrimaryId(Integer Id) {
        this.primaryIds.add(Id);
    }
    public void addSecondaryId(Integer Id) {
        this.secondaryIds.add(Id);
    }
    public void addPrimaryName(String name) {
        this.primaryNames.add(name);
    }
    public void addSecondaryName(String name) {
        this.secondaryNames.add(name);
    }

    // ゲッター
    public SearchCategory getSource() {
        return this.source;
    }
    public ArrayList getPrimaryIds() {
        return this.primaryIds;
    }
    public ArrayList getSecondaryIds() {
        return this.secondaryIds;
    }
    public ArrayList getPrimaryNames() {
        return this.primaryNames;
    }
    public ArrayList getSecondaryNames() {
        return this.secondaryNames;
    }
    public int getPrimaryIdCount() {
        return this.primaryIds.size();
    }
}
