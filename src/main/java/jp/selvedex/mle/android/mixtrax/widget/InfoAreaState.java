/*
 * Which content the widget's two-line information area shows, keyed by the int code carried in the
 * update broadcast extras.
 */
package jp.selvedex.mle.android.mixtrax.widget;

public enum InfoAreaState {
	NONE(0),
	SONG_INFORMATION(1),
	MIX_INFORMATION(2);
	
	private int value;
	
	private InfoAreaState(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
}
