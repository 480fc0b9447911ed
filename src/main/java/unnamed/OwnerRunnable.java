package unnamed;

public class OwnerRunnable implements Runnable
{
	public final GameFragment2 owner;

	public OwnerRunnable(GameFragment2 ownerIn)
	{
		owner = ownerIn;
	}

	@Override
	public void run() 
	{
		// The answer adapter must be a PuzzleAnswerAdapter. The answer text is shown before the
		// page checks whether the whole answer is written.
		PuzzleAnswerAdapter adapter = (PuzzleAnswerAdapter) GameFragment2.getController(owner);

		adapter.showAnswerText(owner);
		
		GameFragment2.tryShowHint(owner);
	}
}
