/*
 * Analyzer states with fixed codes 0 to 5; MusicAnalyzer.getState returns these codes, and
 * canStart compares against them.
 */
package jp.selvedex.mle.android.mixtrax.analysis;

public enum AnalyzeState {
	E_AUTO_ANALYZE(0),
	E_MANAL_ANALYZE(1),
	E_WAIT_ANALYZE(2),
	E_STOP_ANALYZE(3),
    E_STOP_BY_LOW_BATTERY(4),
    E_END_ANALYZE(5);

	private int code = 0;
	private AnalyzeState(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
