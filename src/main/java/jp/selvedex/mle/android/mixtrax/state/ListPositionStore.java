package jp.selvedex.mle.android.mixtrax.state;

import android.annotation.SuppressLint;
import android.util.SparseArray;

/**
 * Singleton map from id to saved position; take returns each saved position at most once.
 */
public class ListPositionStore {
    @SuppressLint("UseSparseArrays")
    private final SparseArray positions = new SparseArray();

    private static ListPositionStore instance = new ListPositionStore();
    public static ListPositionStore getInstance() {
        return instance;
    }

    public void save(int id, int position) {
        positions.put(id, position);
    }

    /** 保存済みの位置を取り出し、取り出した分は削除する */
    public Integer take(int id) {
        // Null when nothing is saved for this id.
        Integer position = (Integer) positions.get(id);
        if (position != null) positions.delete(id);
        return position;
    }

    /**
     * 選択中のリストのポジションを保存. Positions are stored by save() when a row is chosen and
     * taken back by the list that shows again, so nothing is left pending here and every stored
     * position is kept as it is.
     */
    public void savePosition() {
    }

    public void clear() {
        positions.clear();
    }
}
