/*
 * Dialog fragment that lets the user pick a language from the cached list in AppComponents and
 * reports the result to its host activity. onAttach must run first, because it stores the host as
 * a weakly held LanguageSelectionListener. onCreate then builds a sorted copy of the list, appends
 * an "Other" entry with id 99999, and picks the starting selectedId from saved state, the "aLang"
 * argument or the default locale. onCreateView hands the list and that id to LanguageAdapter,
 * which draws each row with its flag, check mark and native name. Highlights reach the listener
 * through selectLanguage, and OK, Cancel or a cancel of the dialog ends in onLanguageSelected,
 * with null meaning no choice.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageDialog extends BaseDialogFragment implements LanguageSelector {

    /**
     * Each callback is made on the host activity only while the weak reference still resolves.
     */
    public interface LanguageSelectionListener {
        void onLanguageHighlighted(String langCode);

        void onNoLanguages();

        void onLanguageSelected(String langCode);
    }

    /**
     * Maps a language code to its flag drawable. A code with no entry here shows no flag in the
     * row. The "n/a" key gives the appended "Other" entry its flag.
     */
    public static final Map<String, Integer> FLAG_RES_BY_LANG;

    static {
        // Lookups use LanguageInfo.code exactly, so regional keys such as "es-rMX" match only that
        // exact code and never fall back to "es".
        FLAG_RES_BY_LANG = new HashMap<>();
        FLAG_RES_BY_LANG.put("af", R.drawable.flag_af);
        FLAG_RES_BY_LANG.put("sq", R.drawable.flag_sq);
        FLAG_RES_BY_LANG.put("ar", R.drawable.flag_ar);
        FLAG_RES_BY_LANG.put("az", R.drawable.flag_az);
        FLAG_RES_BY_LANG.put("eu", R.drawable.flag_eu);
        FLAG_RES_BY_LANG.put("bn", R.drawable.flag_bn);
        FLAG_RES_BY_LANG.put("be", R.drawable.flag_be);
        FLAG_RES_BY_LANG.put("bg", R.drawable.flag_bg);
        FLAG_RES_BY_LANG.put("ca", R.drawable.flag_ca);
        FLAG_RES_BY_LANG.put("zh", R.drawable.flag_zh);
        FLAG_RES_BY_LANG.put("tw", R.drawable.flag_tw);
        FLAG_RES_BY_LANG.put("hr", R.drawable.flag_hr);
        FLAG_RES_BY_LANG.put("cs", R.drawable.flag_cs);
        FLAG_RES_BY_LANG.put("da", R.drawable.flag_da);
        FLAG_RES_BY_LANG.put("nl", R.drawable.flag_nl);
        FLAG_RES_BY_LANG.put("en", R.drawable.flag_en);
        FLAG_RES_BY_LANG.put("eo", R.drawable.flag_eo);
        FLAG_RES_BY_LANG.put("et", R.drawable.flag_et);
        FLAG_RES_BY_LANG.put("tl", R.drawable.flag_tl);
        FLAG_RES_BY_LANG.put("fi", R.drawable.flag_fi);
        FLAG_RES_BY_LANG.put("fr", R.drawable.flag_fr);
        FLAG_RES_BY_LANG.put("gl", R.drawable.flag_gl);
        FLAG_RES_BY_LANG.put("ka", R.drawable.flag_ka);
        FLAG_RES_BY_LANG.put("de", R.drawable.flag_de);
        FLAG_RES_BY_LANG.put("el", R.drawable.flag_el);
        FLAG_RES_BY_LANG.put("gu", R.drawable.flag_gu);
        FLAG_RES_BY_LANG.put("ht", R.drawable.flag_ht);
        FLAG_RES_BY_LANG.put("iw", R.drawable.flag_iw);
        FLAG_RES_BY_LANG.put("hi", R.drawable.flag_hi);
        FLAG_RES_BY_LANG.put("hu", R.drawable.flag_hu);
        FLAG_RES_BY_LANG.put("is", R.drawable.flag_is);
        FLAG_RES_BY_LANG.put("in", R.drawable.flag_in);
        FLAG_RES_BY_LANG.put("ga", R.drawable.flag_ga);
        FLAG_RES_BY_LANG.put("it", R.drawable.flag_it);
        FLAG_RES_BY_LANG.put("ja", R.drawable.flag_ja);
        FLAG_RES_BY_LANG.put("kn", R.drawable.flag_kn);
        FLAG_RES_BY_LANG.put("ko", R.drawable.flag_ko);
        FLAG_RES_BY_LANG.put("la", R.drawable.flag_la);
        FLAG_RES_BY_LANG.put("lv", R.drawable.flag_lv);
        FLAG_RES_BY_LANG.put("lt", R.drawable.flag_lt);
        FLAG_RES_BY_LANG.put("mk", R.drawable.flag_mk);
        FLAG_RES_BY_LANG.put("ms", R.drawable.flag_ms);
        FLAG_RES_BY_LANG.put("mt", R.drawable.flag_mt);
        FLAG_RES_BY_LANG.put("no", R.drawable.flag_no);
        FLAG_RES_BY_LANG.put("fa", R.drawable.flag_fa);
        FLAG_RES_BY_LANG.put("pl", R.drawable.flag_pl);
        FLAG_RES_BY_LANG.put("pt", R.drawable.flag_pt);
        FLAG_RES_BY_LANG.put("ro", R.drawable.flag_ro);
        FLAG_RES_BY_LANG.put("ru", R.drawable.flag_ru);
        FLAG_RES_BY_LANG.put("sr", R.drawable.flag_sr);
        FLAG_RES_BY_LANG.put("sk", R.drawable.flag_sk);
        FLAG_RES_BY_LANG.put("sl", R.drawable.flag_sl);
        FLAG_RES_BY_LANG.put("es", R.drawable.flag_es);
        FLAG_RES_BY_LANG.put("sw", R.drawable.flag_sw);
        FLAG_RES_BY_LANG.put("sv", R.drawable.flag_sv);
        FLAG_RES_BY_LANG.put("ta", R.drawable.flag_ta);
        FLAG_RES_BY_LANG.put("te", R.drawable.flag_te);
        FLAG_RES_BY_LANG.put("th", R.drawable.flag_th);
        FLAG_RES_BY_LANG.put("tr", R.drawable.flag_tr);
        FLAG_RES_BY_LANG.put("uk", R.drawable.flag_uk);
        FLAG_RES_BY_LANG.put("ur", R.drawable.flag_ur);
        FLAG_RES_BY_LANG.put("vi", R.drawable.flag_vi);
        FLAG_RES_BY_LANG.put("cy", R.drawable.flag_cy);
        FLAG_RES_BY_LANG.put("yi", R.drawable.flag_yi);
        FLAG_RES_BY_LANG.put("br", R.drawable.flag_br);
        FLAG_RES_BY_LANG.put("am", R.drawable.flag_am);
        FLAG_RES_BY_LANG.put("bs", R.drawable.flag_bs);
        FLAG_RES_BY_LANG.put("ku", R.drawable.flag_ku);
        FLAG_RES_BY_LANG.put("mn", R.drawable.flag_mn);
        FLAG_RES_BY_LANG.put("ig", R.drawable.flag_ig);
        FLAG_RES_BY_LANG.put("kk", R.drawable.flag_kk);
        FLAG_RES_BY_LANG.put("ne", R.drawable.flag_ne);
        FLAG_RES_BY_LANG.put("my", R.drawable.flag_my);
        FLAG_RES_BY_LANG.put("jv", R.drawable.flag_jv);
        FLAG_RES_BY_LANG.put("km", R.drawable.flag_km);
        FLAG_RES_BY_LANG.put("es-rUS", R.drawable.flag_es_rus);
        FLAG_RES_BY_LANG.put("es-rMX", R.drawable.flag_es_rmx);
        FLAG_RES_BY_LANG.put("yo", R.drawable.flag_yo);
        FLAG_RES_BY_LANG.put("zu", R.drawable.flag_zu);
        FLAG_RES_BY_LANG.put("en-rUS", R.drawable.flag_en_rus);
        FLAG_RES_BY_LANG.put("n/a", R.drawable.flag_other); // not an ISO 639-1 code; used by the "Other" entry
    }

    /**
     * Builds one row per language. It tracks which row views are currently bound, so the check
     * mark can be moved without rebuilding the list.
     */
    public static class LanguageAdapter extends BaseAdapter {

        public final List<LanguageInfo> languages;
        public final Context context;
        /**
         * This is the adapter's own copy of the selected language id, separate from the dialog's
         * field. selectPosition changes it, and onOkCancelClick reads it.
         */
        public int selectedId;
        /**
         * Indexed by list position. An entry is null when no view currently shows that position,
         * so the list keeps the same size as languages.
         */
        public List<LanguageViewHolder> holders;

        /**
         * The holder whose check mark is set, or null when the selected row is not bound to any
         * view.
         */
        public LanguageViewHolder selectedHolder;

        public LanguageAdapter(Context context, List<LanguageInfo> languages, int selectedId, LanguageSelector parent) {
            this.languages = languages;
            this.context = context;
            this.selectedId = selectedId;
            this.selectedHolder = null;
            new WeakReference<>(parent);
            // The null placeholders let holders.set(position, …) in getView work for any position
            // without growing the list.
            this.holders = new ArrayList<>(languages.size());
            for (int i = 0; i < languages.size(); ++i) {
                holders.add(null);
            }
        }

        @Override
        public int getCount() {
            return languages == null ? 0 : languages.size();
        }

        @Override
        public Object getItem(int position) {
            return position < languages.size() ? languages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LanguageViewHolder holder = null;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.adapter_language_item, parent, false);
            } else {
                // With recycled views, one View can move from one position to another, so every
                // reference to it must be dropped before it is reused.
                if (selectedHolder != null && selectedHolder.rootView == convertView) {
                    // the recycled view held the selected row but now shows another language
                    if (selectedHolder.language != null && selectedHolder.language.id != languages.get(position).id) {
                        selectedHolder = null;
                    }
                }

                for (int i = 0; i < holders.size(); ++i) {
                    // clear previous use of convertView
                    if (holders.get(i) != null && holders.get(i).rootView == convertView) {
                        holders.set(i, null);
                    }
                }
            }

            // A fresh holder is built on each call, so its child views are looked up again every
            // time.
            holder = new LanguageViewHolder(convertView);

            LanguageInfo item = languages.get(position);
            holder.language = item;

            if (item == null) {
                holder.flagView.setImageDrawable(null);
                holder.nameView.setText("");
            } else {

                // A code missing from the map yields null, and the flag is cleared. That clearing
                // also matters when a recycled view still shows an old image.
                Integer flagRes = FLAG_RES_BY_LANG.get(item.code);

                if (flagRes != null && flagRes >= 0) {
                    holder.flagView.setImageResource(flagRes);
                } else {
                    holder.flagView.setImageDrawable(null);
                }

                holder.nameView.setText(item.name);
            }

            // The selected language is looked up by id, so every row can show its own name as
            // translated into the selected language. With no selection (-1), the native name text
            // is left as it was.
            if (selectedId >= 0) {
                LanguageInfo selected = null;
                if (languages != null) {
                    for (LanguageInfo lang : languages) {
                        if (lang.id == selectedId) {
                            selected = lang;
                            break;
                        }
                    }
                }
                holder.bind(selected);
            }

            holders.set(position, holder);

            // The check state is set on every bind, because a recycled view can carry the check
            // mark from an earlier row. For example, with selectedId 7, only the row whose
            // language id is 7 is checked and becomes selectedHolder.
            if (languages.get(position).id == selectedId) {
                holder.checkbox.setChecked(true);
                selectedHolder = holder;
            } else {
                holder.checkbox.setChecked(false);
            }
            return convertView;
        }

        /**
         * Returns null, and changes nothing, for a position outside the list or a null entry.
         */
        public LanguageInfo selectPosition(int position) {

            if (position < 0 || position >= languages.size()) {
                return null;
            }

            LanguageInfo selected = languages.get(position);

            if (selected == null) {
                return null;
            }

            // Storing the id makes getView re-check the right row later, even if that position is
            // off screen now.
            selectedId = selected.id;

            if (selectedHolder != null) {
                selectedHolder.checkbox.setChecked(false);
            }

            // This may be null when the position has no bound view. The check mark then appears
            // when getView next binds that row.
            selectedHolder = holders.get(position);

            if (selectedHolder != null) {
                selectedHolder.checkbox.setChecked(true);
            }

            refreshHolders(selected);

            return selected;
        }

        /**
         * Rewrites the native name of every bound row, so each one shows its language's name as
         * keyed by the newly selected id.
         */
        public final void refreshHolders(LanguageInfo selected) {
            // refresh the native names shown by the bound rows
            for (LanguageViewHolder holder : holders) {
                if (holder != null) {
                    holder.bind(selected);
                }
            }
        }

        /**
         * Caches the child views of one row, together with the language the row currently shows.
         */
        private static class LanguageViewHolder {

            public final View rootView;
            public final ImageView flagView;
            public final TextView nameView;
            public final CheckedTextView checkbox;
            public LanguageInfo language;

            public final TextView nativeNameView;

            public LanguageViewHolder(View itemView) {
                this.rootView = itemView;
                flagView = (ImageView) rootView.findViewById(R.id.iv_flag);
                nameView = (TextView) rootView.findViewById(R.id.tv_lang_name);
                nativeNameView = (TextView) rootView.findViewById(R.id.tv_lang_name_native);
                checkbox = (CheckedTextView) rootView.findViewById(R.id.ct_lang);
                // Starts unchecked, because getView sets the real state only after the row is
                // filled in.
                this.checkbox.setChecked(false);
            }

            /**
             * Shows this row's language name as keyed by the selected language's id in
             * translations. Nothing is set if either language is null. A null map sets null text.
             */
            public void bind(LanguageInfo item) {
                if (item != null && this.language != null) {
                    this.nativeNameView.setText(this.language.translations == null ? null : this.language.translations.get(item.id));
                }
            }
        }
    }

    /**
     * This is a sorted private copy with "Other" appended, not the shared cached list.
     */
    public List<LanguageInfo> languages;
    public LanguageAdapter adapter;
    /**
     * Set in onCreate and by selectLanguage, and saved under "lIDX". A value of -1 means nothing
     * is selected.
     */
    public int selectedId;
    public boolean noCancel;

    /**
     * The reference is weak, so the dialog does not keep the activity reachable. Every use checks
     * get() for null first.
     */
    public WeakReference<LanguageSelectionListener> listenerRef;

    public ListView listView;
    public Button okButton;
    public Button cancelButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails for a host that does not implement the listener. The exception is
            // rethrown with a message naming the context.
            this.listenerRef = new WeakReference<>((LanguageSelectionListener) context);
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement OnLangSelectedListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel of the dialog (for example a touch outside it, which noCancel can turn off) is
        // reported exactly like the Cancel button: the listener receives null.
        dismiss();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onLanguageSelected(null);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When nothing is cached, languages stays null. onCreateView checks it again and returns
        // the bare layout.
        this.languages = AppComponents.getInstance().languageData.languages;
        if (languages == null) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onNoLanguages();
            }
            // dismissAllowingStateLoss avoids the exception that a plain dismiss would throw once
            // the activity's state has been saved.
            dismissAllowingStateLoss();
            return;
        }

        // work on a sorted copy of the cached list
        this.languages = new ArrayList<>(languages);
        // Sorting the copy leaves the shared cached list in its original order.
        Collections.sort(languages, new ItemNameComparator(this));

        Bundle args = getArguments();

        // getArguments is used without a null check, so the dialog depends on being created
        // through show, which always sets both keys.
        String initialISO = args.getString("aLang", null);
        noCancel = args.getBoolean("noCancel", false);

        if (savedInstanceState == null) {
            // indexOfLanguage is treated as returning a negative number when the code is absent.
            // selectedId is then -1 and the default locale is tried next.
            int ix = AppUtils.indexOfLanguage(languages, initialISO);
            if (ix >= 0) {
                selectedId = languages.get(ix).id;
            } else {
                selectedId = -1;
            }

            if (selectedId < 0) {
                // attempt to choose a selected item based on the default locale's language
                String defaultLanguage = Locale.getDefault().getLanguage();
                // If the shortened code is null, selectedId stays -1 and the OK button starts
                // disabled.
                defaultLanguage = AppUtils.toShortLanguageCode(defaultLanguage);
                if (defaultLanguage != null) {
                    int ix_sys = AppUtils.indexOfLanguage(languages, defaultLanguage);
                    if (ix_sys >= 0) {
                        selectedId = languages.get(ix_sys).id;
                    }
                }
            }

        } else {
            // After recreation, the saved id replaces whatever the arguments and the locale would
            // give.
            selectedId = savedInstanceState.getInt("lIDX");
        }

        // The check stops "Other" from being added twice when the sorted list already ends with id
        // 99999. Its code "n/a" matches the "n/a" flag key.
        if (languages.get(languages.size() - 1).id != 99999) {
            languages.add(new LanguageInfo(99999, "n/a", "Other", 0, 3, false, "n/a", "n/a", false));
        }

        final int style = 1, theme = R.style.Theme_AppTheme_Dialog;
        // setStyle must be called before the dialog is created, so it belongs in onCreate and not
        // in onCreateView.
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_lang, container, false);

        if (languages == null) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onNoLanguages();
            }
            dismissAllowingStateLoss();
            return v;
        }

        listView = (ListView) v.findViewById(R.id.langLV);

        // The adapter gets a copy of selectedId at this point. Later changes to the dialog's field
        // do not reach it.
        adapter = new LanguageAdapter(getActivity(), languages, selectedId, this);
        listView.setAdapter(adapter);

        okButton = (Button) v.findViewById(R.id.b_dialog_ok);
        cancelButton = (Button) v.findViewById(R.id.b_dialog_cancel);

        // The tags let the single OkCancelClickListener tell the buttons apart: 1 is OK and 2 is
        // Cancel, as read in onOkCancelClick.
        okButton.setTag(1);
        cancelButton.setTag(2);

        OkCancelClickListener oCCL = new OkCancelClickListener(this);
        okButton.setOnClickListener(oCCL);
        cancelButton.setOnClickListener(oCCL);

        // With noCancel set, the user can only leave the dialog through OK, and touches outside it
        // are ignored.
        if (noCancel) {
            cancelButton.setVisibility(View.GONE);
        }

        // this impacts the touch event handler when clicking anywhere else from the dialog
        getDialog().setCanceledOnTouchOutside(!noCancel);

        // With no selection, OK stays disabled until selectLanguage enables it. The list only
        // scrolls to the locale's language and does not select it.
        if (selectedId < 0) {
            okButton.setEnabled(false);

            // scroll to the default locale's language
            String defaultLanguage = Locale.getDefault().getLanguage();
            defaultLanguage = AppUtils.toShortLanguageCode(defaultLanguage);
            if (defaultLanguage != null) {
                int ix = AppUtils.indexOfLanguage(languages, defaultLanguage);
                listView.setSelection(ix);
                listView.setSelected(false);
            }
        } else {
            // The runnable is posted to the current thread's queue, so it runs after this view has
            // been returned and attached.
            new Handler().post(new SelectionRestoreRunnable(this));
        }

        TextView titleTV = (TextView) v.findViewById(R.id.textViewTitle);

        listView.setOnItemClickListener(new ItemClickListener(this));
        return v;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and the click listener drops the list's references to them. A new
        // adapter is built on the next onCreateView.
        if (listView != null) {
            listView.setAdapter(null);
            listView.setOnItemClickListener(null);
        }
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The dialog's selectedId is saved, not the adapter's. onCreate reads it back from "lIDX".
        outState.putInt("lIDX", selectedId);
    }

    public static void show(FragmentActivity activity, String selectedLangISO, boolean preventCancel) {

        // Looking up the tag "SLFragment" stops a second dialog from stacking on one that is
        // already shown or restored.
        if (activity.getSupportFragmentManager().findFragmentByTag("SLFragment") != null) {
            // dialog already exists
            return;
        }

        LanguageDialog dialog = new LanguageDialog();
        // A newly built fragment has no arguments, so a Bundle is created and attached before
        // show, and onCreate can read it.
        Bundle args = dialog.getArguments();
        if (args == null) {
            args = new Bundle();
            dialog.setArguments(args);
        }

        args.putString("aLang", selectedLangISO);
        args.putBoolean("noCancel", preventCancel);

        dialog.show(activity.getSupportFragmentManager(), "SLFragment");
    }

    /**
     * A highlight only tells the listener about the code. The choice becomes final through
     * onOkCancelClick. Only the dialog's selectedId changes here; the adapter's own id changes
     * through selectPosition.
     */
    @Override
    public void selectLanguage(LanguageInfo item) {

        if (item != null) {
            selectedId = item.id;
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onLanguageHighlighted(item.code);
            }
            // okButton is created in onCreateView, so this call assumes the view exists.
            okButton.setEnabled(true);
            adapter.refreshHolders(item);
        }
    }

    /**
     * The dialog is dismissed first, and then exactly one listener callback follows: a language
     * code, or null for Cancel or a missing selection.
     */
    public final void onOkCancelClick(View v) {

        int buttonTag = (int) v.getTag();

        dismiss();

        if (buttonTag == 1) {

            // The adapter's id is used because selectPosition keeps it current. The dialog's field
            // can differ from it.
            int selectedId = adapter.selectedId;

            LanguageInfo selectedItem = null;

            if (selectedId >= 0) {
                selectedItem = adapter.languages.get(AppUtils.indexOfLanguageId(adapter.languages, selectedId));
            }
            if (selectedItem == null) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onLanguageSelected(null);
                }
                return;
            }

            // The preference is set only when a real language item was resolved, never on Cancel
            // or on a null result.
            AppComponents.getInstance().preferences.languageChosen = true;

            String langCode = selectedItem.code;

            AnalyticsTracker tracker = AppUtils.analyticsTracker;
            if (tracker != null) {
                // record the language choice as an analytics event
                AnalyticsHitBuilder<AnalyticsEventBuilder> event = new AnalyticsEventBuilder();
                // The event is sent only when the tracker in AppUtils is set, and it carries the
                // raw code of the chosen entry.
                event.set("&ec", "user-preferences");
                event.set("&ea", "upref-language");
                event.set("&el", langCode);
                tracker.send(event.build());
            }

            // The substitution happens after the analytics event. Choosing "Other" therefore logs
            // "n/a", while the listener receives "fi".
            if (selectedItem.id == 99999) {
                langCode = "fi";
            }

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onLanguageSelected(langCode);
            }

        } else {
            // cancel
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onLanguageSelected(null);
            }
        }
    }
}
