/*
 * Searches Quran text by a type and subtype picked in two spinners and a query typed into a field,
 * and lists matches in a RecyclerView whose tapped rows open a reading screen. Each spinner change
 * or non-empty text change goes through runSearch. It skips repeats, clears the list, cancels a
 * running job and launches a new coroutine on the IO dispatcher in the view's lifecycle scope.
 * Type 0 runs surahChange, and type 1 runs ListRefreshCoroutine only when the chosen translation
 * file exists. Between onStart and onStop the fragment is bound to service A, whose state decides
 * whether a tapped result opens.
 */
package app.quran.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.HashMap;

import app.quran.adapter.SurahAdapter;
import app.quran.QuranData;
import app.quran.VerseRef;
import simple1.hifdzquran.R;
import simple1.hifdzquran.activity.H;
import simple1.hifdzquran.audio.A;

public final class SearchFragment extends Fragment {
    public HashMap viewCache;
    /**
     * The most recently launched search; cancelled before each new launch.
     */
    public Job searchJob;
    /**
     * Query of the last started search; with lastSearchType and lastSearchSubType it lets
     * runSearch drop repeats.
     */
    public String query;
    public QuranData quranData;
    public Context context;
    public SurahAdapter e;
    /**
     * Current spinner positions: searchType picks the search kind, searchSubType the entry in the
     * second spinner.
     */
    public int searchType;
    public int searchSubType;
    public int lastSearchType;
    public int lastSearchSubType;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop; playbackService is read
     * only while it holds.
     */
    public boolean isBound;
    public A playbackService;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Intrinsics.checkNotNullParameter(componentName, "className");
            Intrinsics.checkNotNullParameter(iBinder, "service");
            // The binder is cast to A.PlaybackBinder to reach the service instance.
            SearchFragment.this.playbackService = ((A.PlaybackBinder) iBinder).getService();
            SearchFragment.this.isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Intrinsics.checkNotNullParameter(componentName, "arg0");
            SearchFragment.this.isBound = false;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fr_f, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context2 = this.context;
        Context context3 = this.context;
        // Binds with BIND_IMPORTANT on every start, using the context from onAttach; onStop
        // unbinds, so each bind pairs with one unbind.
        context2.bindService(new Intent(context3, A.class), this.serviceConnection, Context.BIND_IMPORTANT);
    }

    @Override
    public void onStop() {
        Context context2 = this.context;
        context2.unbindService(this.serviceConnection);
        // Cleared by hand because unbinding does not call onServiceDisconnected.
        this.isBound = false;
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        Spinner spinner = (Spinner) getCachedView(R.id.search_type0);
        Intrinsics.checkNotNullExpressionValue(spinner, "search_type0");
        setupSpinner(spinner, R.array.search_type0);
        Spinner spinner2 = (Spinner) getCachedView(R.id.search_type0);
        Intrinsics.checkNotNullExpressionValue(spinner2, "search_type0");
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = (Spinner) SearchFragment.this.getCachedView(R.id.search_type1);
                Intrinsics.checkNotNullExpressionValue(spinner, "search_type1");
                SearchFragment.this.setupSpinner(spinner, position == 0 ? R.array.search_type1a : R.array.trans);
                SearchFragment.this.searchType = position;
                SearchFragment.this.searchSubType = 0;
                EditText et = (EditText) SearchFragment.this.getCachedView(R.id.et_f);
                Intrinsics.checkNotNullExpressionValue(et, "et_f");
                Editable text = et.getText();
                Intrinsics.checkNotNullExpressionValue(text, "et_f.text");
                if (text.length() > 0) {
                    SearchFragment searchFragment = SearchFragment.this;
                    EditText et2 = (EditText) searchFragment.getCachedView(R.id.et_f);
                    Intrinsics.checkNotNullExpressionValue(et2, "et_f");
                    SearchFragment.runSearch(searchFragment, et2.getText().toString());
                }
            }
        });
        Spinner spinner3 = (Spinner) getCachedView(R.id.search_type1);
        Intrinsics.checkNotNullExpressionValue(spinner3, "search_type1");
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SearchFragment.this.searchSubType = position;
                EditText et = (EditText) SearchFragment.this.getCachedView(R.id.et_f);
                Intrinsics.checkNotNullExpressionValue(et, "et_f");
                Editable text = et.getText();
                Intrinsics.checkNotNullExpressionValue(text, "et_f.text");
                if (text.length() > 0) {
                    SearchFragment searchFragment = SearchFragment.this;
                    EditText et2 = (EditText) searchFragment.getCachedView(R.id.et_f);
                    Intrinsics.checkNotNullExpressionValue(et2, "et_f");
                    SearchFragment.runSearch(searchFragment, et2.getText().toString());
                }
            }
        });
        ((EditText) getCachedView(R.id.et_f)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i2, int i3) {
                boolean isEmpty;
                if (charSequence == null || charSequence.length() == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }
                if (!isEmpty) {
                    SearchFragment.runSearch(SearchFragment.this, charSequence.toString());
                }
            }
        });
        // Opens the tapped result, unless audio is playing
        final class OpenAyahAction extends Lambda<Unit> implements Function1<VerseRef, Unit> {
            @Override
            public Unit invoke(VerseRef verseRef) {
                VerseRef verseRef2 = (VerseRef) verseRef;
                Intrinsics.checkNotNullParameter(verseRef2, "i");
                if (isBound) {
                    A service = playbackService;
                    if (service.getFlag(0)) {
                        showAlert(R.string.cannot_open_while_playing);
                        return Unit.INSTANCE;
                    }
                }
                int index = verseRef2.surah - 1;
                int ai = verseRef2.ayah;
                Context context = SearchFragment.this.context;
                Intent intent = new Intent(context, H.class);
                intent.putExtra("index", index);
                intent.putExtra("ai", ai);
                Context context2 = SearchFragment.this.context;
                context2.startActivity(intent);
                return Unit.INSTANCE;
            }

            OpenAyahAction() {
                // Arity 1, matching Function1.
                super(1);
            }
        }

        Context context = this.context;
        // The adapter gets OpenAyahAction as its per-row callback; runSearch replaces its list.
        this.e = new SurahAdapter(context, new OpenAyahAction());
        RecyclerView recyclerView = (RecyclerView) getCachedView(R.id.rv_f);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "rv_f");
        // Vertical list, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        RecyclerView recyclerView2 = (RecyclerView) getCachedView(R.id.rv_f);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "rv_f");
        SurahAdapter surahAdapter = this.e;
        recyclerView2.setAdapter(surahAdapter);
    }

    // Looks up views of the fragment's layout once and keeps them by id
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            HashMap hashMap2 = this.viewCache;
            hashMap2.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public final void setupSpinner(Spinner spinner, int itemArrayResId) {
        Context context2 = this.context;
        // Items come from a string-array resource with the platform spinner layouts; setting a new
        // adapter replaces the spinner's items.
        ArrayAdapter<CharSequence> ad = ArrayAdapter.createFromResource(context2, itemArrayResId, android.R.layout.simple_spinner_item);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(ad);
    }

    public SearchFragment() {
        super();
        // The query starts empty, and the last type and subtype start at 0, so the first non-empty
        // query always differs and runs.
        query = "";
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        this.context = context;
        // context and quranData are set here, before any view callback reads them.
        quranData = new QuranData(context);
    }

    /**
     * Message-only dialog from a string resource, with an OK button that cancels it.
     */
    public final void showAlert(int message) {
        Context context2 = this.context;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context2);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.ok, SearchCancelListener.INSTANCE);
        alertDialogBuilder.create().show();
    }

    // Restarts the search only when the type, the subtype or the query changed
    public static final void runSearch(SearchFragment searchFragment, String query2) {
        // Same type, subtype and query as the last started search: nothing changes and no job is
        // launched.
        if (searchFragment.searchType == searchFragment.lastSearchType && searchFragment.searchSubType == searchFragment.lastSearchSubType && Intrinsics.areEqual(query2, searchFragment.query)) {
            return;
        }
        // Recorded before the launch, so after a missing-translation alert the same query and
        // subtype return early above without alerting again.
        searchFragment.lastSearchType = searchFragment.searchType;
        searchFragment.lastSearchSubType = searchFragment.searchSubType;
        searchFragment.query = query2;
        SurahAdapter surahAdapter = searchFragment.e;
        // The list is emptied first, so a type other than 0 or 1 leaves it empty.
        surahAdapter.setSurahs(CollectionsKt.emptyList());
        int i = searchFragment.searchType;
        if (i != 0) {
            if (i == 1) {
                searchFragment.cancelSearch();
                Context context2 = searchFragment.context;
                // Looks for text/translation/tr_<subtype>.txt under the app's external files
                // directory; subtype 2 gives tr_2.txt.
                File externalFilesDir = context2.getExternalFilesDir((String) null);
                StringBuilder sb = new StringBuilder();
                sb.append("/text/translation/tr_");
                sb.append(searchFragment.searchSubType);
                sb.append(".txt");
                if (new File(externalFilesDir, sb.toString()).exists()) {
                    LifecycleOwner lifecycleOwner = searchFragment.getViewLifecycleOwner();
                    Intrinsics.checkNotNullExpressionValue(lifecycleOwner, "viewLifecycleOwner");
                    LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(lifecycleOwner);
                    CoroutineDispatcher dispatcher = Dispatchers.getIO();
                    // Runs on the IO dispatcher in the view's lifecycle scope, so the job also
                    // ends when the view is destroyed.
                    searchFragment.searchJob = BuildersKt.launch(scope, dispatcher, CoroutineStart.DEFAULT, (s, c) -> new ListRefreshCoroutine(searchFragment, query2).refresh(c));
                    return;
                }
                searchFragment.showAlert(R.string.trans_not_exists);
            }
        } else {
            // Type 0 needs no file: cancel the previous job and launch surahChange for the query.
            searchFragment.cancelSearch();
            LifecycleOwner lifecycleOwner2 = searchFragment.getViewLifecycleOwner();
            Intrinsics.checkNotNullExpressionValue(lifecycleOwner2, "viewLifecycleOwner");
            LifecycleCoroutineScope scope2 = LifecycleOwnerKt.getLifecycleScope(lifecycleOwner2);
            CoroutineDispatcher dispatcher2 = Dispatchers.getIO();
            searchFragment.searchJob = BuildersKt.launch(scope2, dispatcher2, CoroutineStart.DEFAULT, (s, c) -> SurahChangeCoroutineKt.surahChange(searchFragment, query2, c));
        }
    }

    /**
     * Cancels only a job that is still active; the field keeps the old reference afterwards.
     */
    public final void cancelSearch() {
        Job job = this.searchJob;
        if (job != null && job.isActive()) {
            this.searchJob.cancel(null);
        }
    }
}
