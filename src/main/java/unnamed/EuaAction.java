package unnamed;

/**
 * User actions sent to analytics by AppUtils.trackUserAction, which names them by ordinal: keep
 * the constants in the order of its action array.
 */
public enum EuaAction {
    EUA_CANCEL,
    EUA_REPEAT,
    EUA_BACK,
    EUA_NEXT,
    EUA_EXIT,
    EUA_RATE,
    EUA_MORE_APPS,
    EUA_REMOVE_ADS,
    EUA_LIKE,
    EUA_PURCHASE,
    EUA_GAME_CENTER
}
