/*
 * Tracks one quiz item's answers and its word-loading session. attachSession registers the item as
 * a completion listener on the session and starts loading. onComplete unregisters it and passes
 * success or failure to the attached DataListener. recordAnswer collects the ids of correct and
 * wrong answers while updating the lesson's shared stats and, for games other than vocabulary, the
 * app-wide session counters. updateStats later turns those counts into score and difficulty
 * values, which are recorded for each selected level.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Random;

public abstract class QuizItem implements WordLoader.CompletionListener {
	public final WordLoader session;
	public final DataListeners<? extends QuizItem> lesson;
	public boolean isFinished=false; //set once the session has finished loading words
	public DataListeners.DataListener listener;

	public int position; //allow items to store position info
	public ArrayList<Integer> correctIds;
	public ArrayList<Integer> wrongIds;

	public QuizItem(DataListeners<? extends QuizItem> lesson, WordLoader session) {
		this.session = session;
		this.lesson = lesson;
		this.listener = null;
		this.position = -1;
		correctIds = new ArrayList<Integer>();
		wrongIds = new ArrayList<Integer>();

	}

	public void onEvent(BaseGameFragment frag) {
		// hook for subclasses; does nothing by default
	}

	/**
	 * isFinished is reset before loading so getPendingCount reports 0 until onComplete succeeds;
	 * the contains check keeps repeated calls from registering the item twice with the session.
	 */
	public void attachSession(DataListeners.DataListener listener) {
		isFinished=false;
		this.listener = listener;
		if (!this.session.listeners.contains(this)) {
			session.listeners.add(this);
		}
		this.session.loadWords();
	}

	public void endRound() {
		session.createRandom(true);
		session.onAllLoaded();
	}

	/* number of loaded words once loading has finished, otherwise 0 */
	public int getPendingCount() {
		return isFinished ? session.words.size() : 0;
	}

	public void setPosition(ViewPager holder, int position) {
		this.position = position;
	}

	@Override
	public void onComplete(boolean success) {
		// The item unregisters before notifying, and the listener is dropped at the end, so each
		// attachSession yields at most one success or error callback; a failure with no listener
		// throws the session error instead.
		int index = (session.listeners.indexOf(this));
		if(index >= 0) {
			session.listeners.remove(index);
		}
		if(success) {
			isFinished = true;
			if(this.listener !=null) {
				this.listener.onSuccess();
			}
		}
		else {
			if(this.listener !=null) {
				this.listener.onFatalError(session.error);
			}
			else {
				throw new RuntimeException(this.session.error);
			}
		}
		this.listener =null;
	}

	public void updateStats(DataListeners.LessonStats stats) {
		LetterStatistics l = AppComponents.getInstance().letterStatistics;
		GameStats gs = l.lastRecords.get(session.options.wordId);
		stats.score = gs == null ? 0 : gs.getScore(AppComponents.getInstance().preferences.getCurrentLevel(), session.getStatsType());
		// count words answered wrong at least once
		int wrongWords = 0;
		for (int i = 0; i < stats.wrongByWord.size(); i++) {
			if (stats.wrongByWord.valueAt(i) > 0)
				wrongWords++;
		}
		// Difficulty is the share of words never answered wrong, scaled to 1000 with a floor of
		// 100: 10 words with 3 wrong gives w = 7 and r = 700, and 10 wrong of 10 gives 100;
		// vocabulary games always get 1000.
		int w = Math.abs(stats.item.session.words.size() - wrongWords);
		int r = Math.max(100, (int)(1000*((double)w/(double)stats.item.session.words.size())));
		stats.difficulty = session.getStatsType() == GameData.GameType.GAMETYPE_VOCABULARY ? 1000 : r;
		if(AppComponents.getInstance().preferences.isBeginnerLevelSelected())
			session.recordStat(computeDifficulty(1), 1);
		if(AppComponents.getInstance().preferences.isIntermediateLevelSelected())
			session.recordStat(computeDifficulty(2), 2);
		if(AppComponents.getInstance().preferences.isAdvancedLevelSelected())
			session.recordStat(computeDifficulty(3), 3);
	}
	/**
	 * Returns 1000 when there is at least one correct answer and no wrong one; otherwise it
	 * counts, at the given level, the wrong ids and all ids in the media database and scales the
	 * non-wrong share the same way, e.g. 8 in all with 2 wrong gives 750.
	 */
	public final int computeDifficulty(int type) {
		if (correctIds.size() > 0 && wrongIds.size() == 0)
			return 1000;
		else {
			MediaDatabase db = MediaDatabase.getInstance(null);
			db.open2();
			int wrongCount = db.countMediaAtLevel(wrongIds, type);
			ArrayList<Integer> allIds = new ArrayList<Integer>();
			allIds.addAll(wrongIds);
			allIds.addAll(correctIds);
			int allCount = db.countMediaAtLevel(allIds, type);
			int w = allCount - wrongCount;
			int r = Math.max(100, (int)(1000*Math.abs(((double)w/(double)allCount))));
			db.release();
			return r;
		}
	}

	public void recordAnswer(int id, boolean correct) {

		if (correct)
			correctIds.add(id);
		else
			wrongIds.add(id);

		// prepare stats record
		DataListeners.LessonStats s = lesson.stats;
		boolean tostats = lesson.getGameType() != GameData.GameType.GAMETYPE_VOCABULARY;

		if (correct) {
			// A word already answered wrong earlier adds nothing to the correct counts and keeps
			// its state, though its id was still appended to correctIds above.
			int c = s.wrongByWord.get(id);
			if (c > 0)
				return;
			s.correctCount++;
			session.setWordState(id, WordProgress.WordStatus.WSL_CORRECT);
			if(tostats) {
				Statistics.SessionCounters ss = AppComponents.getInstance().statistics.sessionCounters;
				ss.correctCount++;
				ss.saveCorrect();
			}
		} else {
			// Raises this word's wrong count, which later blocks correct credit for it and feeds
			// the wrong-word tally in updateStats.
			s.wrongByWord.put(id, s.wrongByWord.get(id) + 1);
			s.wrongCount++;
			session.setWordState(id, WordProgress.WordStatus.WSL_WRONG);
			if(tostats) {
				Statistics.SessionCounters ss = AppComponents.getInstance().statistics.sessionCounters;
				ss.wrongCount++;
				ss.saveWrong();
			}
		}
	}

	// delay chosen by the status' position in its enum
	public static int chooseDelay(WordProgress.WordStatus status, Random rnd) {
		int delay = 0;
		// Delay is picked by the status's ordinal: 0 gives 1000, 1 and 3 give 1, 2 gives 1 plus a
		// random 0 to 99, and any other ordinal gives 0, so reordering the enum changes the
		// delays.
		switch (status.ordinal()) {
			case 0:
				delay = 1000; break;
			case 1:
				delay = 1; break;
			case 2:
				delay = 1;
				delay += rnd.nextInt(100);
				break;
			case 3:
				delay = 1; break;
		}
		return delay;
	}
}
