package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Whether the word with this id is flagged as a favorite. Saved as [id, flagged (1 or 0)].
 */
public class Favorite {
    public final int id;
    public boolean flagged;

    public Favorite(int id, boolean flagged) {
        this.id = id;
        this.flagged = flagged;
    }

    public Favorite(JSONArray arr) throws JSONException {
        id = arr.getInt(0);
        flagged = arr.getInt(1) != 0;
    }

    public JSONArray toJson() {
        JSONArray arr = new JSONArray();
        arr.put(id);
        arr.put(flagged ? 1 : 0);
        return arr;
    }
}
