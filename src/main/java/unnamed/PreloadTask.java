/*
 * Loads the phoneme data from the Phonemes.xml asset on a background thread. doInBackground opens
 * the asset through the listener, which must be a WordLoader because every callback casts it. It
 * then parses the XML into phonemes, groups and examples, reporting progress at 10 and at 100.
 * Progress goes to loadPhonemes, the finished Phonemes object goes to onPhonemesLoaded, and errors
 * go to the loader's onError.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PreloadTask extends AsyncTask2<Void, Integer, Phonemes> {
    public PreloadTask(ContextProvider listener) {
        this.listener = listener;
    }

    public final ContextProvider listener;

    @Override
    public Phonemes doInBackground(Void[] params) {
        InputStream stream = null;
        try {
            stream = ((WordLoader) listener).options.context.getAssets().open("Phonemes.xml");
        } catch (IOException e1) {
            // Failing to open the asset is rethrown unchecked, which stops the task before any
            // progress is reported.
            throw new RuntimeException(e1);
        }

        PhonemeXmlParser phoneXml = new PhonemeXmlParser();
        // The first progress value, 10, is published only after the asset has opened.
        publishProgress(new Integer[] {10});

        XmlPullParser parser = null;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(stream));
        } catch (XmlPullParserException e) {
            // a failed setup is reported by the parse below
        }

        try {
            phoneXml.parse(parser);
        } catch (Exception e) {
            // Any parse failure becomes a RuntimeException whose message is "Malformed xml: "
            // followed by the cause's message.
            throw new RuntimeException(StringUtils.newBuilder("Malformed xml: ").append(e.getMessage()).toString());
        }

        Phonemes phonemes = new Phonemes(phoneXml.phonemes,
                phoneXml.groups, phoneXml.examples);

        // The stream is closed only after the result has been built, and errors on close are
        // ignored.
        try { if(stream != null)stream.close(); }  catch (IOException ignored) { }
        publishProgress(new Integer[] {100});
        return phonemes;
    }

    @Override
    public void onProgressUpdate(Integer[] values) {
        ((WordLoader) listener).loadPhonemes(values[0]);
    }

    @Override
    public void onPostExecute(Phonemes result) {
        ((WordLoader) listener).onPhonemesLoaded(result);
    }

    @Override
    public void onError(Exception e) {
        // The task is cancelled before the listener hears of the error.
        cancel(true);
        if (listener != null) {
            ((WordLoader) listener).onError(e);
        } else {
            // With no listener there is nobody to notify, so the stack trace is printed instead.
            e.printStackTrace();
        }
    }
}
