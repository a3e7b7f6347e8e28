/*
 * One song-list row, holding a label and a detail string together with its owning
 * SonglistActivity.
 */
package jp.selvedex.mle.android.mixtrax.activities;

class SonglistEntry
{
  final SonglistActivity activity;
  String label = null;
  String detail = null;

  SonglistEntry(SonglistActivity paramSonglistActivity, String paramString1, String paramString2)
  {
    this.activity = paramSonglistActivity;

    this.label = paramString1;
    this.detail = paramString2;
  }
}
