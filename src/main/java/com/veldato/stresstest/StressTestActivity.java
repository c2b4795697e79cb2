/*
 * A debug screen that drives a StressEngine against one contact and shows its event log and
 * running counts. onCreate wires the views, gives each button and spinner a listener with an
 * index, and loads contacts on a background thread. The static onFirst to onFifth button methods
 * act on the activity passed to them. A run is a Job on the lifecycle scope, and refresh copies
 * the engine's stats into the list and summary, re-posting itself only while that Job is active.
 * Clear swaps in a new engine, so what is shown afterwards comes from fresh stats.
 */
package com.veldato.stresstest;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldato.BaseActivity;
import com.veldato.crypto.KeyManager;
import com.veldato.database.VeldaToDatabase;
import com.veldato.database.entities.Contact;
import com.veldato.services.MessageService;

import java.util.ArrayList;
import java.util.List;

import app.stresstest.LogAdapter;
import app.stresstest.StressButtonClickListener;
import app.stresstest.StressEngine;
import app.stresstest.StressScenario;
import app.stresstest.StressSummary;
import app.stresstest.StressTestConfig;
import app.stresstest.StressTestSpinnerListener;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;
import org.veldato.R;

/**
 * The messaging stress test (a debug screen): a scenario of sends to a contact, with its log of
 * attempts and outcomes and the running counts.
 */
public class StressTestActivity extends BaseActivity {
    public List<Contact> contacts = new ArrayList<>();
    /**
     * Stays -1 while no contact is chosen, and Run does nothing until it is 0 or more.
     */
    public long selectedContactId = -1L;
    public EditText delayInput;
    public View delayLabel;
    private EditText countInput;
    private Spinner scenarioSpinner;
    private TextView summaryText;
    private final LogAdapter logAdapter = new LogAdapter();
    private final Handler refresher = new Handler(Looper.getMainLooper());
    private StressEngine engine = new StressEngine();
    private VeldaToDatabase database;
    /**
     * Null before the first run; while this Job is active, a second Run is ignored.
     */
    private Job runJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stress_test);
        // The database is opened with the passphrase that KeyManager holds.
        database = VeldaToDatabase.Companion.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase());
        delayInput = findViewById(R.id.delayInput);
        delayLabel = findViewById(R.id.delayLabel);
        countInput = findViewById(R.id.countInput);
        summaryText = findViewById(R.id.summaryText);
        RecyclerView log = findViewById(R.id.logList);
        log.setLayoutManager(new LinearLayoutManager(this));
        log.setAdapter(logAdapter);
        scenarioSpinner = findViewById(R.id.scenarioSpinner);
        List<String> scenarios = new ArrayList<>();
        // Spinner positions follow StressScenario.values() order, which onFirstButtonClick relies
        // on to map the selection back to a scenario.
        for (StressScenario scenario : StressScenario.values()) scenarios.add(scenario.name());
        scenarioSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, scenarios));
        scenarioSpinner.setOnItemSelectedListener(new StressTestSpinnerListener(this, 1));
        int[] buttons = {R.id.runButton, R.id.stopButton, R.id.clearButton, R.id.copyButton, R.id.backButton};
        // Each listener gets its button's position in this array, from 0 to 4.
        for (int i = 0; i < buttons.length; i++) findViewById(buttons[i]).setOnClickListener(new StressButtonClickListener(this, i));
        // Runs off the main thread because loadContacts blocks on the database query.
        new Thread(this::loadContacts).start();
    }

    /** The confirmed contacts, for the contact spinner. */
    private void loadContacts() {
        List<Contact> all;
        try {
            // runBlocking waits for the suspend DAO call on this background thread.
            all = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> database.contactDao().getAllContacts(continuation));
        } catch (InterruptedException e) {
            // If interrupted, contacts stay empty and selectedContactId stays -1, so Run does
            // nothing.
            return;
        }
        runOnUiThread(() -> {
            // The contact list and spinner are replaced on the UI thread.
            contacts = all;
            // The first contact is preselected; an empty list keeps -1.
            if (!all.isEmpty()) selectedContactId = all.get(0).getId();
            List<String> names = new ArrayList<>();
            for (Contact contact : all) names.add(contact.getDisplayName());
            Spinner spinner = findViewById(R.id.contactSpinner);
            spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
            spinner.setOnItemSelectedListener(new StressTestSpinnerListener(this, 0));
        });
    }

    /** The log and counts as the engine has them, every 250 ms while a run lasts. */
    private void refresh() {
        // The whole list is rebuilt from the engine's events on every pass instead of being
        // appended to.
        logAdapter.entries.clear();
        logAdapter.entries.addAll(engine.stats.events);
        logAdapter.notifyDataSetChanged();
        StressSummary summary = engine.stats.snapshot();
        summaryText.setText("Sent " + summary.totalSent + " · delivered " + summary.totalDelivered + " · failed " + summary.totalFailed + " · in flight " + summary.inFlight);
        // The next pass is scheduled only while the run's Job is active, so polling stops on its
        // own once a run ends or is cancelled.
        if (runJob != null && runJob.isActive()) refresher.postDelayed(this::refresh, 250);
    }

    private static long number(EditText input, long fallback) {
        String text = input.getText().toString().trim();
        // Blank or whitespace-only input gives the fallback, so an empty count field runs 10
        // messages.
        return text.isEmpty() ? fallback : Long.parseLong(text);
    }

    @Override
    protected void onDestroy() {
        // Drops queued refreshes so that none touches the views after destruction.
        refresher.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Run: the chosen scenario with the count and delay typed (10 messages, no delay when empty). */
    public static void onFirstButtonClick(StressTestActivity activity, View view) {
        // Ignored when no contact is selected or a run is still active.
        if (activity.selectedContactId < 0 || (activity.runJob != null && activity.runJob.isActive())) return;
        StressScenario scenario = StressScenario.values()[activity.scenarioSpinner.getSelectedItemPosition()];
        // A hidden delay field counts as 0, whatever text it holds.
        long delay = activity.delayInput.getVisibility() == View.VISIBLE ? number(activity.delayInput, 0) : 0;
        // The parsed long count is cast to int; typing 25 gives 25 messages.
        StressTestConfig config = new StressTestConfig(scenario, (int) number(activity.countInput, 10), delay, activity.selectedContactId);
        activity.runJob = activity.engine.start(LifecycleOwnerKt.getLifecycleScope(activity), config, activity.contacts,
            new MessageService(activity), activity.database, activity::refresh);
        // Starts the polling loop now that runJob is set and active.
        activity.refresh();
    }

    /** Stop: the run ends where it is. */
    public static void onSecondButtonClick(StressTestActivity activity, View view) {
        // Cancelling the Job also ends polling, because refresh stops re-posting once the Job is
        // no longer active.
        if (activity.runJob != null) activity.runJob.cancel(null);
    }

    /** Clear: a new log and counts. */
    public static void onThirdButtonClick(StressTestActivity activity, View view) {
        onSecondButtonClick(activity, view);
        // Stopping first ensures the old run does not keep going with an engine the screen no
        // longer shows.
        activity.engine = new StressEngine();
        activity.refresh();
    }

    /** Copy: the run's counts to the clipboard. */
    public static void onFourthButtonClick(StressTestActivity activity, View view) {
        // Copies the summary exactly as currently displayed, so it is as current as the last
        // refresh.
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("Stress test", activity.summaryText.getText()));
    }

    public static void onFifthButtonClick(StressTestActivity activity, View view) {
        // Closes the screen, and onDestroy then clears any pending refreshes.
        activity.finish();
    }
}
