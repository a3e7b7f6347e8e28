/*
 * Track types NotAvailable plus TypeA to TypeJ, each tied to an int code from 0 to 10, with
 * fromCode mapping a stored code back to its constant.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/********************************************************
 * TRACK TYPEを表すクラス
 ********************************************************/
public enum TrackType
{
    NotAvailable(0),
    TypeA(1),
    TypeB(2),
    TypeC(3),
    TypeD(4),
    TypeE(5),
    TypeF(6),
    TypeG(7),
    TypeH(8),
    TypeI(9),
    TypeJ(10);

    private int code;
    TrackType(int data) { code = data; }
    public int getCode() { return code; }

    public static TrackType fromCode(int code)
    {
        TrackType type;
        // Codes 0 to 9 map to their own constant, and every other value, such as 10, -1 or 42,
        // falls to TypeJ. So, unlike AnalysisMode.fromCode, this never returns null.
        switch (code)
        {
            case 0:
                type = TrackType.NotAvailable;
                break;
            case 1:
                type = TrackType.TypeA;
                break;
            case 2:
                type = TrackType.TypeB;
                break;
            case 3:
                type = TrackType.TypeC;
                break;
            case 4:
                type = TrackType.TypeD;
                break;
            case 5:
                type = TrackType.TypeE;
                break;
            case 6:
                type = TrackType.TypeF;
                break;
            case 7:
                type = TrackType.TypeG;
                break;
            case 8:
                type = TrackType.TypeH;
                break;
            case 9:
                type = TrackType.TypeI;
                break;
            default:
                type = TrackType.TypeJ;
                break;
        }

        return type;
    }
}
