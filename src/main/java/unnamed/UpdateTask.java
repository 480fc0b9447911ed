/*
 * Each time it runs, recomputes the dialog's submit state from the current text of the promo
 * input.
 */
package unnamed;

public class UpdateTask implements Runnable {

    public final PromoCodeDialog owner;

    public UpdateTask(PromoCodeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PromoCodeDialog.updateSubmitState(owner, PromoCodeDialog.getPromoInput(owner).getText().toString());
    }

}
