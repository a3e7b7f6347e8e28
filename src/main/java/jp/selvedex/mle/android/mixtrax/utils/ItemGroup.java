/*
 * A list of items with an expanded flag; it starts collapsed and items stays null until assigned.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import java.util.ArrayList;

/********************************************************
 * リストアイテムをまとめて保持するクラス
 ********************************************************/
public class ItemGroup
{
    public boolean expanded;
    public ArrayList items;

    public ItemGroup()
    {
        expanded = false;
    }
}
