/*
 * Callback with a single method that receives an ApiResult.
 */
package unnamed;

public interface ResultListener
{
    void onResult(ApiResult result);
}
