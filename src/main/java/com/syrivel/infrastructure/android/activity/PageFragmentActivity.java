package com.syrivel.infrastructure.android.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrivel.android.R;
import com.syrivel.atouch.infrastructure.android.application.ApplicationBus;
import com.syrivel.atouch.infrastructure.android.application.event.OnEditionResetEvent;
import com.syrivel.infrastructure.android.db.SQLiteQuery;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;

import java.util.LinkedList;

/**
 * Shows a page of the current edition's show data: the one whose id getPageId() returns. While
 * resumed it receives the events of the program's bus.
 */
public abstract class PageFragmentActivity extends AppCompatActivity {

    private static final LinkedList<String> pageHistory = new LinkedList<>();

    protected boolean pageHasSlideView;

    private TextView pageTitle;
    private TextView pageContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doOnCreate();
        if (!isFinishing()) {
            notifyReloadContent();
        }
    }

    protected void doOnCreate() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pageTitle = new TextView(this);
        pageTitle.setTextSize(22);
        pageContent = new TextView(this);
        layout.addView(pageTitle);
        layout.addView(pageContent);
        setContentView(layout);
    }

    protected abstract String getPageId();

    /**
     * Shows the page again, as the show data has it now.
     */
    protected void notifyReloadContent() {
        SQLiteQueryFactory.buildShowDataQuery(this, R.string.sql_req_get_page)
                .addParam(":page_id", getPageId())
                .applyTemplate(new SQLiteQuery.SqliteTemplate<Void>() {
                    @Override
                    public Void execute(Cursor cursor) {
                        pageTitle.setText(cursor.getString(0));
                        pageContent.setText(cursor.getString(1));
                        return null;
                    }
                }, null);
    }

    /**
     * Records the page as the current one, unless it already is.
     */
    protected void storePageInHistory(boolean hasSlideView) {
        if (!getPageId().equals(pageHistory.peekLast())) {
            pageHistory.add(getPageId());
        }
    }

    /**
     * The page last stored in the history, or null.
     */
    public static String getCurrentPageId() {
        return pageHistory.peekLast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationBus.get().register(this);
    }

    @Override
    protected void onPause() {
        ApplicationBus.get().unregister(this);
        super.onPause();
    }

    public void onEditionResetEvent(OnEditionResetEvent event) {
        finish();
    }
}
