package unnamed;

import com.norvotix.base.MainActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import zendesk.support.RequestUpdates;

/**
 * Hears which support requests have answers the user has not read. The first one becomes the
 * request that drawer item 32 opens, and the drawer's support icon shows that there are updates.
 */
public class TicketListener extends ZendeskCallback<RequestUpdates> {

    public final MainActivity activity;

    public TicketListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(RequestUpdates updates) {
        int count = 0;
        if (updates != null && updates.hasUpdatedRequests()) {
            count = updates.getRequestUpdates().size();
            for (String requestId : updates.getRequestUpdates().keySet()) {
                MainActivity.setRequestId(activity, requestId);
                break;
            }
        }
        MainActivity.showSupportIcon(activity, count);
    }

    @Override
    public void onError(ErrorResponse error) {
    }
}
